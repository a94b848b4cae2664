/*
 * Holds one grade's read status for a notice: its id, name and head count, plus a per-class
 * breakdown stored as TeacherReceiver entries in classNoticeDtos. gradeCount is stored as received
 * and is not computed from the class lists.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;
import java.util.List;

/**
 * 一个年级的学生阅读情况，按班级分组。
 */
public class StudentReceiver implements Serializable {

    /**
     * 年级id
     */
    private String gradeId;
    /**
     * 年级名称
     */
    private String gradeName;
    /**
     * 年级人数
     */
    private int gradeCount;
    /**
     * 各班级的阅读情况
     */
    private List<TeacherReceiver> classNoticeDtos;

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public int getGradeCount() {
        return gradeCount;
    }

    public void setGradeCount(int gradeCount) {
        this.gradeCount = gradeCount;
    }

    /**
     * Returns the list field itself, which is null until set. Each entry carries that class's read
     * and unread receivers.
     */
    public List<TeacherReceiver> getClassNoticeDtos() {
        return classNoticeDtos;
    }

    public void setClassNoticeDtos(List<TeacherReceiver> classNoticeDtos) {
        this.classNoticeDtos = classNoticeDtos;
    }
}
