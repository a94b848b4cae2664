/*
 * Desktop entry point that describes the app's local database with greenDAO's generator and writes
 * entity and DAO sources for DEFAULT_PACKAGE under OUTPUT_PATH. main builds one Schema at
 * DB_VERSION, lets each generate method add one entity to it, then calls generateAll once. Each
 * entity gets an auto-increment id followed by a required userId column from createUserId, so
 * every row records the user it belongs to. Keep sections are enabled by default, so code written
 * inside the generated classes' keep sections survives regeneration.
 */
package com.prirator.android.mt.teacher.util;

import de.greenrobot.daogenerator.DaoGenerator;
import de.greenrobot.daogenerator.Entity;
import de.greenrobot.daogenerator.Schema;

/**
 * 数据库操作类自动生成工具
 */
public class DBGenerator {
	/**
	 * Absolute local directory that generateAll writes into; greenDAO expects it to already exist
	 * on the machine that runs main.
	 */
	public static final String OUTPUT_PATH = "E:\\FOCUSTEACH\\DevBranches\\FT_2017.77\\focustech_app_mobile_77\\teacher\\src\\main\\java";
	
	/** 生成的实体包括包名 */
    public static final String DEFAULT_PACKAGE = "com.prirator.android.mt.teacher.db.gen";
    /** 如果数据表有升级情况，记得把版本号提高 */
	public static final int DB_VERSION = 7;
	/** 数据表 */
	public static final String TABLE_NAME_NOTICE = "TeacherNotice";
	/**
	 * Entity name used by generateHomework; it also becomes the generated class name.
	 */
	public static final String TABLE_NAME_HOMEWORK = "TeacherHomework";
	/** 键值存储 */
	public static final String TABLE_NAME_KEYVALUE_INFO = "KeyValueInfo";
	/** 校内公告 */
	public static final String TABLE_NAME_SCHOOL_ANNOUNCEMENT = "TeacherSchoolAnnouncement";
	/** 学校工作台 */
	public static final String TABLE_NAME_WORKBENCH = "Workbench";
	/** 教师动态 */
	public static final String TABLE_NAME_DYNAMIC = "TeacherDynamic";

	public static void main(String[] args) throws Exception {
		// The version and package given here apply to every entity added below.
		Schema schema = new Schema(DB_VERSION, DEFAULT_PACKAGE);
		schema.enableKeepSectionsByDefault();
		// 通知
		generateNotice(schema);
		// 待办
		generateHomework(schema);
		// 键值信息
		generateKeyValueInfo(schema);
		// 校内公告
		generateSchoolAnnouncement(schema);
		// 学校工作台
		generateWorkbench(schema);
		// 教师动态
		generateTeacherDynamic(schema);

        // Nothing is written until every entity has been added; the order of the calls above only
        // sets the order in which entities enter the schema.
        new DaoGenerator().generateAll(schema, OUTPUT_PATH);
	}

	/**
	 * 学校工作台
	 */
	private static void generateWorkbench(Schema schema) {
		// Only typeId is required; the other fields are nullable, so their int columns become
		// nullable wrapper types in the generated class.
		Entity workbench = schema.addEntity(TABLE_NAME_WORKBENCH);
		workbench.addIdProperty();
		createUserId(workbench);
		workbench.addStringProperty("typeId").notNull();
		workbench.addStringProperty("icon");
		workbench.addStringProperty("title");
		workbench.addIntProperty("unreadNum");
		workbench.addIntProperty("showType");
		workbench.addStringProperty("noticeType");
		workbench.addStringProperty("url");
		workbench.addStringProperty("supplementaryType");
		workbench.addStringProperty("groupName");
		workbench.addIntProperty("positionType");
	}

	/**
	 * 教师通知
	 */
	private static void generateNotice(Schema schema) {
		Entity notice = schema.addEntity(TABLE_NAME_NOTICE);
		notice.addIdProperty();
        createUserId(notice);
		notice.addStringProperty("recId");
		// noticeId is unique across the whole table, not per user, so a second row with the same
		// noticeId is rejected even under another userId.
		notice.addStringProperty("noticeId").notNull().unique();
		notice.addLongProperty("publishTime").notNull();
		notice.addLongProperty("endTime");
		notice.addIntProperty("noticeType");
		notice.addIntProperty("source");
		notice.addIntProperty("totalCount");
		notice.addStringProperty("users");
		notice.addStringProperty("title");
		notice.addStringProperty("senderName");
		notice.addStringProperty("noticeText");
		notice.addStringProperty("descImg");
		notice.addStringProperty("receiverList");
		notice.addStringProperty("addUserId");
		notice.addStringProperty("role");

		// Boolean columns without notNull may be null, so the generated getters return Boolean
		// rather than boolean.
		notice.addBooleanProperty("hasAudio");
		notice.addBooleanProperty("expir");
		notice.addBooleanProperty("withdrawn");
		notice.addBooleanProperty("receiver");
		notice.addIntProperty("flag");
        // The generated class is declared as implementing TaskItemBase, so that type has to be
        // visible to it, for example through an import kept in its keep section.
        notice.implementsInterface("TaskItemBase");
	}
	
