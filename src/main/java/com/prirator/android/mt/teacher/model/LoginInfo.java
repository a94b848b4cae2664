/*
 * Pairs a user id with a login name for one previously used account. Both strings are null until
 * set.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

/**
 * 登录过的账号，保存在 SharedPreferences 供登录页选择。
 */
public class LoginInfo implements Serializable {

    /**
     * 用户id
     */
    private String userId;
    /**
     * 登录名
     */
    private String userName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
