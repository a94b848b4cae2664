/*
 * Carries the full record of one teacher leave request: applicant, dates, attachment ids,
 * duration, reason, the available leave types with the chosen type id and name, the related and
 * approval user lists, and a status code. Every member is a plain field with a getter and setter,
 * and no value is derived from another or validated. Compared with SubmitTeacherLeaveBean, it
 * keeps the people as two LeaveSelectUserBean lists, where the submit bean holds them in one
 * LeaveRelativeUserBean list.
 */
package com.prirator.android.mt.teacher.model.leave;

import java.io.Serializable;
import java.util.List;

/**
 * 老师请假info
 * 
 */
public class LeaveInfoDetailBean implements Serializable {

    /**
     * 申请人姓名
     */
    private String            applyUserName;

    /**
     * 删除标志
     */
    private int               deleteFlag;

    /**
     * 结束时间
     */
    private long              endDate;

    /**
     * 附件ids
     */
    private List<String>      ffsIds;

    /**
     * 添加时间
     */
    private long              addTime;

    /**
     * 开始时间
     */
    private long              fromDate;

    /**
     * id
     */
    private String            id;

    /**
     * 请假时长
     */
    private double            leaveTime;

    /**
     * 请假类型
     */
    private List<LeaveTypeBean> leaveTypes;

    /**
     * 请假或销假理由
     */
    private String            reason;

    /**
     * 选择的请假类型的Id
     */
    private String            selectLeaveTypeId;

    /**
     * 选择的请假类型的名字
     */
    private String            selectLeaveTypeName;

    /**
     * 关联人
     */
    private List<LeaveSelectUserBean> selectUsers;
    
    /**
     * 审批人
     */
    private List<LeaveSelectUserBean> approvalUsers;

    /**
     * 审核流程状态 +每一级的流程状态
     */
    private int               status;

    public LeaveInfoDetailBean() {

    }

    /**
     * Arguments are positional and several share a type. endDate comes before fromDate, and
     * addTime sits between ffsIds and fromDate. Passing two of these longs, or the two
     * LeaveSelectUserBean lists, in the wrong order still compiles and silently swaps the values.
     */
    public LeaveInfoDetailBean(String applyUserName, int deleteFlag, long endDate, List<String> ffsIds, long addTime, long fromDate,
            String id, double leaveTime, List<LeaveTypeBean> leaveTypes, String reason, String selectLeaveTypeId,
            String selectLeaveTypeName, List<LeaveSelectUserBean> selectUsers, List<LeaveSelectUserBean> approvalUsers,
            int status) {
        this.applyUserName = applyUserName;
        this.deleteFlag = deleteFlag;
        this.endDate = endDate;
        this.ffsIds = ffsIds;
        this.addTime = addTime;
        this.fromDate = fromDate;
        this.id = id;
        this.leaveTime = leaveTime;
        this.leaveTypes = leaveTypes;
        this.reason = reason;
        this.selectLeaveTypeId = selectLeaveTypeId;
        this.selectLeaveTypeName = selectLeaveTypeName;
        this.selectUsers = selectUsers;
        this.approvalUsers = approvalUsers;
        this.status = status;
    }

    public String getApplyUserName() {
        return applyUserName;
    }

    public void setApplyUserName(String applyUserName) {
        this.applyUserName = applyUserName;
    }

    /**
     * deleteFlag is an int, not a boolean, and this class gives no meaning to its values.
     */
    public int getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    /**
     * List getters return the stored list itself, not a copy, so a caller that adds or removes
     * entries changes this bean.
     */
    public List<String> getFfsIds() {
        return ffsIds;
    }

    public void setFfsIds(List<String> ffsIds) {
        this.ffsIds = ffsIds;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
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

    /**
     * leaveTime is a double, so fractional durations such as 0.5 are held as received.
     */
    public double getLeaveTime() {
        return leaveTime;
    }

    public void setLeaveTime(double leaveTime) {
        this.leaveTime = leaveTime;
    }

    public List<LeaveTypeBean> getLeaveTypes() {
        return leaveTypes;
    }

    public void setLeaveTypes(List<LeaveTypeBean> leaveTypes) {
        this.leaveTypes = leaveTypes;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * selectLeaveTypeId and selectLeaveTypeName are set independently of leaveTypes. Nothing here
     * checks that the id appears in that list or that the name matches it.
     */
    public String getSelectLeaveTypeId() {
        return selectLeaveTypeId;
    }

    public void setSelectLeaveTypeId(String selectLeaveTypeId) {
        this.selectLeaveTypeId = selectLeaveTypeId;
    }

    public String getSelectLeaveTypeName() {
        return selectLeaveTypeName;
    }

    public void setSelectLeaveTypeName(String selectLeaveTypeName) {
        this.selectLeaveTypeName = selectLeaveTypeName;
    }

    public List<LeaveSelectUserBean> getSelectUsers() {
        return selectUsers;
    }

    public void setSelectUsers(List<LeaveSelectUserBean> selectUsers) {
        this.selectUsers = selectUsers;
    }

    public List<LeaveSelectUserBean> getApprovalUsers() {
        return approvalUsers;
    }

    public void setApprovalUsers(List<LeaveSelectUserBean> approvalUsers) {
        this.approvalUsers = approvalUsers;
    }

    /**
     * status is kept as one int. Any split into an overall state and a per-step state is left to
     * the code that reads it.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
