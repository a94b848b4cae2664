/*
 * Reads and writes teacher homework rows through one greenDAO TeacherHomeworkDao; listing queries
 * skip withdrawn rows (Withdrawn null or false) and order by publish time descending, then id
 * ascending. The paged search validates and defaults its time bounds, then either hands a plain
 * time window to rawSearch or, when a boundary id is given, builds the page from three parts: rows
 * sharing toTime after toId, rows strictly between the two times, and rows sharing fromTime up to
 * fromId. The protected search by exact publish time supplies the equal-time rows for both ends.
 */
package com.prirator.android.mt.teacher.db.impl;

import android.support.annotation.Nullable;

import com.prirator.android.mt.teacher.db.DBHelper;
import com.prirator.android.mt.teacher.db.IHomeworkService;
import com.prirator.android.mt.teacher.db.gen.TeacherHomework;
import com.prirator.android.mt.teacher.db.gen.TeacherHomeworkDao;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class DefaultHomeworkService implements IHomeworkService {

    private static final IHomeworkService INSTANCE = new DefaultHomeworkService();
    /**
     * Page size rawSearch falls back to when row is zero or negative; the id-based path does not
     * use it.
     */
    private static final int DEFAULT_ROW = 15;

    public static IHomeworkService getInstance() {
        return INSTANCE;
    }

    private TeacherHomeworkDao dao = DBHelper.getInstance().getTeacherHomeworkDao();

    @Override
    public TeacherHomework search(String primaryKey) {
        return dao.queryBuilder().where(TeacherHomeworkDao.Properties.HomeworkId.eq(primaryKey))
                .unique();
    }

    /**
     * Rows at one exact publish time in ascending id order, the same tie order as the paged
     * queries, so a boundary id's position can be found by walking the list.
     */
    protected List<TeacherHomework> search(String userId, Long publishTime) {
        QueryBuilder<TeacherHomework> builder = dao.queryBuilder().
                whereOr(TeacherHomeworkDao.Properties.Withdrawn.isNull(),
                        TeacherHomeworkDao.Properties.Withdrawn.eq(false))
                .where(TeacherHomeworkDao.Properties.UserId.eq(userId))
                .where(TeacherHomeworkDao.Properties.PublishTime.eq(publishTime))
                .orderAsc(TeacherHomeworkDao.Properties.Id);

        return builder.build().list();
    }

    /**
     * 查询发布时间 由近到远的作业
     *
     * @param userId      老师的id
     *                    userId是必须传的参数, 其他参数为可选
     *                    时间相同时, 按id升序排列
     * @param fromTime    开始时间
     * @param fromId      开始时间对应的id
     * @param toTime      结束的时间
     * @param toId        结束时间对应的id
     * @param row         要查找数据的行数
     * @param includeFrom 是否包括从这个时间到的那一条(记录)
     * @param includeTo   是否包括到这个时间到的那一条(记录)
     * @return 返回查找到的作业
     */
    @Override
    public List<TeacherHomework> search(String userId, @Nullable Long fromTime, @Nullable String fromId,
                                        @Nullable Long toTime, @Nullable String toId, int row,
                                        Boolean includeFrom, Boolean includeTo) {
        // 0. 最基本的入参判断
        if (userId == null || userId.isEmpty()) {
            throw new IllegalArgumentException("userId is empty");
        }

        // A positive toTime needs toId, 0 is rejected, and null or negative becomes now. A
        // fromTime of 0 or more needs fromId, while null or negative becomes 0 with no id check;
        // for example fromTime -5 with toTime null becomes 0 and the current time.
        if (toTime != null && toTime > 0) {
            if (toId == null || toId.isEmpty()) {
                throw new IllegalArgumentException(String.format(Locale.getDefault(), "param:toTime is %d > 0, " +
                        "so param:toId cannot be null.", toTime));
            }
        } else {
            if (toTime != null && toTime == 0) {
                throw new IllegalArgumentException("toTime cannot be 0.try pass it null"); // 0比较特殊, 不能作为结束时间
            }
            toTime = System.currentTimeMillis();  // 默认给一个当前时间
        }
        if (fromTime != null) {
            if (fromTime < 0) {
                fromTime = 0l;
            } else if (fromId == null || fromId.isEmpty()) {
                throw new IllegalArgumentException(String.format(Locale.getDefault(), "param:fromTime is %d > 0, " +
                        "so param:fromId cannot be null.", fromTime));
            }
        } else {
            fromTime = 0l;   //默认为0
        }
        // Checked after defaulting, so a past toTime below a positive fromTime fails here.
        if (toTime < fromTime) {
            throw new IllegalArgumentException("params error:end cannot be less than from");
        }
        QueryBuilder<TeacherHomework> builder;
        // 1.如果传了ID,尝试找到它,并确认它顺序
        List<TeacherHomework> result = null;
        // Taken when either id is non-empty; includeTo and includeFrom are unboxed once their id
        // is found, so they must be non-null on this path.
        if ((fromId != null && !fromId.isEmpty()) || toId != null && !toId.isEmpty()) {
            result = search(userId, toTime);
            Iterator<TeacherHomework> iterator = result.iterator();
            while (iterator.hasNext()) {
                TeacherHomework entity = iterator.next();
                // Drops rows at toTime ordered before toId, and toId itself unless includeTo is
                // true; rows after it stay. For example ids a, b, c with toId b and includeTo
                // false leave only c.
                if (!entity.getMainId().equals(toId)) { //第一步 就去掉 时间相同 但 id 比toId值小的
                    iterator.remove();
                } else {
                    if (!includeTo) {
                        iterator.remove();
                    }
                    break; // 找到toId的那本, 就不再遍历集合了
                }
            }
            int size = result.size();
            // Trims from the tail until exactly row items remain: size 18 with row 15 removes
            // indexes 17, 16 and 15.
            if (size >= row) {// 本时间戳的数据 就超过了row个
                //  remove 的是超出的记录
                for (int i = size;
                     i > row; --i) {
                    result.remove(i - 1);
                }
                return result;
            }
            //查询在时间在 formTime之后的 和 toTime区间的
            builder = dao.queryBuilder().
                    whereOr(TeacherHomeworkDao.Properties.Withdrawn.isNull(),
                            TeacherHomeworkDao.Properties.Withdrawn.eq(false))
                    .where(TeacherHomeworkDao.Properties.UserId.eq(userId))
                    .where(TeacherHomeworkDao.Properties.PublishTime.gt(fromTime), TeacherHomeworkDao.Properties.PublishTime.lt(toTime))
                    .orderDesc(TeacherHomeworkDao.Properties.PublishTime)
                    .orderAsc(TeacherHomeworkDao.Properties.Id)
                    .limit(row - size);

            // The window query excludes both end times, because rows at toTime came from the step
            // above and rows at fromTime are added next; its limit asks only for the row - size
            // rows still missing.
            List<TeacherHomework> subResult = builder.build().list();
            if (subResult.size() > 0) {
                size += subResult.size();
                result.addAll(subResult);
            }
            // Returns as soon as the page is full, before any fromTime rows are looked at.
            if (size >= row) {//有可能上面那步 就直接满足 条件了
                //  remove 的是超出的记录
                for (int i = size;
                     i > row; --i) {
                    result.remove(i - 1);
                }
                return result;
            }
            subResult.clear();
            // Rows at fromTime in ascending id order: those before fromId are kept, fromId stays
            // only when includeFrom is true, and every row after it is removed. If fromId is not
            // among them, all of them are kept.
            subResult = search(userId, fromTime);
            boolean beginRemove = false;
            Iterator<TeacherHomework> iterator2 = subResult.iterator();
            while (iterator2.hasNext()) {
                TeacherHomework entity = iterator2.next();
                // 在与fromTime时间相同的记录中找到fromId
                if (entity.getMainId().equals(fromId)) {
                    if (!includeFrom) {
                        iterator2.remove(); // 不包含这一条, 直接移除
                    }
                    beginRemove = true;
                    continue;
                }
                if (beginRemove) {// 确定找到该条, 就可以移除后面的所有
                    iterator2.remove();
                }
            }
            if (subResult.size() > 0) {
                size += subResult.size();
                result.addAll(subResult);
                subResult.clear();
            }
            // Final trim, needed because the fromTime rows are fetched without a limit.
            if (size >= row) {
                //有可能上面那步 就直接满足 条件了 remove 的是超出的记录
                for (int i = size;
                     i > row; --i) {
                    result.remove(i - 1);
                }
            }

            return result;
        } else {
            // 2. 没有传id, 直接按时间区间查询
            result = rawSearch(userId, fromTime, toTime, row, includeFrom, includeTo);
        }
        return result;
    }

    @Override
    public List<TeacherHomework> rawSearch(String userId, Long from, Long to, int row, Boolean includeFrom,
                                           Boolean includeTo) {
        // 1. 最基本的入参判断
        if (userId == null || userId.isEmpty()) {
            throw new IllegalArgumentException("userId is empty");
        }
        // 2. 加上where以及order by
        QueryBuilder<TeacherHomework> builder = dao.queryBuilder()
                .whereOr(TeacherHomeworkDao.Properties.Withdrawn.isNull(),
                        TeacherHomeworkDao.Properties.Withdrawn.eq(Boolean.FALSE))
                .where(TeacherHomeworkDao.Properties.UserId.eq(userId))
                .orderDesc(TeacherHomeworkDao.Properties.PublishTime)
                .orderAsc(TeacherHomeworkDao.Properties.Id);

        // 3.加上fromTime And toTime
        if (to == null || to <= 0) {
            // Same defaults as search, except that a 0 end time is accepted and becomes now
            // instead of throwing.
            to = System.currentTimeMillis();  // 默认给一个当前时间
        }
        if (from == null || from < 0) {
            from = 0L;   //默认为0
        }
        if (to < from) {
            throw new IllegalArgumentException("params error:end cannot be less than start");
        }
        // fromTime是否包含本条
        if (includeFrom != null) {
            // A null include flag adds no bound on that side, so with both null the newest
            // non-withdrawn rows come back regardless of time, up to the limit.
            if (includeFrom) {
                builder.where(TeacherHomeworkDao.Properties.PublishTime.ge(from));
            } else {
                builder.where(TeacherHomeworkDao.Properties.PublishTime.gt(from));
            }
        }
        // toTime是否包含本条
        if (includeTo != null) {
            if (includeTo) {
                builder.where(TeacherHomeworkDao.Properties.PublishTime.le(to));
            } else {
                builder.where(TeacherHomeworkDao.Properties.PublishTime.lt(to));
            }
        }

        // 4. limit
        builder.limit(row <= 0 ? DEFAULT_ROW : row);

        return builder.build().list();
    }

    @Override
    public void add(TeacherHomework entity) {
        dao.insertOrReplace(entity);
    }

    @Override
    public Boolean remove(String primaryKey) {
        boolean result = false;
        // Loads the row by homework id first so the delete works on that entity; returns false
        // when nothing matches.
        TeacherHomework exist = search(primaryKey);
        if (exist != null) {
            dao.delete(exist);
            result = true;
        }
        return result;
    }

    @Override
    public boolean update(String primaryKey, Boolean withdrawn) {
        boolean result = false;
        TeacherHomework exist = search(primaryKey);
        if (exist != null) {
            // With withdrawn null the row is still written back unchanged and true is returned;
            // setting it to true hides the row from every listing query above.
            if (withdrawn != null) {
                exist.setWithdrawn(withdrawn);
            }
            dao.update(exist);
            result = true;
        }
        return result;
    }

    @Override
    public void clear(String userId) {
        DeleteQuery<TeacherHomework> query = dao.queryBuilder().where(TeacherHomeworkDao.Properties.UserId.eq(userId))
                .buildDelete();
        query.executeDeleteWithoutDetachingEntities();
    }

    @Override
    public void clean() {
        dao.deleteAll();
    }
}
