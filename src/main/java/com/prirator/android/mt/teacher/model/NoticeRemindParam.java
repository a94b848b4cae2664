/*
 * Builds the remind request: one notice id plus three separate id lists, split by recipient kind.
 * Its JSON keys come from the getter names.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;
import java.util.List;

/**
 * 提醒未读者的请求体（app.url.notice.remind 的 json 参数）。
 */
public class NoticeRemindParam implements Serializable {

    /**
     * 通知id
     */
    private String noticeId;
    /**
     * 学生id
     */
    private List<String> studentIds;
    /**
     * 老师id
     */
    private List<String> teacherids;
    /**
     * 报名分组中的用户id
     */
    private List<String> signUserId;

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public List<String> getStudentIds() {
        return studentIds;
    }

    public void setStudentIds(List<String> studentIds) {
        this.studentIds = studentIds;
    }

    /**
     * The getter name yields the JSON key teacherids with lowercase i, unlike studentIds, so
     * renaming it changes what the server receives.
     */
    public List<String> getTeacherids() {
        return teacherids;
    }

    public void setTeacherids(List<String> teacherids) {
        this.teacherids = teacherids;
    }

    /**
     * Holds a list despite the singular name; the key sent is signUserId.
     */
    public List<String> getSignUserId() {
        return signUserId;
    }

    public void setSignUserId(List<String> signUserId) {
        this.signUserId = signUserId;
    }
}
