/*
 * Bundles everything about one sent notice or questionnaire into a single serializable object:
 * text and media ids, timing flags, recipients, per-group read status, answer statistics and
 * per-recipient peer content. Only the nested read-status holder is defined here, and the other
 * referenced types come from elsewhere in the package. Java serialization of this object writes
 * the whole graph, so each referenced type must also be Serializable or writeObject throws
 * NotSerializableException.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;
import java.util.List;

/**
 * 发出的通知/问卷概况：内容、接收者和阅读/回复情况，由 NoticeOverviewBiz 取得并缓存。
 */
public class NoticeOverview implements Serializable {

    /**
     * 通知id
     */
    private String noticeId;
    /**
     * 标题
     */
    private String title;
    /**
     * 通知类型：1 普通，2 问卷，9 点对点
     */
    private int noticeType;
    /**
     * 富文本内容
     */
    private String noticeHtml;
    /**
     * 语音文件id
     */
    private String mediaFileId;
    /**
     * 图片文件id
     */
    private String[] fileIds;
    /**
     * 发送时间
     */
    private long publishTime;
    /**
     * 截止时间（问卷）
     */
    private long endTime;
    /**
     * 是否已过截止时间
     */
    private boolean overDue;
    /**
     * 接收者是否为报名分组
     */
    private boolean signUp;
    /**
     * 接收者
     */
    private NoticeReceivers user;
    /**
     * 按年级班级和老师分组的阅读情况
     */
    private NoticeReceiveDto noticeReceiveDto;
    /**
     * 问卷答题统计
     */
    private QuesAnswerStatistic noticeAnStatDto;
    /**
     * 点对点通知中每个接收者的个人内容
     */
    private List<NoticePeer> noticePeerList;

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

    /**
     * Kept as an int, while the send request carries noticeType as a String, so values compared
     * across the two need conversion.
     */
    public int getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(int noticeType) {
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
     * Returns the stored array itself, not a copy, so writes into it change this object.
     */
    public String[] getFileIds() {
        return fileIds;
    }

    /**
     * Stores the caller's array reference, so later changes by the caller show through here.
     */
    public void setFileIds(String[] fileIds) {
        this.fileIds = fileIds;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Reflects only what was set or deserialized; it is never computed from endTime and the
     * current time.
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

    public NoticeReceivers getUser() {
        return user;
    }

    public void setUser(NoticeReceivers user) {
        this.user = user;
    }

    public NoticeReceiveDto getNoticeReceiveDto() {
        return noticeReceiveDto;
    }

    public void setNoticeReceiveDto(NoticeReceiveDto noticeReceiveDto) {
        this.noticeReceiveDto = noticeReceiveDto;
    }

    public QuesAnswerStatistic getNoticeAnStatDto() {
        return noticeAnStatDto;
    }

    public void setNoticeAnStatDto(QuesAnswerStatistic noticeAnStatDto) {
        this.noticeAnStatDto = noticeAnStatDto;
    }

    /**
     * May be null when the list was never set, so callers should check before iterating.
     */
    public List<NoticePeer> getNoticePeerList() {
        return noticePeerList;
    }

    public void setNoticePeerList(List<NoticePeer> noticePeerList) {
        this.noticePeerList = noticePeerList;
    }

    /**
     * 通知的阅读情况：学生按年级、班级分组，老师单独一组
     */
    public static class NoticeReceiveDto implements Serializable {

        /**
         * 各年级学生的阅读情况
         */
        private List<StudentReceiver> gradeClassStudents;

        /**
         * 老师的阅读情况
         */
        private TeacherReceiver teachers;

        /**
         * Null until set; an empty list and a missing list are distinct states.
         */
        public List<StudentReceiver> getGradeClassStudents() {
            return gradeClassStudents;
        }

        public void setGradeClassStudents(List<StudentReceiver> gradeClassStudents) {
            this.gradeClassStudents = gradeClassStudents;
        }

        public TeacherReceiver getTeachers() {
            return teachers;
        }

        public void setTeachers(TeacherReceiver teachers) {
            this.teachers = teachers;
        }
    }
}
