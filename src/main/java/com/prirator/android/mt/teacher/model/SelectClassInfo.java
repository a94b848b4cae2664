/*
 * Groups the respondents who picked one questionnaire option under a grade and class name, with
 * the users kept as a list of SelectReplyUser.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;
import java.util.List;

/**
 * 问卷某选项的作答者，按班级分组（gradeId 为 -1 表示非年级分组）。
 */
public class SelectClassInfo implements Serializable {

    /**
     * 年级id，-1 表示非年级分组
     */
    private String gradeId;
    /**
     * 年级名称
     */
    private String gradeName;
    /**
     * 班级名称
     */
    private String className;
    /**
     * 作答的用户
     */
    private List<SelectReplyUser> users;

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

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Returns the stored list itself, so changes made by the caller change this object. It is null
     * until setUsers runs.
     */
    public List<SelectReplyUser> getUsers() {
        return users;
    }

    public void setUsers(List<SelectReplyUser> users) {
        this.users = users;
    }
}
