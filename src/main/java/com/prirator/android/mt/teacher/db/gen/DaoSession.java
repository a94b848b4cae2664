/*
 * Holds one DAO per entity table for a single database connection and wires them into the greenDAO
 * session. The constructor copies each table's DaoConfig and gives the copy its own identity scope
 * of the requested type. It then builds each DAO on that copy with this session and registers it
 * under its entity class, so the base session's generic entity methods can find it. Callers get
 * typed DAOs through the getters, and clear() empties every per-session cache.
 */
package com.prirator.android.mt.teacher.db.gen;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the configs passed in; each carries the identity scope that clear()
     * empties.
     */
    private final DaoConfig teacherNoticeDaoConfig;
    private final DaoConfig teacherHomeworkDaoConfig;
    private final DaoConfig keyValueInfoDaoConfig;
    private final DaoConfig teacherSchoolAnnouncementDaoConfig;
    private final DaoConfig workbenchDaoConfig;
    private final DaoConfig teacherDynamicDaoConfig;

    private final TeacherNoticeDao teacherNoticeDao;
    private final TeacherHomeworkDao teacherHomeworkDao;
    private final KeyValueInfoDao keyValueInfoDao;
    private final TeacherSchoolAnnouncementDao teacherSchoolAnnouncementDao;
    private final WorkbenchDao workbenchDao;
    private final TeacherDynamicDao teacherDynamicDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        // The base session keeps this database handle for the DAOs.
        super(db);

        // Cloning leaves the map's config untouched, so the identity scope created here belongs to
        // this session only, and another session built from the same map gets separate caches; a
        // map with no entry for a DAO class makes get return null and the clone call throw
        // NullPointerException.
        teacherNoticeDaoConfig = daoConfigMap.get(TeacherNoticeDao.class).clone();
        teacherNoticeDaoConfig.initIdentityScope(type);

        teacherHomeworkDaoConfig = daoConfigMap.get(TeacherHomeworkDao.class).clone();
        teacherHomeworkDaoConfig.initIdentityScope(type);

        keyValueInfoDaoConfig = daoConfigMap.get(KeyValueInfoDao.class).clone();
        keyValueInfoDaoConfig.initIdentityScope(type);

        teacherSchoolAnnouncementDaoConfig = daoConfigMap.get(TeacherSchoolAnnouncementDao.class)
                .clone();
        teacherSchoolAnnouncementDaoConfig.initIdentityScope(type);

        workbenchDaoConfig = daoConfigMap.get(WorkbenchDao.class).clone();
        workbenchDaoConfig.initIdentityScope(type);

        teacherDynamicDaoConfig = daoConfigMap.get(TeacherDynamicDao.class).clone();
        teacherDynamicDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its scope, because each DAO takes the
        // scope from its config when it is constructed.
        teacherNoticeDao = new TeacherNoticeDao(teacherNoticeDaoConfig, this);
        teacherHomeworkDao = new TeacherHomeworkDao(teacherHomeworkDaoConfig, this);
        keyValueInfoDao = new KeyValueInfoDao(keyValueInfoDaoConfig, this);
        teacherSchoolAnnouncementDao = new TeacherSchoolAnnouncementDao(
                teacherSchoolAnnouncementDaoConfig, this);
        workbenchDao = new WorkbenchDao(workbenchDaoConfig, this);
        teacherDynamicDao = new TeacherDynamicDao(teacherDynamicDaoConfig, this);

        // Registration maps an entity class to its DAO, so for example a TeacherDynamic handed to
        // the session's generic insert is routed to teacherDynamicDao.
        registerDao(TeacherNotice.class, teacherNoticeDao);
        registerDao(TeacherHomework.class, teacherHomeworkDao);
        registerDao(KeyValueInfo.class, keyValueInfoDao);
        registerDao(TeacherSchoolAnnouncement.class, teacherSchoolAnnouncementDao);
        registerDao(Workbench.class, workbenchDao);
        registerDao(TeacherDynamic.class, teacherDynamicDao);
    }

    /**
     * Empties the identity scopes of all six tables, so later loads build fresh objects from the
     * database instead of returning cached instances; no rows are changed.
     */
    public void clear() {
        teacherNoticeDaoConfig.getIdentityScope().clear();
        teacherHomeworkDaoConfig.getIdentityScope().clear();
        keyValueInfoDaoConfig.getIdentityScope().clear();
        teacherSchoolAnnouncementDaoConfig.getIdentityScope().clear();
        workbenchDaoConfig.getIdentityScope().clear();
        teacherDynamicDaoConfig.getIdentityScope().clear();
    }

    public TeacherNoticeDao getTeacherNoticeDao() {
        return teacherNoticeDao;
    }

    public TeacherHomeworkDao getTeacherHomeworkDao() {
        return teacherHomeworkDao;
    }

    public KeyValueInfoDao getKeyValueInfoDao() {
        return keyValueInfoDao;
    }

    public TeacherSchoolAnnouncementDao getTeacherSchoolAnnouncementDao() {
        return teacherSchoolAnnouncementDao;
    }

    public WorkbenchDao getWorkbenchDao() {
        return workbenchDao;
    }

    public TeacherDynamicDao getTeacherDynamicDao() {
        return teacherDynamicDao;
    }

}
