/*
 * Holds the read status of one class or teacher group: its id, name and head count, plus two
 * NoticeReceiverInfo lists for receivers who have and have not read. StudentReceiver nests a list
 * of these for each grade. classCount is stored as received, so it need not equal the sum of the
 * two list sizes.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;
import java.util.List;

/**
 * 一个班级（或老师组）的阅读情况：已读和未读的接收者。
 */
public class TeacherReceiver implements Serializable {

    /**
     * 班级id
     */
    private String classId;
    /**
     * 班级名称
     */
    private String className;
    /**
     * 人数
     */
    private int classCount;
    /**
     * 已读的接收者
     */
    private List<NoticeReceiverInfo> isReadUserList;
    /**
     * 未读的接收者
     */
    private List<NoticeReceiverInfo> notReadUserList;

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getClassCount() {
        return classCount;
    }

    public void setClassCount(int classCount) {
        this.classCount = classCount;
    }

    /**
     * Returns the list field itself. It is null until set, so callers must check it before
     * iterating.
     */
    public List<NoticeReceiverInfo> getIsReadUserList() {
        return isReadUserList;
    }

    public void setIsReadUserList(List<NoticeReceiverInfo> isReadUserList) {
        this.isReadUserList = isReadUserList;
    }

    public List<NoticeReceiverInfo> getNotReadUserList() {
        return notReadUserList;
    }

    public void setNotReadUserList(List<NoticeReceiverInfo> notReadUserList) {
        this.notReadUserList = notReadUserList;
    }
}
