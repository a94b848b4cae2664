/*
 * Holds the detail of a notice or school announcement, covering plain notices and questionnaires
 * in one bean. It keeps text fields, times as longs, voice and image file ids, questionnaire
 * questions, state flags and the receivers. Every field is read and written through a getter and
 * setter with no checks or derived values.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;
import java.util.List;

/**
 * 通知/校内公告详情（app.url.notice.overview、/announcement/schoolOrteacher/receive/{recId}）。
 * 也以 JSON 缓存在 SCHOOL_NOTICES 中。noticeType 取 NoticeType 的 code。
 */
public class NoticeInfo implements Serializable {

    /**
     * 接收记录id
     */
    private String recId;
    /**
     * 通知id
     */
    private String noticeId;
    /**
     * 标题
     */
    private String title;
    /**
     * 发送人
     */
    private String senderName;
    /**
     * 发送时间
     */
    private long publishTime;
    /**
     * 截止时间（问卷）
     */
    private long endTime;
    /**
     * 通知类型：1 普通，2 问卷，9 点对点
     */
    private Integer noticeType;
    /**
     * 富文本内容
     */
    private String noticeHtml;
    /**
     * 语音文件id
     */
    private String mediaFileId;
    /**
     * 语音时长，单位秒
     */
    private int second;
    /**
     * 图片文件id
     */
    private List<String> fileIds;
    /**
     * 问卷题目
     */
    private List<NoticeQuestion> questions;
    /**
     * 问卷是否已过截止时间
     */
    private boolean overDue;
    /**
     * 接收者是否为报名分组
     */
    private boolean signUp;
    /**
     * 当前用户是否已提交问卷
     */
    private boolean join;
    /**
     * 接收者
     */
    private NoticeReceivers user;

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

    /**
     * A long that defaults to 0 when absent; its unit is whatever the source sends, and nothing
     * here converts it.
     */
    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    /**
     * Only stored here; overDue is a separate flag and is not computed from it.
     */
    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * A boxed Integer, so it may be null. Unboxing it, for example in a switch or an int
     * comparison, throws NullPointerException when it is null.
     */
    public Integer getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(Integer noticeType) {
        this.noticeType = noticeType;
    }

    public String getNoticeHtml() {
        return noticeHtml;
    }

    public void setNoticeHtml(String noticeHtml) {
        this.noticeHtml = noticeHtml;
    }

    public String getMediaFileId() {
        return mediaFileId;
    }

    public void setMediaFileId(String mediaFileId) {
        this.mediaFileId = mediaFileId;
    }

    /**
     * Defaults to 0 when never set; nothing here ties it to mediaFileId.
     */
    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    /**
     * Returns the stored list itself, which is null when no ids were set; iterating a null list
     * throws.
     */
    public List<String> getFileIds() {
        return fileIds;
    }

    public void setFileIds(List<String> fileIds) {
        this.fileIds = fileIds;
    }

    /**
     * Like fileIds, this returns the live list, or null when it is unset.
     */
    public List<NoticeQuestion> getQuestions() {
        return questions;
    }

    public void setQuestions(List<NoticeQuestion> questions) {
        this.questions = questions;
    }

    /**
     * Returned as stored; nothing here compares endTime with the current time.
     */
    public boolean isOverDue() {
        return overDue;
    }

    public void setOverDue(boolean overDue) {
        this.overDue = overDue;
    }

    public boolean isSignUp() {
        return signUp;
    }

    public void setSignUp(boolean signUp) {
        this.signUp = signUp;
    }

    /**
     * A primitive flag, so an absent value reads as false, meaning not yet submitted.
     */
    public boolean isJoin() {
        return join;
    }

    public void setJoin(boolean join) {
        this.join = join;
    }

    /**
     * Returns the receivers object as stored, which is null until setUser runs.
     */
    public NoticeReceivers getUser() {
        return user;
    }

    public void setUser(NoticeReceivers user) {
        this.user = user;
    }
}
