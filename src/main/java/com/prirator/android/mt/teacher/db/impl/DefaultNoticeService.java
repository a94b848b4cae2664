/*
 * Reads and writes teacher notices through a greenDAO DAO taken from the DBHelper singleton, and
 * is shared as one static instance. Every list query is limited to one userId and skips withdrawn
 * notices, where a withdrawn flag of null or false counts as not withdrawn. The paged search
 * builds its result in three steps. First come the rows published exactly at toTime after the toId
 * boundary, then the rows strictly between fromTime and toTime with the newest first, then the
 * rows at exactly fromTime up to the fromId boundary, and it trims to row after each step. When no
 * boundary id is given it uses rawSearch instead, which is a single range query.
 */
package com.prirator.android.mt.teacher.db.impl;

import android.support.annotation.Nullable;

import com.prirator.android.mt.teacher.db.DBHelper;
import com.prirator.android.mt.teacher.db.INoticeService;
import com.prirator.android.mt.teacher.db.gen.TeacherNotice;
import com.prirator.android.mt.teacher.db.gen.TeacherNoticeDao;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class DefaultNoticeService implements INoticeService {

    /**
     * Fetched once when the instance is built, and INSTANCE is built during class initialization,
     * so DBHelper must be usable before this class is first loaded.
     */
    private TeacherNoticeDao dao = DBHelper.getInstance().getTeacherNoticeDao();

    private static final INoticeService INSTANCE = new DefaultNoticeService();
    /**
     * Page size that rawSearch uses when row is zero or negative.
     */
    private static final int DEFAULT_ROW = 15;

    public static INoticeService getInstance() {
        return INSTANCE;
    }

    public TeacherNotice search(String primaryKey) {
        // greenDAO's unique() gives null when no notice has this NoticeId.
        return dao.queryBuilder().where(TeacherNoticeDao.Properties.NoticeId.eq(primaryKey)).unique();
    }

    /**
     * 根据字段userId和publishTime查询未撤回的数据库记录
     */
    protected List<TeacherNotice> search(String userId,Long publishTime) {
        // Rows that share one publish time are ordered by Id ascending, and the boundary walks in
        // the paged search rely on this stable order to find the toId and fromId rows.
        QueryBuilder<TeacherNotice> qb = this.dao.queryBuilder().whereOr(
                TeacherNoticeDao.Properties.Withdrawn.isNull(),
                TeacherNoticeDao.Properties.Withdrawn.eq(false)).
                where(TeacherNoticeDao.Properties.UserId.eq(userId)).
                where(TeacherNoticeDao.Properties.PublishTime.eq(publishTime)).
                orderAsc(TeacherNoticeDao.Properties.Id);
        Query<TeacherNotice> q = qb.build();
        List<TeacherNotice> teacherNotices = q.list();
        return teacherNotices;
    }

    /**
     * 查询发布时间在fromTime与toTime之间的指定数量的记录，fromId/toId用于定位同一时间的边界记录
     */
    public List<TeacherNotice> search(String userId,@Nullable Long fromTime,@Nullable String fromId,
                                      @Nullable Long toTime,@Nullable String toId,
                                      int row,Boolean includeFrom,Boolean includeTo) {
        if (userId == null || userId.isEmpty()) {
            throw new IllegalArgumentException("userId is empty");
        }

        // Rules for toTime: a positive value needs a toId boundary, exactly 0 is rejected, and
        // null or negative means now.
        if (toTime != null && toTime > 0) {
            if (toId == null || toId.isEmpty()) {
                throw new IllegalArgumentException(String.format(Locale.getDefault(),
                        "param:toTime is %d > 0, so param:toId cannot be null.",toTime));
            }
        }else if (toTime != null && toTime == 0) {
            throw new IllegalArgumentException("toTime cannot be 0.try pass it null");
        }else {
            toTime = System.currentTimeMillis();
        }

        // A fromTime of 0 or more needs fromId, and null or negative becomes 0.
        if (fromTime != null && fromTime >= 0) {
            if (fromId == null || fromId.isEmpty()) {
                throw new IllegalArgumentException(String.format(Locale.getDefault(),
                        "param:fromTime is %d > 0, so param:fromId cannot be null.",fromTime));
            }
        }else {
            fromTime = 0L;
        }

        if (toTime < fromTime) {
            throw new IllegalArgumentException("params error:end cannot be less than from");
        }

        List<TeacherNotice> rawList;
        // Boundary mode runs when either id is given; otherwise the plain range query is enough.
        if (fromId != null && !fromId.isEmpty()
                || toId != null && !toId.isEmpty()) {
            rawList = search(userId,toTime);
            Iterator<TeacherNotice> it = rawList.iterator();
            while (it.hasNext()) {
                TeacherNotice teacherNotice = it.next();
                // Rows at toTime that come before the toId row are dropped. The toId row itself
                // stays only if includeTo, and the walk stops there, so the rows after it are
                // kept.
                if (!teacherNotice.getMainId().equals(toId)) {
                    it.remove();
                }else {
                    if (!includeTo) {
                        it.remove();
                    }
                    break;
                }
            }
            int size = rawList.size();
            // Trims from the tail down to row; for example, size 20 with row 15 removes indexes 19
            // to 15 and returns 15 rows.
            if (size >= row) {
                for (int i=size;i>row;i--) {
                    rawList.remove(i-1);
                }
                return rawList;
            }

            // Middle segment: strictly between the two times so that neither boundary time is
            // fetched twice, newest first, and capped at the number still missing; for example,
            // row 15 with 4 boundary rows asks for 11.
            QueryBuilder<TeacherNotice> qb = this.dao.queryBuilder().whereOr(
                    TeacherNoticeDao.Properties.Withdrawn.isNull(),
                    TeacherNoticeDao.Properties.Withdrawn.eq(false)).
                    where(TeacherNoticeDao.Properties.UserId.eq(userId)).
                    where(TeacherNoticeDao.Properties.PublishTime.gt(fromTime),
                            TeacherNoticeDao.Properties.PublishTime.lt(toTime)).
                    orderDesc(TeacherNoticeDao.Properties.PublishTime).
                    orderAsc(TeacherNoticeDao.Properties.Id).
                    limit(row - size);
            Query<TeacherNotice> q = qb.build();
            List<TeacherNotice> fromT_To_list = q.list();
            if (fromT_To_list.size() > 0) {
                size += fromT_To_list.size();
                rawList.addAll(fromT_To_list);
            }
            // The list is already full, so the rows at fromTime are not needed.
            if (size >= row) {
                for (int i=size;i>row;i--) {
                    rawList.remove(i-1);
                }
                return rawList;
            }

            fromT_To_list.clear();
            // Only rows at exactly fromTime are fetched here. The walk below runs over this new
            // list, not over rawList.
            fromT_To_list = search(userId,fromTime);
            // Rows at fromTime before the fromId row are kept, the fromId row stays only if
            // includeFrom, and every row after it is removed.
            boolean beginRemove = false;
            it = fromT_To_list.iterator();
            while (it.hasNext()) {
                TeacherNotice teacherNotice = it.next();
                if (teacherNotice.getMainId().equals(fromId)) {
                    if (!includeFrom) {
                        it.remove();
                    }
                    beginRemove = true;
                    continue;
                }
                if (beginRemove) {
                    it.remove();
                }
            }
            if (fromT_To_list.size() > 0) {
                size += fromT_To_list.size();
                rawList.addAll(fromT_To_list);
                fromT_To_list.clear();
            }
            // Final trim to row; the result can be shorter than row when the range runs out.
            if (size >= row) {
                for (int i=size;i>row;i--) {
                    rawList.remove(i-1);
                }
            }
        }else {
            rawList = rawSearch(userId, fromTime, toTime, row, includeFrom, includeTo);
        }
        return rawList;
    }

    /**
     * Single range query without boundary ids. A null includeFrom or includeTo leaves that side
     * unbounded instead of making it inclusive or exclusive.
     */
    public List<TeacherNotice> rawSearch(String userId,Long from,
                                  Long to,int row,
                                  Boolean includeFrom,Boolean includeTo) {
        if (userId == null || userId.isEmpty()) {
            throw new IllegalArgumentException("userId is empty");
        }

        QueryBuilder<TeacherNotice> qb = this.dao.queryBuilder().whereOr(
                TeacherNoticeDao.Properties.Withdrawn.isNull(),
                TeacherNoticeDao.Properties.Withdrawn.eq(Boolean.FALSE)).
                where(TeacherNoticeDao.Properties.UserId.eq(userId)).
                orderDesc(TeacherNoticeDao.Properties.PublishTime).
                orderAsc(TeacherNoticeDao.Properties.Id);

        // A null or non-positive to means now, and a null or negative from means 0; both defaults
        // are applied before the two are compared.
        if (to == null || to <= 0) {
            to = System.currentTimeMillis();
        }

        if (from == null || from < 0) {
            from = 0L;
        }

        if (to < from) {
            throw new IllegalArgumentException("params error:end cannot be less than start");
        }

        if (includeFrom != null) {
            if (includeFrom) {
                qb.where(TeacherNoticeDao.Properties.PublishTime.ge(from));
            }else {
                qb.where(TeacherNoticeDao.Properties.PublishTime.gt(from));
            }
        }
        if (includeTo != null) {
            if (includeTo) {
                qb.where(TeacherNoticeDao.Properties.PublishTime.le(to));
            }else {
                qb.where(TeacherNoticeDao.Properties.PublishTime.lt(to));
            }
        }

        // A zero or negative row falls back to DEFAULT_ROW, which is 15.
        if (row <= 0) {
            row = DEFAULT_ROW;
        }
        qb.limit(row);
        Query<TeacherNotice> q = qb.build();
        return q.list();
    }

    /**
     * 往数据库插入、或者更新原来的数据
     */
    public void add(TeacherNotice notice) {
        // Replaces any row with the same primary key, so adding a notice again updates it.
        this.dao.insertOrReplace(notice);
    }

    /**
     * 根据字段noticeId在数据库中查询对应的数据库记录，并删除
     */
    public Boolean remove(String primaryKey) {
        // Looks the notice up by NoticeId first, and returns false without touching the table when
        // nothing matches.
        TeacherNotice notice = search(primaryKey);
        if (notice != null) {
            this.dao.delete(notice);
            return true;
        } else {
            return false;
        }
    }

    public boolean update(String primaryKey,Boolean withdrawn,Boolean overDue) {
        TeacherNotice notice = search(primaryKey);
        if (notice != null) {
            // A null argument leaves that field as stored, and overDue is stored through setExpir.
            // The row is written back even when both arguments are null.
            if (withdrawn != null) {
                notice.setWithdrawn(withdrawn);
            }
            if (overDue != null) {
                notice.setExpir(overDue);
            }
            this.dao.update(notice);
            return true;
        }else {
            return false;
        }
    }

    public void clear(String userId) {
        DeleteQuery<TeacherNotice> bd = this.dao.queryBuilder().
                where(TeacherNoticeDao.Properties.UserId.eq(userId)).
                buildDelete();
        // Deletes in SQL only, so cached entity objects for this user stay attached to the DAO's
        // identity scope.
        bd.executeDeleteWithoutDetachingEntities();
    }

    public void clean() {
        // Empties the whole notice table for all users, unlike clear.
        this.dao.deleteAll();
    }
}
