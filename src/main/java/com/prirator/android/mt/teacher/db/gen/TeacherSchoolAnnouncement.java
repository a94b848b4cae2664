/*
 * Holds one school notice received by a teacher as a data object with a nullable Long id, exposed
 * through plain getters and setters and also through the TaskItemBase interface so it can be
 * listed with other task items. Several getters replace a null field with 0 or false, while the
 * TaskItemBase accessors return raw fields or fixed constants, so the same datum can read
 * differently depending on which method is called. Instances sort newest first by publish time
 * through compareTo.
 */
package com.prirator.android.mt.teacher.db.gen;

import com.prirator.android.mt.teacher.model.TaskItemBase;
import com.prirator.android.mt.teacher.model.TaskItemStatus;

/** 老师——学校通知 **/

public class TeacherSchoolAnnouncement implements TaskItemBase, Comparable<TeacherSchoolAnnouncement> {

    /**
     * Local row id, kept apart from recId; the id-only constructor sets just this field and leaves
     * everything else unset.
     */
    private Long id;

    /** 接收者的用户id **/
    private String userId;

    /** 消息id,上面id为entity属性 **/
    private String recId;

    /** 学校通知id **/
    private String noticeId;

    /** 发送时间 **/
    private long publishTime;

    /** 学校通知类型 **/
    private Integer noticeType;

    /** 标题 **/
    private String title;

    /** 发送人 **/
    private String senderName;

    /** 发送时间字符串 **/
    private String senderTimeStr;

    /** 内容(文字) **/
    private String noticeText;

    /** 描述图片(用作快照) **/
    private String descImg;

    private String addUserId;

    /** 角色类型 **/
    private String role;

    /** 是否有语音附件 **/
    private Boolean hasAudio;

    /** 是否参加 **/
    private Boolean join;

    /** 是否过期 **/
    private Boolean overDue;

    /** 是否已读 **/
    private Boolean read;

    /** 是否撤回 **/
    private Boolean withdrawn;

    /** 签到状态 and 报名状态 **/
    private Integer flag;

    /**
     * Leaves every object field null and publishTime at 0, so the defaulting getters below report
     * 0 or false until setters run.
     */
    public TeacherSchoolAnnouncement() {
    }

    public TeacherSchoolAnnouncement(Long id) {
        this.id = id;
    }

    /**
     * Sets all nineteen fields in declaration order; publishTime is a primitive long, so unlike
     * the others it cannot be passed as null.
     */
    public TeacherSchoolAnnouncement(Long id, String userId, String recId, String noticeId, long publishTime,
            Integer noticeType, String title, String senderName, String senderTimeStr, String noticeText,
            String descImg, String addUserId, String role, Boolean hasAudio, Boolean join, Boolean overDue,
            Boolean read, Boolean withdrawn, Integer flag) {
        this.id = id;
        this.userId = userId;
        this.recId = recId;
        this.noticeId = noticeId;
        this.publishTime = publishTime;
        this.noticeType = noticeType;
        this.title = title;
        this.senderName = senderName;
        this.senderTimeStr = senderTimeStr;
        this.noticeText = noticeText;
        this.descImg = descImg;
        this.addUserId = addUserId;
        this.role = role;
        this.hasAudio = hasAudio;
        this.join = join;
        this.overDue = overDue;
        this.read = read;
        this.withdrawn = withdrawn;
        this.flag = flag;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getRecId() {
        return recId;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    @Override
    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public Integer getNoticeType() {
        // A null type is reported as 0 so callers never unbox null, but the stored field itself
        // stays null.
        return noticeType == null ? 0 : noticeType;
    }

    public void setNoticeType(Integer noticeType) {
        this.noticeType = noticeType;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderTimeStr() {
        return senderTimeStr;
    }

    public void setSenderTimeStr(String senderTimeStr) {
        this.senderTimeStr = senderTimeStr;
    }

    public String getNoticeText() {
        return noticeText;
    }

    public void setNoticeText(String noticeText) {
        this.noticeText = noticeText;
    }

    public String getDescImg() {
        return descImg;
    }

    public void setDescImg(String descImg) {
        this.descImg = descImg;
    }

    public String getAddUserId() {
        return addUserId;
    }

    public void setAddUserId(String addUserId) {
        this.addUserId = addUserId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    @Override
    public Boolean getHasAudio() {
        return hasAudio;
    }

    public void setHasAudio(Boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public Boolean getJoin() {
        // Null is reported as false; getOverDue, getRead and getWithdrawn below apply the same
        // rule to their fields.
        return join == null ? false : join;
    }

    public void setJoin(Boolean join) {
        this.join = join;
    }

    public Boolean getOverDue() {
        return overDue == null ? false : overDue;
    }

    public void setOverDue(Boolean overDue) {
        this.overDue = overDue;
    }

    public Boolean getRead() {
        // Unlike getReadStatus further down, which returns the raw field, this maps an unset read
        // flag to false.
        return read == null ? false : read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public Boolean getWithdrawn() {
        return withdrawn == null ? false : withdrawn;
    }

    public void setWithdrawn(Boolean withdrawn) {
        this.withdrawn = withdrawn;
    }
    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    @Override
    public long getOverDueTime() {
        return 0;
    }

    @Override
    public Boolean getHasFile() {
        return false;
    }

    @Override
    public String getMainId() {
        return null;
    }

    @Override
    public TaskItemStatus getCompleteStatus() {
        return null;
    }

    /**
     * Content maps to noticeText, and the snapshot below maps to descImg.
     */
    @Override
    public String getContent() {
        return noticeText;
    }

    @Override
    public String getSnapshot() {
        return descImg;
    }

    /**
     * The receiver name is filled from senderName, the only person name the notice holds.
     */
    @Override
    public String getReceiverName() {
        return senderName;
    }

    /**
     * Returns the raw read field, which may be null, whereas getRead maps null to false.
     */
    @Override
    public Boolean getReadStatus() {
        return read;
    }

    /**
     * Arguments are reversed to sort newest first: with this at 200 and another at 100,
     * Long.compare(100, 200) is -1, so this comes first. Equal times compare as 0 whatever the
     * other fields hold.
     */
    @Override
    public int compareTo(TeacherSchoolAnnouncement another) {
        return Long.compare(another.getPublishTime(), getPublishTime());
    }
}
