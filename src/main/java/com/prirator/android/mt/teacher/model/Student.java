/*
 * Describes one student who receives a homework: when the parent looked, whether a reminder was
 * sent, whether there is a parent, and whether the reply was submitted, commented or marked
 * excellent. lookTime is a boxed Long, so an absent time can stay null. The comment and excellent
 * flags use accessors without a get or is prefix, so @JSONField fixes their JSON keys.
 */
package com.prirator.android.mt.teacher.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 作业的一个接收学生：查看时间、提醒状态、家长情况，以及回复是否被点评/评优。
 * lookTime 为空或不晚于 1980-01-01 表示家长未查看。
 */
public class Student implements Serializable {

    /**
     * 学生id
     */
    private String userId;

    /**
     * 姓名
     */
    private String userRealName;

    /**
     * 家长查看时间
     */
    private Long lookTime;

    /**
     * 是否已提醒：0 未提醒，1 已提醒
     */
    private int remind;

    /**
     * 是否有家长
     */
    private boolean hasParent;

    /**
     * 是否已提交（回复）
     */
    private boolean join;

    /**
     * 回复是否已点评
     */
    private boolean iscomment;

    /**
     * 回复是否为优秀
     */
    private boolean isexcellent;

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
     * May return null. Unboxing it straight into a long would throw NullPointerException.
     */
    public Long getLookTime() {
        return lookTime;
    }

    public void setLookTime(Long lookTime) {
        this.lookTime = lookTime;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    /**
     * The boolean getters here use the get prefix rather than is, so bean-based tools still see
     * properties named hasParent and join.
     */
    public boolean getHasParent() {
        return hasParent;
    }

    public void setHasParent(boolean hasParent) {
        this.hasParent = hasParent;
    }

    public boolean getJoin() {
        return join;
    }

    public void setJoin(boolean join) {
        this.join = join;
    }

    /**
     * Named like WorkReplyInfo.iscomment(); the JSON key is "iscomment".
     */
    @JSONField(name = "iscomment")
    public boolean iscomment() {
        return iscomment;
    }

    /**
     * The setter keeps the standard set prefix, so the iscomment key maps onto it when JSON is
     * read.
     */
    public void setIscomment(boolean iscomment) {
        this.iscomment = iscomment;
    }

    /**
     * Named like WorkReplyInfo.isexcellent(); the JSON key is "isexcellent".
     */
    @JSONField(name = "isexcellent")
    public boolean isexcellent() {
        return isexcellent;
    }

    public void setIsexcellent(boolean isexcellent) {
        this.isexcellent = isexcellent;
    }
}