	/**
	 * 作业信息
	 */
	private static void generateHomework(Schema schema) {
		Entity homework = schema.addEntity(TABLE_NAME_HOMEWORK);
		homework.addIdProperty();
        createUserId(homework);
		homework.addStringProperty("subjectName");
		homework.addStringProperty("recId");
		// Like noticeId, homeworkId is unique table-wide, so the same homework cannot be stored
		// twice for two users.
		homework.addStringProperty("homeworkId").notNull().unique();
		homework.addLongProperty("publishTime").notNull();
		homework.addStringProperty("homeworkContent");
		homework.addStringProperty("fileId");
		homework.addStringProperty("mediaFileId");
		homework.addStringProperty("clazzs");
		homework.addBooleanProperty("withdrawn");
		homework.addStringProperty("aunnexFileId");
		homework.addStringProperty("aunnexSuffix");
		homework.addIntProperty("flag");
        homework.implementsInterface("TaskItemBase");
	}

	/**
	 * K,V键值信息
	 */
    private static void generateKeyValueInfo(Schema schema) {
        Entity kv = schema.addEntity(TABLE_NAME_KEYVALUE_INFO);
        kv.addIdProperty();
        createUserId(kv);
        // key is unique across the table, not per user, so two users cannot hold rows with the
        // same key.
        kv.addStringProperty("key").notNull().unique();
        kv.addStringProperty("value").notNull();
    }

    private static void createUserId(Entity entity) {
        // Called right after addIdProperty in every entity, so userId is always the second column.
        entity.addStringProperty("userId").notNull();
    }

	/**
	 * 学校公告
	 */
	private static void generateSchoolAnnouncement(Schema schema) {
		Entity holidayNotice = schema.addEntity(TABLE_NAME_SCHOOL_ANNOUNCEMENT);
		holidayNotice.addIdProperty();
        createUserId(holidayNotice);
		// Here recId is the unique column, so the same noticeId may appear in several rows with
		// different recId values.
		holidayNotice.addStringProperty("recId").notNull().unique();
		holidayNotice.addStringProperty("noticeId").notNull();
		holidayNotice.addLongProperty("publishTime").notNull();
		holidayNotice.addIntProperty("noticeType");
		holidayNotice.addStringProperty("title");
		holidayNotice.addStringProperty("senderName");
		holidayNotice.addStringProperty("senderTimeStr");
		holidayNotice.addStringProperty("noticeText");
		holidayNotice.addStringProperty("descImg");
		holidayNotice.addStringProperty("addUserId");
		holidayNotice.addStringProperty("role");

		holidayNotice.addBooleanProperty("hasAudio");
		holidayNotice.addBooleanProperty("join");
		holidayNotice.addBooleanProperty("overDue");
		holidayNotice.addBooleanProperty("read");
		holidayNotice.addBooleanProperty("withdrawn");
		holidayNotice.addIntProperty("flag");
        holidayNotice.implementsInterface("TaskItemBase");
	}

	/**
	 * 教师动态
	 */
	private static void generateTeacherDynamic(Schema schema) {
		Entity teacherDynamic = schema.addEntity(TABLE_NAME_DYNAMIC);
		teacherDynamic.addIdProperty();
        createUserId(teacherDynamic);
		// dynamicId is required but, unlike noticeId and homeworkId, not unique.
		teacherDynamic.addStringProperty("dynamicId").notNull();
		teacherDynamic.addStringProperty("publishName");
		teacherDynamic.addLongProperty("publishTime").notNull();
		teacherDynamic.addLongProperty("updateTimeStamp").notNull();
		teacherDynamic.addIntProperty("type");
		teacherDynamic.addStringProperty("headId");

		teacherDynamic.addStringProperty("title");
		teacherDynamic.addStringProperty("content");
		teacherDynamic.addStringProperty("picIds");
		teacherDynamic.addBooleanProperty("isDetail");
		teacherDynamic.addIntProperty("shareWeixin");
		teacherDynamic.addBooleanProperty("read");
		// Only the dynamic entity receives these spare columns.
		addExternalKey(teacherDynamic);
	}
	
	private static void addExternalKey(Entity entity){
    	// Four spare string and four spare int columns, all nullable, so existing rows simply hold
    	// null in them.
    	entity.addStringProperty("reservedStrField1");
    	entity.addStringProperty("reservedStrField2");
    	entity.addStringProperty("reservedStrField3");
    	entity.addStringProperty("reservedStrField4");
    	entity.addIntProperty("reservedIntField1");
    	entity.addIntProperty("reservedIntField2");
    	entity.addIntProperty("reservedIntField3");
    	entity.addIntProperty("reservedIntField4");
    }
}
