/*
 * Wraps a single subject name. The no-argument constructor leaves it null, and the other
 * constructor sets it at once.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

/**
 * 作业科目。
 */
public class Subject implements Serializable {

    /**
     * 科目名称
     */
    private String subject;

    public Subject() {
    }

    public Subject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
