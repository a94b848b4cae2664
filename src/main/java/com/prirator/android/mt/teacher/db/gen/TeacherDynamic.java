/*
 * Plain data holder for one row of TEACHER_DYNAMIC, read and written by TeacherDynamicDao through
 * its getters, setters and full constructor. Field order matches the table's column order and the
 * DAO's property indices 0 to 21. Boxed types mark nullable columns. The two primitive long fields
 * and the two strings marked not-null correspond to NOT NULL columns.
 */
package com.prirator.android.mt.teacher.db.gen;

/**
 * Entity mapped to table "TEACHER_DYNAMIC".
 */
public class TeacherDynamic {

    /**
     * Row key, null before the first insert; after that insert the DAO writes the rowid SQLite
     * assigned back through setId.
     */
    private Long id;
    /** Not-null value. */
    private String userId;
    /** Not-null value. */
    private String dynamicId;
    private String publishName;
    /**
     * Primitive, so an unset value is 0 rather than null; it is always written, matching its NOT
     * NULL column, and the same holds for updateTimeStamp.
     */
    private long publishTime;
    private long updateTimeStamp;
    /**
     * Boxed so that a NULL column survives a load and save as null instead of turning into 0.
     */
    private Integer type;
    private String headId;
    private String title;
    private String content;
    private String picIds;
    /**
     * Nullable flag stored as 1 or 0, with null kept as SQL NULL, so it has three states; read
     * works the same way.
     */
    private Boolean isDetail;
    private Integer shareWeixin;
    private Boolean read;
    /**
     * The four reserved strings and four reserved integers are plain nullable columns, saved and
     * loaded like the other fields.
     */
    private String reservedStrField1;
    private String reservedStrField2;
    private String reservedStrField3;
    private String reservedStrField4;
    private Integer reservedIntField1;
    private Integer reservedIntField2;
    private Integer reservedIntField3;
    private Integer reservedIntField4;

    /**
     * Leaves every object field null and both times 0; userId and dynamicId must be set before
     * saving, since the DAO binds them without a null check.
     */
    public TeacherDynamic() {
    }

    /**
     * Sets only the key; all other fields keep the empty constructor's defaults, so the not-null
     * strings still need setting before a save.
     */
    public TeacherDynamic(Long id) {
        this.id = id;
    }

    /**
     * Parameters follow column order because TeacherDynamicDao.readEntity passes cursor values by
     * position, offset+0 for id through offset+21 for reservedIntField4; reordering same-typed
     * parameters here without changing that call would silently swap values between fields.
     */
    public TeacherDynamic(Long id, String userId, String dynamicId, String publishName,
            long publishTime, long updateTimeStamp, Integer type, String headId, String title,
            String content, String picIds, Boolean isDetail, Integer shareWeixin, Boolean read,
            String reservedStrField1, String reservedStrField2, String reservedStrField3,
            String reservedStrField4, Integer reservedIntField1, Integer reservedIntField2,
            Integer reservedIntField3, Integer reservedIntField4) {
        this.id = id;
        this.userId = userId;
        this.dynamicId = dynamicId;
        this.publishName = publishName;
        this.publishTime = publishTime;
        this.updateTimeStamp = updateTimeStamp;
        this.type = type;
        this.headId = headId;
        this.title = title;
        this.content = content;
        this.picIds = picIds;
        this.isDetail = isDetail;
        this.shareWeixin = shareWeixin;
        this.read = read;
        this.reservedStrField1 = reservedStrField1;
        this.reservedStrField2 = reservedStrField2;
        this.reservedStrField3 = reservedStrField3;
        this.reservedStrField4 = reservedStrField4;
        this.reservedIntField1 = reservedIntField1;
        this.reservedIntField2 = reservedIntField2;
        this.reservedIntField3 = reservedIntField3;
        this.reservedIntField4 = reservedIntField4;
    }

    public Long getId() {
        return id;
    }

    /**
     * Also called by the DAO after an insert, with the new rowid.
     */
    public void setId(Long id) {
        this.id = id;
    }

    /** Not-null value. */
    public String getUserId() {
        return userId;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** Not-null value. */
    public String getDynamicId() {
        return dynamicId;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public String getPublishName() {
        return publishName;
    }

    public void setPublishName(String publishName) {
        this.publishName = publishName;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    public void setUpdateTimeStamp(long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getHeadId() {
        return headId;
    }

    public void setHeadId(String headId) {
        this.headId = headId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPicIds() {
        return picIds;
    }

    public void setPicIds(String picIds) {
        this.picIds = picIds;
    }

    /**
     * Returns the boxed value, so a caller that unboxes it in a condition gets a
     * NullPointerException when the column was NULL.
     */
    public Boolean getIsDetail() {
        return isDetail;
    }

    public void setIsDetail(Boolean isDetail) {
        this.isDetail = isDetail;
    }

    public Integer getShareWeixin() {
        return shareWeixin;
    }

    public void setShareWeixin(Integer shareWeixin) {
        this.shareWeixin = shareWeixin;
    }

    /**
     * Same three-state rule as getIsDetail: null means the column held NULL.
     */
    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public String getReservedStrField1() {
        return reservedStrField1;
    }

    public void setReservedStrField1(String reservedStrField1) {
        this.reservedStrField1 = reservedStrField1;
    }

    public String getReservedStrField2() {
        return reservedStrField2;
    }

    public void setReservedStrField2(String reservedStrField2) {
        this.reservedStrField2 = reservedStrField2;
    }

    public String getReservedStrField3() {
        return reservedStrField3;
    }

    public void setReservedStrField3(String reservedStrField3) {
        this.reservedStrField3 = reservedStrField3;
    }

    public String getReservedStrField4() {
        return reservedStrField4;
    }

    public void setReservedStrField4(String reservedStrField4) {
        this.reservedStrField4 = reservedStrField4;
    }

    public Integer getReservedIntField1() {
        return reservedIntField1;
    }

    public void setReservedIntField1(Integer reservedIntField1) {
        this.reservedIntField1 = reservedIntField1;
    }

    public Integer getReservedIntField2() {
        return reservedIntField2;
    }

    public void setReservedIntField2(Integer reservedIntField2) {
        this.reservedIntField2 = reservedIntField2;
    }

    public Integer getReservedIntField3() {
        return reservedIntField3;
    }

    public void setReservedIntField3(Integer reservedIntField3) {
        this.reservedIntField3 = reservedIntField3;
    }

    public Integer getReservedIntField4() {
        return reservedIntField4;
    }

    public void setReservedIntField4(Integer reservedIntField4) {
        this.reservedIntField4 = reservedIntField4;
    }

}
