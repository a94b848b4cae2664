/*
 * Holds the first-step questionnaire draft fields as plain serializable values with no validation.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

/**
 * 新建问卷第一步的草稿：截止时间、标题和说明。
 */
public class QuesFirstDraft implements Serializable {

    /**
     * 截止时间
     */
    private long cutOffTime;
    /**
     * 标题
     */
    private String quesTitle;
    /**
     * 说明
     */
    private String quesContent;

    /**
     * Defaults to 0 when unset; no check keeps it in the future.
     */
    public long getCutOffTime() {
        return cutOffTime;
    }

    public void setCutOffTime(long cutOffTime) {
        this.cutOffTime = cutOffTime;
    }

    public String getQuesTitle() {
        return quesTitle;
    }

    public void setQuesTitle(String quesTitle) {
        this.quesTitle = quesTitle;
    }

    public String getQuesContent() {
        return quesContent;
    }

    public void setQuesContent(String quesContent) {
        this.quesContent = quesContent;
    }
}
