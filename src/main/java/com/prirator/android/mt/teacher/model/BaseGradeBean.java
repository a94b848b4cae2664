/*
 * Base bean for a grade with an id, a grade name and an education level name. All three are
 * protected for subclasses and null until set.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

/**
 * 年级基类：年级 id、年级名称和学段名称，NoticeGradeClass、EvaluationGrade 继承它。
 */
public class BaseGradeBean implements Serializable {

    /**
     * 年级Id
     */
    protected String gradeId;

    /**
     * 年级名称，六年级，高一，高二
     */
    protected String gradeName;

    /**
     * 年级级别名称，初中，高中
     */
    protected String eduLevelName;

    /**
     * Creates an empty grade in which every field stays null.
     */
    public BaseGradeBean() {
    }

    /**
     * The argument order is id, grade name, level name. All three are Strings, so a swap compiles
     * and only shows up in the displayed text.
     */
    public BaseGradeBean(String gradeId, String gradeName, String eduLevelName) {
        this.gradeId = gradeId;
        this.gradeName = gradeName;
        this.eduLevelName = eduLevelName;
    }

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

    public String getEduLevelName() {
        return eduLevelName;
    }

    public void setEduLevelName(String eduLevelName) {
        this.eduLevelName = eduLevelName;
    }
}
