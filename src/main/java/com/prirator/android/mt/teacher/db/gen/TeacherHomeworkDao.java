/*
 * Maps TeacherHomework entities to rows of the TEACHER_HOMEWORK SQLite table for the greenDAO base
 * class, which drives inserts, loads and updates through the hooks here. bindValues writes an
 * entity into a prepared statement using 1-based parameter positions, while both readEntity
 * methods read a cursor row using 0-based column offsets; both follow the same column order as
 * Properties and the CREATE TABLE statement, so all four must change together. After an insert the
 * base class passes the new row id to updateKeyAfterInsert, which stores it in the entity.
 * createTable and dropTable are static and run against a raw SQLiteDatabase without a DAO
 * instance.
 */
package com.prirator.android.mt.teacher.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "TEACHER_HOMEWORK".
*/
public class TeacherHomeworkDao extends AbstractDao<TeacherHomework, Long> {

    public static final String TABLENAME = "TEACHER_HOMEWORK";

    /**
     * Properties of entity TeacherHomework.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property carries the column ordinal, Java type, field name, primary-key flag and
         * column name; the ordinal must equal the cursor offset used in readEntity and be one less
         * than the bind position in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property SubjectName = new Property(2, String.class, "subjectName", false, "SUBJECT_NAME");
        public final static Property RecId = new Property(3, String.class, "recId", false, "REC_ID");
        public final static Property HomeworkId = new Property(4, String.class, "homeworkId", false, "HOMEWORK_ID");
        /**
         * Declared with primitive long.class, matching the NOT NULL PUBLISH_TIME column and the
         * entity's primitive field.
         */
        public final static Property PublishTime = new Property(5, long.class, "publishTime", false, "PUBLISH_TIME");
        public final static Property HomeworkContent = new Property(6, String.class, "homeworkContent", false, "HOMEWORK_CONTENT");
        public final static Property FileId = new Property(7, String.class, "fileId", false, "FILE_ID");
        public final static Property MediaFileId = new Property(8, String.class, "mediaFileId", false, "MEDIA_FILE_ID");
        public final static Property Clazzs = new Property(9, String.class, "clazzs", false, "CLAZZS");
        /**
         * Stored as INTEGER 1 or 0 and mapped back to Boolean; a null Boolean leaves the column
         * NULL.
         */
        public final static Property Withdrawn = new Property(10, Boolean.class, "withdrawn", false, "WITHDRAWN");
        public final static Property AunnexFileId = new Property(11, String.class, "aunnexFileId", false, "AUNNEX_FILE_ID");
        public final static Property AunnexSuffix = new Property(12, String.class, "aunnexSuffix", false, "AUNNEX_SUFFIX");
        public final static Property Flag = new Property(13, Integer.class, "flag", false, "FLAG");
    }


    public TeacherHomeworkDao(DaoConfig config) {
        super(config);
    }
    
    public TeacherHomeworkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists; with
        // false a second call fails because the table is present.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY aliases SQLite's rowid, so inserting with a null id lets
        // SQLite assign the key. HOMEWORK_ID is UNIQUE, so a second row with the same homeworkId
        // violates the constraint.
        db.execSQL("CREATE TABLE " + constraint + "'TEACHER_HOMEWORK' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' TEXT NOT NULL ," + // 1: userId
                "'SUBJECT_NAME' TEXT," + // 2: subjectName
                "'REC_ID' TEXT," + // 3: recId
                "'HOMEWORK_ID' TEXT NOT NULL UNIQUE ," + // 4: homeworkId
                "'PUBLISH_TIME' INTEGER NOT NULL ," + // 5: publishTime
                "'HOMEWORK_CONTENT' TEXT," + // 6: homeworkContent
                "'FILE_ID' TEXT," + // 7: fileId
                "'MEDIA_FILE_ID' TEXT," + // 8: mediaFileId
                "'CLAZZS' TEXT," + // 9: clazzs
                "'WITHDRAWN' INTEGER," + // 10: withdrawn
                "'AUNNEX_FILE_ID' TEXT," + // 11: aunnexFileId
                "'AUNNEX_SUFFIX' TEXT," + // 12: aunnexSuffix
                "'FLAG' INTEGER);"); // 13: flag
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that does not exist raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TEACHER_HOMEWORK'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TeacherHomework entity) {
        // The statement is reused across entities; clearing first makes each slot skipped below
        // for a null field bind as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bound only when set; an unset id leaves the slot NULL so SQLite assigns a new row
            // id.
            stmt.bindLong(1, id);
        }
        // userId, homeworkId and publishTime are bound without null checks because their columns
        // are NOT NULL; Android's bindString rejects null, so both strings must be set before the
        // entity is stored.
        stmt.bindString(2, entity.getUserId());
 
        String subjectName = entity.getSubjectName();
        if (subjectName != null) {
            stmt.bindString(3, subjectName);
        }
 
        String recId = entity.getRecId();
        if (recId != null) {
            stmt.bindString(4, recId);
        }
        stmt.bindString(5, entity.getHomeworkId());
        stmt.bindLong(6, entity.getPublishTime());
 
        String homeworkContent = entity.getHomeworkContent();
        if (homeworkContent != null) {
            stmt.bindString(7, homeworkContent);
        }
 
        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(8, fileId);
        }
 
        String mediaFileId = entity.getMediaFileId();
        if (mediaFileId != null) {
            stmt.bindString(9, mediaFileId);
        }
 
        String clazzs = entity.getClazzs();
        if (clazzs != null) {
            stmt.bindString(10, clazzs);
        }
 
        Boolean withdrawn = entity.getWithdrawn();
        if (withdrawn != null) {
            // Encodes the Boolean as 1 or 0 to fit the INTEGER column.
            stmt.bindLong(11, withdrawn ? 1L: 0L);
        }
 
        String aunnexFileId = entity.getAunnexFileId();
        if (aunnexFileId != null) {
            stmt.bindString(12, aunnexFileId);
        }
 
        String aunnexSuffix = entity.getAunnexSuffix();
        if (aunnexSuffix != null) {
            stmt.bindString(13, aunnexSuffix);
        }
 
        Integer flag = entity.getFlag();
        if (flag != null) {
            stmt.bindLong(14, flag);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row at the given offset; a NULL there maps to a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TeacherHomework readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the columns starting at offset; nullable columns are checked
        // with isNull first so absent values come back as null rather than 0 or another default.
        TeacherHomework entity = new TeacherHomework( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // subjectName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // recId
            cursor.getString(offset + 4), // homeworkId
            cursor.getLong(offset + 5), // publishTime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // homeworkContent
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // fileId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // mediaFileId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // clazzs
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // withdrawn
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // aunnexFileId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // aunnexSuffix
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13) // flag
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TeacherHomework entity, int offset) {
        // Overwrites every field of an existing instance from the row, in the same column order as
        // the constructor-based readEntity; fields whose column is NULL are set to null, not left
        // unchanged.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getString(offset + 1));
        entity.setSubjectName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRecId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHomeworkId(cursor.getString(offset + 4));
        entity.setPublishTime(cursor.getLong(offset + 5));
        entity.setHomeworkContent(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFileId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMediaFileId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setClazzs(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // Any nonzero stored value reads as true, so 1 and any other nonzero integer both become
        // true.
        entity.setWithdrawn(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setAunnexFileId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAunnexSuffix(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setFlag(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TeacherHomework entity, long rowId) {
        // Copies the SQLite-assigned row id into the entity so later updates and deletes can find
        // its row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TeacherHomework entity) {
        // A null entity yields a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that existing entity instances may be refreshed in
        // place, which the three-argument readEntity supports.
        return true;
    }
    
}
