/*
 * Holds one member of a sign-up group, with the submit and remind flags kept as ints and the
 * display flag kept as a boolean.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

/**
 * 报名分组中的一个用户。join：1 已提交，0 未提交。
 */
public class SignUpUser implements Serializable {

    /**
     * 用户id
     */
    private String userId;
    /**
     * 姓名
     */
    private String userRealName;
    /**
     * 是否已提交：1 已提交，0 未提交
     */
    private int join;
    /**
     * 是否已提醒：1 已提醒，0 未提醒
     */
    private int remind;
    /**
     * 是否显示
     */
    private boolean display;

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

    /**
     * join is an int flag here, 1 or 0. In Student, join is a boolean, so the two types are not
     * interchangeable.
     */
    public int getJoin() {
        return join;
    }

    public void setJoin(int join) {
        this.join = join;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    /**
     * display defaults to false until setDisplay is called.
     */
    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }
}
