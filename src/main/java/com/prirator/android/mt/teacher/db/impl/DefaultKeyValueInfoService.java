/*
 * Keeps per-user string values under string keys in a greenDAO table: put writes a new
 * KeyValueInfo, get reads it back, and clear and clean delete one user's entries or all of them.
 */
package com.prirator.android.mt.teacher.db.impl;

import com.prirator.android.mt.teacher.db.DBHelper;
import com.prirator.android.mt.teacher.db.IKeyValueInfoService;
import com.prirator.android.mt.teacher.db.gen.KeyValueInfo;
import com.prirator.android.mt.teacher.db.gen.KeyValueInfoDao;

import de.greenrobot.dao.query.DeleteQuery;

public class DefaultKeyValueInfoService implements IKeyValueInfoService {

    private static final IKeyValueInfoService INSTANCE = new DefaultKeyValueInfoService();

    public static IKeyValueInfoService getInstance() {
        return INSTANCE;
    }

    private KeyValueInfoDao dao = DBHelper.getInstance().getKeyValueInfoDao();

    @Override
    public void put(String userId, String key, String value) {
        KeyValueInfo info = new KeyValueInfo();
        info.setUserId(userId);
        info.setKey(key);
        info.setValue(value);
        dao.insertOrReplace(info);
    }

    @Override
    public String get(String userId, String key){
        // Matches on both user and key; unique() gives null when no row exists, and get passes
        // that null on, while greenDAO throws if more than one row matches.
        KeyValueInfo info = dao.queryBuilder().where(
                KeyValueInfoDao.Properties.UserId.eq(userId),
                KeyValueInfoDao.Properties.Key.eq(key)
        ).unique();
        return info != null ? info.getValue() : null;
    }

    @Override
    public void clear(String userId) {
        // Deletes all of one user's pairs in one statement without detaching entities already
        // loaded into the DAO's cache.
        DeleteQuery<KeyValueInfo> query = dao.queryBuilder().where(KeyValueInfoDao.Properties.UserId.eq(userId))
                .buildDelete();
        query.executeDeleteWithoutDetachingEntities();
    }

    @Override
    public void clean() {
        dao.deleteAll();
    }
}
