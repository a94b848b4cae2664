/*
 * Gives the app one greenDAO session over the SQLite file focusedu-t.db. The session is opened
 * lazily on first use through PublishOpenHelper, which creates or upgrades the schema.
 * getSQLiteDatabase hands out that session's database, and the other getters return the singleton
 * service for each stored entity type. Outside publish builds, every getInstance call also turns
 * on SQL and value logging for query builders.
 */
package com.prirator.android.mt.teacher.db;

import android.database.sqlite.SQLiteDatabase;

import com.prirator.android.components.mt.sdk.MTRuntime;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.db.gen.DaoMaster;
import com.prirator.android.mt.teacher.db.gen.DaoSession;
import com.prirator.android.mt.teacher.db.impl.DefaultDynamicService;
import com.prirator.android.mt.teacher.db.impl.DefaultHomeworkService;
import com.prirator.android.mt.teacher.db.impl.DefaultKeyValueInfoService;
import com.prirator.android.mt.teacher.db.impl.DefaultNoticeService;
import com.prirator.android.mt.teacher.db.impl.DefaultSchoolAnnounceService;
import com.prirator.android.mt.teacher.db.impl.DefaultWorkbenchService;

import de.greenrobot.dao.query.QueryBuilder;

/**
 * 数据库帮助类
 */
public class DBHelper {

    public static final String DB_NAME = "focusedu-t.db";

    /**
     * Created by the first getInstance call and reused afterwards.
     */
    private static DaoSession instance;

    private DBHelper() {
        // do nothing
    }

    public static DaoSession getInstance() {

        // Set on every call, not only the first; the flags are static, so they affect all query
        // builders.
        if (!MTRuntime.isPublish()) {
            // 开发环境打印SQL日志
            QueryBuilder.LOG_SQL = true;
            QueryBuilder.LOG_VALUES = true;
        }

        if (instance == null) {
            // 创建publish版本的数据库
            SQLiteDatabase db = new PublishOpenHelper(MTApplication.getContext(), DB_NAME, null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            instance = master.newSession();
        }
        return instance;
    }

    private static boolean isDev() {
        return APPConfiguration.getMode() == APPConfiguration.Mode.PUBLISH;
    }

    public static INoticeService getNoticeService() {
        return DefaultNoticeService.getInstance();
    }

    public static IKeyValueInfoService getKeyValueInfoService() {
        return DefaultKeyValueInfoService.getInstance();
    }

    public static IHomeworkService getHomeworkService() {
        return DefaultHomeworkService.getInstance();
    }

    /**
     * <p>获取SQLiteDatabase</p>
     *     
     * @return SQLiteDatabase实例
     */
    public static SQLiteDatabase getSQLiteDatabase() {
        // Goes through getInstance, so calling this first still opens the database and builds the
        // session.
        return getInstance().getDatabase();
    }

    /**
     * 获取校公告
     *
     * @return
     */
    public static ISchoolAnnounceService getAnnouncementService() {
        return DefaultSchoolAnnounceService.getInstance();
    }

    /**
     * 获取workbench
     *
     * @return
     */
    public static IWorkBenchService getWorkbenchService() {
        return DefaultWorkbenchService.getInstance();
    }

    /**
     * 获取动态
     *
     * @return
     */
    public static ITeacherDynamicService getDynamicService() {
        return DefaultDynamicService.getInstance();
    }

}
