/*
 * Maps TeacherDynamic objects to the TEACHER_DYNAMIC SQLite table for greenDAO. Properties gives
 * each column an index, which is its position in the CREATE statement, its cursor offset in the
 * read methods and one less than its bind position in bindValues, so these places must change
 * together. The base AbstractDao drives the overridden hooks. bindValues fills its insert and
 * update statements, readKey and readEntity turn cursor rows into objects, and
 * updateKeyAfterInsert and getKey keep the id in step with the identity scope.
 */
package com.prirator.android.mt.teacher.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "TEACHER_DYNAMIC".
 */
public class TeacherDynamicDao extends AbstractDao<TeacherDynamic, Long> {

    /**
     * Table name for query code; the SQL strings below spell the name out again, so a rename must
     * touch both.
     */
    public static final String TABLENAME = "TEACHER_DYNAMIC";

    /**
     * Properties of entity TeacherDynamic.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Index 0 with the primary-key flag true; it is the only property marked as key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false,
                "USER_ID");
        public final static Property DynamicId = new Property(2, String.class, "dynamicId", false,
                "DYNAMIC_ID");
        public final static Property PublishName = new Property(3, String.class, "publishName",
                false, "PUBLISH_NAME");
        /**
         * Declared as long.class, matching the NOT NULL column and the entity's primitive field;
         * UpdateTimeStamp follows the same rule.
         */
        public final static Property PublishTime = new Property(4, long.class, "publishTime",
                false, "PUBLISH_TIME");
        public final static Property UpdateTimeStamp = new Property(5, long.class,
                "updateTimeStamp", false, "UPDATE_TIME_STAMP");
        public final static Property Type = new Property(6, Integer.class, "type", false, "TYPE");
        public final static Property HeadId = new Property(7, String.class, "headId", false,
                "HEAD_ID");
        public final static Property Title = new Property(8, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(9, String.class, "content", false,
                "CONTENT");
        public final static Property PicIds = new Property(10, String.class, "picIds", false,
                "PIC_IDS");
        /**
         * Boolean property kept in an INTEGER column as 1 or 0.
         */
        public final static Property IsDetail = new Property(11, Boolean.class, "isDetail", false,
                "IS_DETAIL");
        public final static Property ShareWeixin = new Property(12, Integer.class, "shareWeixin",
                false, "SHARE_WEIXIN");
        public final static Property Read = new Property(13, Boolean.class, "read", false, "READ");
        public final static Property ReservedStrField1 = new Property(14, String.class,
                "reservedStrField1", false, "RESERVED_STR_FIELD1");
        public final static Property ReservedStrField2 = new Property(15, String.class,
                "reservedStrField2", false, "RESERVED_STR_FIELD2");
        public final static Property ReservedStrField3 = new Property(16, String.class,
                "reservedStrField3", false, "RESERVED_STR_FIELD3");
        public final static Property ReservedStrField4 = new Property(17, String.class,
                "reservedStrField4", false, "RESERVED_STR_FIELD4");
        public final static Property ReservedIntField1 = new Property(18, Integer.class,
                "reservedIntField1", false, "RESERVED_INT_FIELD1");
        public final static Property ReservedIntField2 = new Property(19, Integer.class,
                "reservedIntField2", false, "RESERVED_INT_FIELD2");
        public final static Property ReservedIntField3 = new Property(20, Integer.class,
                "reservedIntField3", false, "RESERVED_INT_FIELD3");
        public final static Property ReservedIntField4 = new Property(21, Integer.class,
                "reservedIntField4", false, "RESERVED_INT_FIELD4");
    }

    /**
     * Builds the DAO with no owning session; DaoSession uses the two-argument form.
     */
    public TeacherDynamicDao(DaoConfig config) {
        super(config);
    }

    public TeacherDynamicDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS makes creating over an existing table a no-op instead of an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // '_id' INTEGER PRIMARY KEY becomes SQLite's rowid alias, so an insert with a null id gets
        // the next key from SQLite; the NOT NULL columns make the database reject rows missing
        // those values, and Boolean properties use INTEGER columns.
        db.execSQL("CREATE TABLE " + constraint
                + "'TEACHER_DYNAMIC' ("
                + "'_id' INTEGER PRIMARY KEY ,"
                + "'USER_ID' TEXT NOT NULL ,"
                + "'DYNAMIC_ID' TEXT NOT NULL ,"
                + "'PUBLISH_NAME' TEXT,"
                + "'PUBLISH_TIME' INTEGER NOT NULL ,"
                + "'UPDATE_TIME_STAMP' INTEGER NOT NULL ,"
                + "'TYPE' INTEGER,"
                + "'HEAD_ID' TEXT,"
                + "'TITLE' TEXT,"
                + "'CONTENT' TEXT,"
                + "'PIC_IDS' TEXT,"
                + "'IS_DETAIL' INTEGER,"
                + "'SHARE_WEIXIN' INTEGER,"
                + "'READ' INTEGER,"
                + "'RESERVED_STR_FIELD1' TEXT,"
                + "'RESERVED_STR_FIELD2' TEXT,"
                + "'RESERVED_STR_FIELD3' TEXT,"
                + "'RESERVED_STR_FIELD4' TEXT,"
                + "'RESERVED_INT_FIELD1' INTEGER,"
                + "'RESERVED_INT_FIELD2' INTEGER,"
                + "'RESERVED_INT_FIELD3' INTEGER,"
                + "'RESERVED_INT_FIELD4' INTEGER);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TEACHER_DYNAMIC'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TeacherDynamic entity) {
        // The statement is reused across rows, so the previous entity's values must be cleared;
        // each later null check then leaves its parameter unbound, which SQLite stores as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based: property index n binds at n+1, so Id at index 0 binds at
            // 1 and Read at index 13 binds at 14.
            stmt.bindLong(1, id);
        }
        // No null check here: SQLiteStatement.bindString rejects null with
        // IllegalArgumentException, so userId and dynamicId must be set before insert or update.
        stmt.bindString(2, entity.getUserId());
        stmt.bindString(3, entity.getDynamicId());

