/*
 * Serializable result of a class moral evaluation: the class id and the score. The score is held
 * as a String, so any arithmetic on it needs parsing by the caller first.
 */
package com.prirator.android.mt.teacher.model.moralevaluation;

import java.io.Serializable;

/**
 * 提交班级德育评价（/services/moral/score）的结果。
 */
public class ClazzEvaluateResultBean implements Serializable {

    /**
     * 班级id
     */
    private String clazzId;
    /**
     * 本次评价得分
     */
    private String score;

    public String getClazzId() {
        return clazzId;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
