/*
 * Stores and reads teacher dynamic posts through one greenDAO TeacherDynamicDao taken from
 * DBHelper when the singleton is built. Reads turn TeacherDynamic entities into TeacherDynamicBean
 * objects, and writes turn beans back with TeacherDynamicBean.getTeacherDynamic, so callers only
 * handle beans. remove is built on search, while clear deletes one user's rows and clean empties
 * the whole table.
 */
package com.prirator.android.mt.teacher.db.impl;

import com.prirator.android.mt.teacher.db.DBHelper;
import com.prirator.android.mt.teacher.db.ITeacherDynamicService;
import com.prirator.android.mt.teacher.db.gen.TeacherDynamic;
import com.prirator.android.mt.teacher.db.gen.TeacherDynamicDao;
import com.prirator.android.mt.teacher.model.dynamic.TeacherDynamicBean;
import com.prirator.android.mt.teacher.util.CacheUtil;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 老师端动态表的CRUD
 */
public class DefaultDynamicService implements ITeacherDynamicService {

    private static final DefaultDynamicService INSTANCE = new DefaultDynamicService();
    private static final int DEFAULT_ROW = 15;

    public static DefaultDynamicService getInstance() {
       return INSTANCE;
    }

    /**
     * Initialised while INSTANCE is built at class load, so DBHelper must be usable before
     * getInstance is first called.
     */
    private TeacherDynamicDao dao = DBHelper.getInstance().getTeacherDynamicDao();

    @Override
    public TeacherDynamicBean search(String primaryKey) {
        // unique() yields null when no row matches, giving a null bean; greenDAO throws if several
        // rows share the dynamic id.
        TeacherDynamic entity = dao.queryBuilder().where(TeacherDynamicDao.Properties.DynamicId.eq(primaryKey))
                .unique();
        return entity == null ? null : new TeacherDynamicBean(entity);
    }

    @Override
    public List<TeacherDynamicBean> query(String userId) {
        // Stays null for an empty userId or when no rows match, so callers get null rather than an
        // empty list.
        List<TeacherDynamicBean> beans = null;
        if (!StringUtils.isEmpty(userId)) {
            // 按发布时间倒序查询该用户的全部动态
            QueryBuilder<TeacherDynamic> builder = dao.queryBuilder().where(TeacherDynamicDao.Properties.UserId.eq(userId))
                    .orderDesc(TeacherDynamicDao.Properties.PublishTime);
            List<TeacherDynamic> list = builder.build().list();
            if ((list != null) && (!list.isEmpty())) {
                // 封装成中间类型bean
                beans = new ArrayList<TeacherDynamicBean>();
                for (TeacherDynamic dynamic : list) {
                    beans.add(new TeacherDynamicBean(dynamic));
                }
            }
        }
        return beans;
    }

    @Override
    public void add(String userId, TeacherDynamicBean bean) {
        TeacherDynamic dynamic = TeacherDynamicBean.getTeacherDynamic(bean, userId);
        // insertOrReplace overwrites a row with the same key, so re-adding a known post updates
        // it.
        dao.insertOrReplace(dynamic);
    }

    @Override
    public void add(String userId, List<TeacherDynamicBean> list) {
        for (TeacherDynamicBean bean : list) {
            add(userId, bean);
        }
    }

    @Override
    public Boolean remove(String primaryKey) {
        boolean result = false;
        // The found bean is turned back into an entity under the user id from CacheUtil, not a
        // caller-given user, and that entity is deleted; an unknown id returns false.
        TeacherDynamicBean bean = search(primaryKey);
        if (bean != null) {
            dao.delete(TeacherDynamicBean.getTeacherDynamic(bean, CacheUtil.getUserId()));
            result = true;
        }
        return result;
    }

    @Override
    public void clear(String userId) {
        DeleteQuery<TeacherDynamic> query = dao.queryBuilder().where(TeacherDynamicDao.Properties.UserId.eq(userId))
                .buildDelete();
        // Deletes only this user's rows in one statement without detaching entities already loaded
        // into the DAO's cache.
        query.executeDeleteWithoutDetachingEntities();
    }

    @Override
    public void clean() {
        dao.deleteAll();
    }
}
