/*
 * Stores a questionnaire draft as the question list plus one opaque JSON string. The JSON string
 * is kept verbatim here and never parsed.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;
import java.util.List;

/**
 * 问卷题目草稿：题目列表和附件（ReplyFile）映射的 JSON。
 */
public class NoticeQuestionDraft implements Serializable {

    /**
     * 题目
     */
    private List<NoticeQuestion> questions;
    /**
     * 选项附件的 JSON
     */
    private String attachmentJson;

    public List<NoticeQuestion> getQuestions() {
        return questions;
    }

    public void setQuestions(List<NoticeQuestion> questions) {
        this.questions = questions;
    }

    /**
     * Returned exactly as stored; null when no attachment JSON was saved.
     */
    public String getAttachmentJson() {
        return attachmentJson;
    }

    public void setAttachmentJson(String attachmentJson) {
        this.attachmentJson = attachmentJson;
    }
}
