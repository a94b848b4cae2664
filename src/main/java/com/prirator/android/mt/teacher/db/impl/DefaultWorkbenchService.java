/*
 * Keeps each user's workbench items in a greenDAO table reached through the DBHelper singleton.
 * Items are inserted from a list, listed by Id ascending and deleted per user, and the unread
 * count of an item can be set by its typeId.
 */
package com.prirator.android.mt.teacher.db.impl;

import com.prirator.android.mt.teacher.db.DBHelper;
import com.prirator.android.mt.teacher.db.IWorkBenchService;
import com.prirator.android.mt.teacher.db.gen.Workbench;
import com.prirator.android.mt.teacher.db.gen.WorkbenchDao;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DefaultWorkbenchService implements IWorkBenchService {

    private static final DefaultWorkbenchService INSTANCE = new DefaultWorkbenchService();

    private WorkbenchDao dao = DBHelper.getInstance().getWorkbenchDao();

    public static DefaultWorkbenchService getInstance() {
        return INSTANCE;
    }

    @Override
    public List<Workbench> queryAllWorkbenchItem(String userId) {
        // A null or empty userId gives null instead of running a query.
        if (StringUtils.isEmpty(userId)) {
            return null;
        } else {
            QueryBuilder<Workbench> qb = this.dao.queryBuilder().
                    where(WorkbenchDao.Properties.UserId.eq(userId)).
                    orderAsc(WorkbenchDao.Properties.Id);
            Query<Workbench> q = qb.build();
            return q.list();
        }
    }

    @Override
    public void insertAllWorkbench(String userId, List<Workbench> workbench) {
        if (workbench != null) {
            // Each item gets userId and is added by a plain insert, which does not overwrite a row
            // with the same key the way insertOrReplace does; a null list does nothing.
            for (int i = 0; i < workbench.size(); i++) {
                Workbench workbenchItem = workbench.get(i);
                workbenchItem.setUserId(userId);
                dao.insert(workbenchItem);    //插入
            }
        }
    }

    @Override
    public void deleteAllWorkbench(String userId) {
        DeleteQuery<Workbench> bd = this.dao.queryBuilder().
                where(WorkbenchDao.Properties.UserId.eq(userId)).
                buildDelete();
        // SQL delete of this user's rows, leaving any cached entity objects attached.
        bd.executeDeleteWithoutDetachingEntities();
    }

    @Override
    public void updateUnreadCount(String userId, String typeId, int totalUnreadCount) {
        QueryBuilder<Workbench> qb = this.dao.queryBuilder().
                where(WorkbenchDao.Properties.UserId.eq(userId)).
                where(WorkbenchDao.Properties.TypeId.eq(typeId));
        Query<Workbench> q = qb.build();
        List<Workbench> catchWorkbenchItem = q.list();
        // Only the first row that matches both userId and typeId is updated, and nothing is
        // written when no row matches.
        if (catchWorkbenchItem != null && catchWorkbenchItem.size() > 0) {
            Workbench workbenchItem = catchWorkbenchItem.get(0);
            workbenchItem.setUnreadNum(totalUnreadCount); //设置Unread num
            dao.update(workbenchItem);  //更新数据库对应的该条记录
        }
    }
}
