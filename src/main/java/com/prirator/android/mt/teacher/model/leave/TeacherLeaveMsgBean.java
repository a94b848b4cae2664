/*
 * Holds one leave request as an entry in a message list, the element type of LeaveInfoBean's
 * messages. Unlike LeaveInfoDetailBean, it carries only the leave type's name and has no
 * attachments or user lists. It adds a read flag and a workflow status for the related user. All
 * fields are stored and returned without checks.
 */
package com.prirator.android.mt.teacher.model.leave;

import java.io.Serializable;

/**
 * 老师请假消息
 * 
 */
public class TeacherLeaveMsgBean implements Serializable {

    /**
     * 添加时间
     */
    private long addTime;

    /**
     * 结束时间
     */
    private long endDate;

    /**
     * 开始时间
     */
    private long fromDate;

    /**
     * id
     */
    private String id;

    /**
     * 请假类型
     */
    private String leaveTypeName;

    /**
     * 原因
     */
    private String reason;

    /**
     * 状态
     */
    private int status;

    /**
     * 时长
     */
    private double leaveTime;

    /**
     * 申请人
     */
    private String applyUserName;

    /**
     * 关联人是否已读
     */
    private int isRead;

    /**
     * 关联人的流程状态
     */
    private int workflowUserStatus;

    public TeacherLeaveMsgBean() {

    }

    /**
     * Three longs come first, in the order addTime, endDate, fromDate, with endDate before
     * fromDate. Swapping them still compiles and silently exchanges the dates.
     */
    public TeacherLeaveMsgBean(long addTime, long endDate, long fromDate, String id, String leaveTypeName, String reason, int status,
            double leaveTime, String applyUserName, int isRead, int workflowUserStatus) {
        this.addTime = addTime;
        this.endDate = endDate;
        this.fromDate = fromDate;
        this.id = id;
        this.leaveTypeName = leaveTypeName;
        this.reason = reason;
        this.status = status;
        this.leaveTime = leaveTime;
        this.applyUserName = applyUserName;
        this.isRead = isRead;
        this.workflowUserStatus = workflowUserStatus;
    }

    /**
     * Accessors pass values straight through. The only defaults are Java's zero, false and null
     * from the no-argument constructor.
     */
    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public long getFromDate() {
        return fromDate;
    }

    public void setFromDate(long fromDate) {
        this.fromDate = fromDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLeaveTypeName() {
        return leaveTypeName;
    }

    public void setLeaveTypeName(String leaveTypeName) {
        this.leaveTypeName = leaveTypeName;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * status and workflowUserStatus are separate bare ints, and this class defines no values for
     * either.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getLeaveTime() {
        return leaveTime;
    }

    public void setLeaveTime(double leaveTime) {
        this.leaveTime = leaveTime;
    }

    public String getApplyUserName() {
        return applyUserName;
    }

    public void setApplyUserName(String applyUserName) {
        this.applyUserName = applyUserName;
    }

    /**
     * isRead is an int rather than a boolean, so code that reads it compares numbers. This class
     * gives no meaning to particular values.
     */
    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getWorkflowUserStatus() {
        return workflowUserStatus;
    }

    public void setWorkflowUserStatus(int workflowUserStatus) {
        this.workflowUserStatus = workflowUserStatus;
    }
}
