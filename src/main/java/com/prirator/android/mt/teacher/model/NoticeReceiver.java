/*
 * Holds only a user id and a display name for one notice recipient, with no status fields.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

/**
 * 通知的一个接收用户。
 */
public class NoticeReceiver implements Serializable {

    /**
     * 用户id
     */
    private String userId;
    /**
     * 姓名
     */
    private String userRealName;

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
}
