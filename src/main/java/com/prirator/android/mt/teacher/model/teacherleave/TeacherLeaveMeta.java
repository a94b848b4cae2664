/*
 * Serializable meta of a teacher leave push: the leave record id, the recipient role and a
 * reminder text. The role is a plain String rather than an enum, so values other than the two
 * documented ones pass through unchecked, and each field is null until set.
 */
package com.prirator.android.mt.teacher.model.teacherleave;

import java.io.Serializable;

/**
 * 教师请假审批/抄送的系统推送内容（meta）。type 为接收者身份："approval" 审批人，"cc" 抄送人。
 */
public class TeacherLeaveMeta implements Serializable {

    /**
     * 请假记录id
     */
    private String leaveTeacherRecordId;
    /**
     * 接收者身份：approval 审批，cc 抄送
     */
    private String type;
    /**
     * 提醒内容
     */
    private String content;

    public String getLeaveTeacherRecordId() {
        return leaveTeacherRecordId;
    }

    public void setLeaveTeacherRecordId(String leaveTeacherRecordId) {
        this.leaveTeacherRecordId = leaveTeacherRecordId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
