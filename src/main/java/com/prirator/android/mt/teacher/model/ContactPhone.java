/*
 * Pairs a user id with that user's mobile number. Both are plain strings, null until set, with no
 * format check.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

/**
 * 好友的手机号，来自好友手机号接口（app.url.friends）。
 */
public class ContactPhone implements Serializable {

    /**
     * 用户id
     */
    private String userId;
    /**
     * 手机号
     */
    private String mobile;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
