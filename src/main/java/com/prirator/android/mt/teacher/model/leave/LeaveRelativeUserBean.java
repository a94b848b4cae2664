/*
 * Serializable value naming one related user for a leave submission, a numeric type and a user id,
 * filled either by the two-argument constructor or by the no-argument constructor followed by the
 * setters.
 */
package com.prirator.android.mt.teacher.model.leave;

import java.io.Serializable;

/**
 * 提交教师请假时的一位关联人：类型（1 审批人，2 抄送人）和用户 id。
 */
public class LeaveRelativeUserBean implements Serializable {

    /**
     * 类型：1 审批人，2 抄送人
     */
    private int type;
    /**
     * 用户id
     */
    private String userId;

    /**
     * Leaves type at 0, which is neither documented value, and userId null until the setters run.
     */
    public LeaveRelativeUserBean() {
    }

    public LeaveRelativeUserBean(int type, String userId) {
        this.type = type;
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
