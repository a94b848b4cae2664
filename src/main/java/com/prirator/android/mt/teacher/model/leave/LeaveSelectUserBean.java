/*
 * Serializable holder for one approver or copied user of a teacher leave: id, name, numeric type,
 * approval status and the id of a user it was handed to. It has only accessors and no logic, so
 * every value is exactly what a caller or deserializer set.
 */
package com.prirator.android.mt.teacher.model.leave;

import java.io.Serializable;

/**
 * 教师请假的一位审批人或抄送人。type：1 审批人，2 抄送人，3 转交人；
 * workflowUserStatus 为该审批人的审批状态；transferUserId 非空表示已转交他人。
 */
public class LeaveSelectUserBean implements Serializable {

    /**
     * 用户id
     */
    private String userId;
    /**
     * 姓名
     */
    private String userName;
    /**
     * 类型：1 审批人，2 抄送人，3 转交人
     */
    private int type;
    /**
     * 审批状态
     */
    private int workflowUserStatus;
    /**
     * 转交给的用户id
     */
    private String transferUserId;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWorkflowUserStatus() {
        return workflowUserStatus;
    }

    /**
     * Stays 0 when never set, since the class assigns no default of its own.
     */
    public void setWorkflowUserStatus(int workflowUserStatus) {
        this.workflowUserStatus = workflowUserStatus;
    }

    /**
     * Null until set; the class never checks it, so deciding whether a user was handed over rests
     * with the caller.
     */
    public String getTransferUserId() {
        return transferUserId;
    }

    public void setTransferUserId(String transferUserId) {
        this.transferUserId = transferUserId;
    }
}
