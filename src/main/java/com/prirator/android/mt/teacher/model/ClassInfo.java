/*
 * Holds one class's read progress for a homework: its identity, a read rate, and the students
 * split into read and unread lists.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;
import java.util.List;

/**
 * 作业阅读进度中的一个班级：班级 id、名称、阅读率和已读/未读学生。
 */
public class ClassInfo implements Serializable {

    /**
     * 班级id
     */
    private String classId;
    /**
     * 班级名称
     */
    private String className;
    /**
     * 阅读率
     */
    private String rate;
    /**
     * 未读学生
     */
    private List<Student> noReads;
    /**
     * 已读学生
     */
    private List<Student> reads;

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

    /**
     * The rate is kept as a string exactly as received; no number is parsed or checked here.
     */
    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    /**
     * Returns the stored list itself, which is null until setNoReads runs. getReads behaves the
     * same way.
     */
    public List<Student> getNoReads() {
        return noReads;
    }

    public void setNoReads(List<Student> noReads) {
        this.noReads = noReads;
    }

    public List<Student> getReads() {
        return reads;
    }

    public void setReads(List<Student> reads) {
        this.reads = reads;
    }
}
