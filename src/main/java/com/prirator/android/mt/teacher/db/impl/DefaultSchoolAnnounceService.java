/*
 * Stores school announcements per user through a greenDAO DAO taken from the DBHelper singleton,
 * and is shared through one static instance. Writes put the caller's userId on each entity and use
 * insert-or-replace. Each update method looks the record up by RecId, applies only the non-null
 * values and writes the record back, and returns false when the RecId is unknown. The per-user
 * listing returns only rows whose withdrawn flag is set to false, with the newest publish time
 * first.
 */
package com.prirator.android.mt.teacher.db.impl;

import com.prirator.android.mt.teacher.db.DBHelper;
import com.prirator.android.mt.teacher.db.ISchoolAnnounceService;
import com.prirator.android.mt.teacher.db.gen.TeacherSchoolAnnouncement;
import com.prirator.android.mt.teacher.db.gen.TeacherSchoolAnnouncementDao;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DefaultSchoolAnnounceService implements ISchoolAnnounceService {

    private static final DefaultSchoolAnnounceService INSTANCE = new DefaultSchoolAnnounceService();

    /**
     * Taken once when INSTANCE is built during class initialization, so DBHelper must be ready by
     * then.
     */
    private TeacherSchoolAnnouncementDao dao = DBHelper.getInstance().getTeacherSchoolAnnouncementDao();
    private static final int DEFAULT_ROW = 15;

    public static DefaultSchoolAnnounceService getInstance() {
        return INSTANCE;
    }

    public TeacherSchoolAnnouncement search(String recId) {
        // Null when no announcement has this RecId.
        return dao.queryBuilder().where(TeacherSchoolAnnouncementDao.Properties.RecId.eq(recId)).unique();
    }

    public List<TeacherSchoolAnnouncement> query(String userId) {
        // Returns null, not an empty list, for a null or empty userId.
        if (StringUtils.isEmpty(userId)) {
            return null;
        } else {
            // Both conditions must hold, so rows with a null withdrawn flag are left out, unlike
            // the notice queries, which treat null as not withdrawn.
            QueryBuilder<TeacherSchoolAnnouncement> qb = this.dao.queryBuilder().
                    where(TeacherSchoolAnnouncementDao.Properties.Withdrawn.isNotNull(),
                            TeacherSchoolAnnouncementDao.Properties.Withdrawn.eq(false)).
                    where(TeacherSchoolAnnouncementDao.Properties.UserId.eq(userId)).
                    orderDesc(TeacherSchoolAnnouncementDao.Properties.PublishTime);
            Query<TeacherSchoolAnnouncement> q = qb.build();
            return q.list();
        }
    }

    @Override
    public void add(String userId, TeacherSchoolAnnouncement schoolAnnouncement) {
        // The userId argument overwrites whatever userId the entity carried before it is inserted
        // or replaced by key.
        schoolAnnouncement.setUserId(userId);
        this.dao.insertOrReplace(schoolAnnouncement);
    }

    @Override
    public void add(String userId, List<TeacherSchoolAnnouncement> schoolAnnouncements) {
        // Each item is written by its own insertOrReplace call, in list order.
        for (TeacherSchoolAnnouncement notice : schoolAnnouncements) {
            add(userId, notice);
        }
    }

    public Boolean remove(String recId) {
        TeacherSchoolAnnouncement notice = search(recId);
        if (notice != null) {
            this.dao.delete(notice);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean updateRead(String recId, Boolean read) {
        TeacherSchoolAnnouncement annoncement = search(recId);
        if (annoncement != null) {
            // A null read leaves the flag unchanged, but the record is still written and true is
            // returned.
            if (read != null) {
                annoncement.setRead(read);
            }
            this.dao.update(annoncement);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean updateWithDrawn(String recId, Boolean withdrawn) {
        TeacherSchoolAnnouncement annoncement = search(recId);
        if (annoncement != null) {
            if (withdrawn != null) {
                annoncement.setWithdrawn(withdrawn);
            }
            this.dao.update(annoncement);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean updateJoin(String recId, Boolean join) {
        TeacherSchoolAnnouncement annoncement = search(recId);
        if (annoncement != null) {
            if (join != null) {
                annoncement.setJoin(join);
            }
            this.dao.update(annoncement);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean updateOverDue(String recId, Boolean overDue) {
        TeacherSchoolAnnouncement annoncement = search(recId);
        if (annoncement != null) {
            if (overDue != null) {
                annoncement.setOverDue(overDue);
            }
            this.dao.update(annoncement);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same lookup pattern as the single-field updates, but sets withdrawn and overDue in one
     * write.
     */
    public boolean update(String recId, Boolean withDrawn, Boolean overDue) {
        TeacherSchoolAnnouncement annoncement = search(recId);
        if (annoncement != null) {
            if (withDrawn != null) {
                annoncement.setWithdrawn(withDrawn);
            }
            if (overDue != null) {
                annoncement.setOverDue(overDue);
            }
            this.dao.update(annoncement);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean updateWithDrawnAndRead(String recId, Boolean withDrawn, Boolean read) {
        TeacherSchoolAnnouncement announcement = search(recId);
        if (announcement != null) {
            if (withDrawn != null) {
                announcement.setWithdrawn(withDrawn);
            }
            if (read != null) {
                announcement.setRead(read);
            }
            this.dao.update(announcement);
            return true;
        } else {
            return false;
        }
    }

    public void clear(String userId) {
        DeleteQuery<TeacherSchoolAnnouncement> bd = this.dao.queryBuilder().
                where(TeacherSchoolAnnouncementDao.Properties.UserId.eq(userId)).
                buildDelete();
        // Deletes only this user's rows in SQL, without detaching cached entities from the DAO's
        // identity scope.
        bd.executeDeleteWithoutDetachingEntities();
    }

    /**
     * 清空表数据
     */
    @Override
    public void clean() {
        // Removes the announcements of every user.
        this.dao.deleteAll();
    }
}
