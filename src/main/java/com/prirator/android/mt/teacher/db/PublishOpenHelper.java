/*
 * Creates and upgrades the app database schema at version 7. A new file gets every greenDAO table.
 * An older file is brought forward one version at a time, running each step's migration in order.
 */
package com.prirator.android.mt.teacher.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prirator.android.mt.teacher.db.gen.DaoMaster;
import com.prirator.android.mt.teacher.db.gen.KeyValueInfoDao;
import com.prirator.android.mt.teacher.db.gen.TeacherDynamicDao;
import com.prirator.android.mt.teacher.db.gen.TeacherHomeworkDao;
import com.prirator.android.mt.teacher.db.gen.TeacherNoticeDao;
import com.prirator.android.mt.teacher.db.gen.WorkbenchDao;

/**
 * <p>Description: publish版本帮助类 </p>
 */
public class PublishOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = PublishOpenHelper.class.getSimpleName();

    public PublishOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        // Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new versions
        // the next time the database is opened.
        super(context, name, factory, 7);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Each pass runs the migration from version i to i+1. From 3 to 7 it runs the work bench,
        // four-DAO, teacher dynamic and five-DAO migrations, in that order.
        for (int i = oldVersion; i < newVersion; i++) {
            if (i == 1) {//升级前为1的版本
                MigrationHelper.getInstance().migrate(sqLiteDatabase, TeacherHomeworkDao.class, TeacherNoticeDao.class, KeyValueInfoDao.class);
            }
            if (i == 2) {//升级前为2的版本
                MigrationHelper.getInstance().migrateSchoolNotice(sqLiteDatabase);
            }
            if (i == 3) {//升级前为3的版本
                MigrationHelper.getInstance().migrateWorkBench(sqLiteDatabase);
            }

            if (i == 4) {//升级前为4的版本
                MigrationHelper.getInstance().migrate(sqLiteDatabase, TeacherHomeworkDao.class, TeacherNoticeDao.class, KeyValueInfoDao.class, WorkbenchDao.class);
            }
            if (i == 5) {//升级前为5的版本
                MigrationHelper.getInstance().migrateTeacherDynamic(sqLiteDatabase);
            }

            if (i == 6) {//升级前为6的版本
                MigrationHelper.getInstance().migrate(sqLiteDatabase, TeacherHomeworkDao.class, TeacherNoticeDao.class, KeyValueInfoDao.class, WorkbenchDao.class, TeacherDynamicDao.class);
            }

        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // true is greenDAO's ifNotExists flag, so tables that already exist are left alone.
        DaoMaster.createAllTables(db, true);
    }
}