        String publishName = entity.getPublishName();
        if (publishName != null) {
            stmt.bindString(4, publishName);
        }
        // Primitive longs are always bound; an entity whose times were never set stores 0.
        stmt.bindLong(5, entity.getPublishTime());
        stmt.bindLong(6, entity.getUpdateTimeStamp());

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(7, type);
        }

        String headId = entity.getHeadId();
        if (headId != null) {
            stmt.bindString(8, headId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(9, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(10, content);
        }

        String picIds = entity.getPicIds();
        if (picIds != null) {
            stmt.bindString(11, picIds);
        }

        Boolean isDetail = entity.getIsDetail();
        if (isDetail != null) {
            // true is stored as 1 and false as 0; readEntity maps any non-zero value back to true.
            stmt.bindLong(12, isDetail ? 1l : 0l);
        }

        Integer shareWeixin = entity.getShareWeixin();
        if (shareWeixin != null) {
            stmt.bindLong(13, shareWeixin);
        }

        Boolean read = entity.getRead();
        if (read != null) {
            stmt.bindLong(14, read ? 1l : 0l);
        }

        String reservedStrField1 = entity.getReservedStrField1();
        if (reservedStrField1 != null) {
            stmt.bindString(15, reservedStrField1);
        }

        String reservedStrField2 = entity.getReservedStrField2();
        if (reservedStrField2 != null) {
            stmt.bindString(16, reservedStrField2);
        }

        String reservedStrField3 = entity.getReservedStrField3();
        if (reservedStrField3 != null) {
            stmt.bindString(17, reservedStrField3);
        }

        String reservedStrField4 = entity.getReservedStrField4();
        if (reservedStrField4 != null) {
            stmt.bindString(18, reservedStrField4);
        }

        Integer reservedIntField1 = entity.getReservedIntField1();
        if (reservedIntField1 != null) {
            stmt.bindLong(19, reservedIntField1);
        }

        Integer reservedIntField2 = entity.getReservedIntField2();
        if (reservedIntField2 != null) {
            stmt.bindLong(20, reservedIntField2);
        }

        Integer reservedIntField3 = entity.getReservedIntField3();
        if (reservedIntField3 != null) {
            stmt.bindLong(21, reservedIntField3);
        }

        Integer reservedIntField4 = entity.getReservedIntField4();
        if (reservedIntField4 != null) {
            stmt.bindLong(22, reservedIntField4);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is at offset+0; offset lets a row's entity columns start after other columns,
        // for example offset 5 reads the id from column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public TeacherDynamic readEntity(Cursor cursor, int offset) {
        // Each value is read at offset plus its property index and passed to the full constructor
        // by position; nullable columns are tested with isNull first because the primitive getters
        // cannot return null, while userId, dynamicId and the two times skip the test since their
        // columns are NOT NULL.
        TeacherDynamic entity = new TeacherDynamic( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // userId
                cursor.getString(offset + 2), // dynamicId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // publishName
                cursor.getLong(offset + 4), // publishTime
                cursor.getLong(offset + 5), // updateTimeStamp
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // type
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // headId
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // title
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // content
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // picIds
                cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // isDetail
                cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // shareWeixin
                cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // read
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // reservedStrField1
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // reservedStrField2
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // reservedStrField3
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // reservedStrField4
                cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // reservedIntField1
                cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // reservedIntField2
                cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // reservedIntField3
                cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21) // reservedIntField4
        );
        // A new object is returned each call; caching in the identity scope is left to the base
        // class.
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TeacherDynamic entity, int offset) {
        // Same column mapping as the constructor form, but writes into an existing instance so
        // code holding that reference sees the row's current values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getString(offset + 1));
        entity.setDynamicId(cursor.getString(offset + 2));
        entity.setPublishName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPublishTime(cursor.getLong(offset + 4));
        entity.setUpdateTimeStamp(cursor.getLong(offset + 5));
        entity.setType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setHeadId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTitle(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setContent(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPicIds(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // getShort != 0 turns 1 into true and 0 into false, and any other non-zero value also
        // reads as true.
        entity.setIsDetail(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setShareWeixin(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setRead(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setReservedStrField1(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setReservedStrField2(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setReservedStrField3(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setReservedStrField4(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setReservedIntField1(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setReservedIntField2(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setReservedIntField3(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setReservedIntField4(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TeacherDynamic entity, long rowId) {
        // rowId is the key SQLite assigned on insert; storing it on the entity and returning it
        // lets the base class cache the entity under that key, e.g. inserting with id null into an
        // empty table gives rowId 1, after which getId() returns 1.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(TeacherDynamic entity) {
        // A null entity yields a null key rather than a NullPointerException; an entity that was
        // never inserted also yields null.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class this entity has a key column it can match rows by,
        // so operations that locate a row by its key are allowed.
        return true;
    }

}
