/*
 * Groups all per-question answers under one receive-record id to form a single questionnaire
 * submission.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;
import java.util.List;

/**
 * 提交问卷答案的请求体（announcement/schoolOrteacher/receive/reply 的 json 参数）。
 */
public class NoticeQuestionSubmit implements Serializable {

    /**
     * 接收记录id
     */
    private String recId;
    /**
     * 各题作答
     */
    private List<NoticeQuestionResults> noticeQuestions;

    public String getRecId() {
        return recId;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    /**
     * Each element pairs a questionId with its answers, and no check against duplicate ids is
     * made.
     */
    public List<NoticeQuestionResults> getNoticeQuestions() {
        return noticeQuestions;
    }

    public void setNoticeQuestions(List<NoticeQuestionResults> noticeQuestions) {
        this.noticeQuestions = noticeQuestions;
    }
}
