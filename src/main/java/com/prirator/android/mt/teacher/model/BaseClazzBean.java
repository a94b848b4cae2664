/*
 * Base bean holding a class id and name. The fields are protected so subclasses can read them
 * directly.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

/**
 * 班级基类：班级 id 与班级名称，Clazz、NoticeClass、EvaluationClazz 继承它。
 */
public class BaseClazzBean implements Serializable {

    /**
     * 班级id
     */
    protected String classId;

    /**
     * 班级名称
     */
    protected String className;

    /**
     * Leaves both fields null; the setters fill them afterwards.
     */
    public BaseClazzBean() {
    }

    /**
     * Takes the id first and the name second. Both are Strings, so swapped arguments compile
     * without any error.
     */
    public BaseClazzBean(String classId, String className) {
        this.classId = classId;
        this.className = className;
    }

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
}
