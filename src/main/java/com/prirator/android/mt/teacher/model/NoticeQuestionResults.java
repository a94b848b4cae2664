/*
 * Carries one question's answers keyed by questionId, for use as an element of the submit request.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;
import java.util.List;

/**
 * 一道题的作答：题目 id 和所选/所填的答案。
 */
public class NoticeQuestionResults implements Serializable {

    /**
     * 题目id
     */
    private String questionId;
    /**
     * 答案
     */
    private List<QuestionResult> answers;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public List<QuestionResult> getAnswers() {
        return answers;
    }

    public void setAnswers(List<QuestionResult> answers) {
        this.answers = answers;
    }
}
