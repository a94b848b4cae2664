/*
 * Records one user's free-text answer to an "other" option together with the user's id and name,
 * all as unvalidated strings.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

/**
 * 选择"其他"并填写内容的用户。
 */
public class OtherReplyUser implements Serializable {

    /**
     * 用户id
     */
    private String userId;
    /**
     * 姓名
     */
    private String userRealName;
    /**
     * 填写的内容
     */
    private String answerContent;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserRealName() {
        return userRealName;
    }

    public void setUserRealName(String userRealName) {
        this.userRealName = userRealName;
    }

    public String getAnswerContent() {
        return answerContent;
    }

    public void setAnswerContent(String answerContent) {
        this.answerContent = answerContent;
    }
}
