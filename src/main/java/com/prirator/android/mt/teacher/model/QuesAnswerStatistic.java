/*
 * Pairs a notice id with the list of per-question answer results for that notice; both fields are
 * null until set, and the getter returns the stored list itself.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;
import java.util.List;

public class QuesAnswerStatistic implements Serializable {
    /**
     * 问题回答结果列表
     */
    private List<QuestionAnswer> answerStatisticsList;
    /**
     * 通知ID
     */
    private String noticeId;

    public List<QuestionAnswer> getAnswerStatisticsList() {
        return answerStatisticsList;
    }

    public void setAnswerStatisticsList(List<QuestionAnswer> answerStatisticsList) {
        this.answerStatisticsList = answerStatisticsList;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }
}
