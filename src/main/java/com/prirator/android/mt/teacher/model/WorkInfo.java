/*
 * Holds a homework being submitted as three strings: its id, its subject and its content. It has
 * only accessors and no validation, so any of the three may be null.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

/**
 * 正在提交的作业内容，暂存在 IMModel 中。
 */
public class WorkInfo implements Serializable {

    /**
     * 作业id
     */
    private String homeworkId;
    /**
     * 科目
     */
    private String subject;
    /**
     * 内容
     */
    private String content;

    public String getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
