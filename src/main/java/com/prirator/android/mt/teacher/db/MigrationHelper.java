/*
 * Upgrades SQLite tables defined by greenDAO DAO classes. migrate handles each DAO in turn: a
 * missing table is just created, while an existing one is copied into a temporary table, dropped,
 * rebuilt from the DAO's current definition and refilled from the copy. The other public methods
 * only create a table if it is missing. createTable and dropTable are reached by reflection, and a
 * failure there ends the upgrade with an IllegalStateException.
 */
package com.prirator.android.mt.teacher.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prirator.android.mt.teacher.db.gen.TeacherDynamicDao;
import com.prirator.android.mt.teacher.db.gen.TeacherSchoolAnnouncementDao;
import com.prirator.android.mt.teacher.db.gen.WorkbenchDao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>Description: 数据库升级时的表结构迁移（由 PublishOpenHelper.onUpgrade 逐版本调用）。</p>
 * <p>
 * migrate：把 DAO 对应的旧表数据复制到临时表，按当前实体重建该表，再把新旧表共有的列复制回来；
 * 新增的基本类型列（greenDAO 建为 NOT NULL）以 0 填充，其余新增列为 NULL。
 * 其它方法在新版本加入新表时创建该表。
 */
public class MigrationHelper {

    private static final Logger logger = LoggerFactory.getLogger(MigrationHelper.class);

    private static final String TEMP_SUFFIX = "_MIGRATION_TEMP";

    private static MigrationHelper instance;

    private MigrationHelper() {
    }

    public static synchronized MigrationHelper getInstance() {
        if (instance == null) {
            instance = new MigrationHelper();
        }
        return instance;
    }

    /**
     * 按当前实体结构重建这些 DAO 的表并保留已有数据。
     */
    @SafeVarargs
    public final void migrate(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        // DAOs are migrated in the order given, each one fully before the next.
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            migrateTable(db, daoClass);
        }
    }

    /**
     * 版本 2 到 3：新增学校公告表。
     */
    public void migrateSchoolNotice(SQLiteDatabase db) {
        TeacherSchoolAnnouncementDao.createTable(db, true);
    }

    /**
     * 版本 3 到 4：新增工作台表。
     */
    public void migrateWorkBench(SQLiteDatabase db) {
        WorkbenchDao.createTable(db, true);
    }

    /**
     * 版本 5 到 6：新增教师动态表。
     */
    public void migrateTeacherDynamic(SQLiteDatabase db) {
        TeacherDynamicDao.createTable(db, true);
    }

    private void migrateTable(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>> daoClass) {
        // DaoConfig reads the table name and the property list that the DAO class declares.
        DaoConfig config = new DaoConfig(db, daoClass);
        String table = config.tablename;
        if (!tableExists(db, table)) {
            createTable(db, daoClass, true);
            return;
        }
        String temp = table + TEMP_SUFFIX;
        // The old column list is read before the drop, because the rebuilt table has the new
        // columns.
        List<String> oldColumns = getColumns(db, table);

        // Removes any table already holding the temp name so the CREATE that follows does not
        // fail.
        db.execSQL("DROP TABLE IF EXISTS " + quote(temp));
        db.execSQL("CREATE TEMP TABLE " + quote(temp) + " AS SELECT * FROM " + quote(table));
        dropTable(db, daoClass);
        createTable(db, daoClass, false);

        List<String> targetColumns = new ArrayList<String>();
        List<String> sourceValues = new ArrayList<String>();
        for (Property property : config.properties) {
            String column = property.columnName;
            // Example: old columns A and B with properties A, C (int) and D (String) yield INSERT
            // INTO t (A,C) SELECT A,0, so B is dropped and D is left NULL.
            if (oldColumns.contains(column)) {
                targetColumns.add(quote(column));
                sourceValues.add(quote(column));
            } else if (property.type.isPrimitive()) {
                targetColumns.add(quote(column));
                sourceValues.add("0");
            }
        }
        // With no column in common and no new primitive property, the rebuilt table stays empty.
        if (!targetColumns.isEmpty()) {
            db.execSQL("INSERT INTO " + quote(table) + " (" + join(targetColumns) + ") SELECT "
                    + join(sourceValues) + " FROM " + quote(temp));
        }
        db.execSQL("DROP TABLE " + quote(temp));
        logger.info("migrated table {} ({} columns kept)", table, targetColumns.size());
    }

    private static boolean tableExists(SQLiteDatabase db, String table) {
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{table});
        try {
            // A row exists only when sqlite_master lists a table of that name.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    private static List<String> getColumns(SQLiteDatabase db, String table) {
        // LIMIT 0 returns no rows, but the cursor still reports the table's column names.
        Cursor cursor = db.rawQuery("SELECT * FROM " + quote(table) + " LIMIT 0", null);
        try {
            return new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
        } finally {
            cursor.close();
        }
    }

    private static void createTable(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>> daoClass, boolean ifNotExists) {
        invokeStatic(daoClass, "createTable", db, ifNotExists);
    }

    private static void dropTable(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>> daoClass) {
        invokeStatic(daoClass, "dropTable", db, true);
    }

    /**
     * greenDAO 生成的 DAO 都有静态的 createTable(SQLiteDatabase, boolean) 与 dropTable(SQLiteDatabase, boolean)。
     */
    private static void invokeStatic(Class<?> daoClass, String name, SQLiteDatabase db, boolean flag) {
        try {
            Method method = daoClass.getMethod(name, SQLiteDatabase.class, boolean.class);
            method.invoke(null, db, flag);
        } catch (Exception e) {
            // Wraps every reflection failure, including exceptions thrown inside the DAO method,
            // and names the method and the DAO.
            throw new IllegalStateException(name + " failed for " + daoClass.getSimpleName(), e);
        }
    }

    private static String quote(String identifier) {
        // Double quotes inside a name are doubled, as SQLite identifier quoting requires.
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    private static String join(List<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(part);
        }
        return sb.toString();
    }
}
