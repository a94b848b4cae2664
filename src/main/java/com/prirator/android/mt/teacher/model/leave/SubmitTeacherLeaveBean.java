/*
 * Collects the values submitted for a teacher leave. Plain fields are filled through the setters
 * or the constructor. processAndAddFiles turns ResourceFile objects into the ffsIds list, and the
 * two-list setSelectUsers turns approver and copy lists into one LeaveRelativeUserBean list. Each
 * of these two methods first empties its target list, so calling it again replaces earlier results
 * instead of adding to them.
 */
package com.prirator.android.mt.teacher.model.leave;

import com.prirator.android.mt.teacher.model.ResourceFile;
import com.prirator.android.mt.teacher.util.GeneralUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 提交老师考勤请假Bean
 * 
 */
public class SubmitTeacherLeaveBean implements Serializable {

    /**
     * 请假或销假截止日期
     */
    private long         endDate;

    /**
     * 附件的id
     */
    private List<String> ffsIds;

    /**
     * 此次请假的起始日期(请假开始或销假开始)
     */
    private long         fromDate;

    /**
     * 请假时长
     */
    private double       leaveTime;

    /**
     * 请假单id
     */
    private String       id;

    /**
     * 请假或销假理由
     */
    private String       reason;

    /**
     * 请假类型
     */
    private String       selectLeaveTypeId;

    /**
     * 选择的关联人List
     */
    private List<LeaveRelativeUserBean> selectUsers;

    public SubmitTeacherLeaveBean() {

    }

    /**
     * Both lists are stored by reference, so a later processAndAddFiles or two-list setSelectUsers
     * call clears and refills these same list objects.
     */
    public SubmitTeacherLeaveBean(long endDate, List<String> ffsIds, long fromDate, double leaveTime, String id, String reason,
            String selectLeaveTypeId, List<LeaveRelativeUserBean> selectUsers) {
        this.endDate = endDate;
        this.ffsIds = ffsIds;
        this.fromDate = fromDate;
        this.leaveTime = leaveTime;
        this.id = id;
        this.reason = reason;
        this.selectLeaveTypeId = selectLeaveTypeId;
        this.selectUsers = selectUsers;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public List<String> getFfsIds() {
        return ffsIds;
    }

    public void setFfsIds(List<String> ffsIds) {
        this.ffsIds = ffsIds;
    }

    public long getFromDate() {
        return fromDate;
    }

    public void setFromDate(long fromDate) {
        this.fromDate = fromDate;
    }

    public double getLeaveTime() {
        return leaveTime;
    }

    public void setLeaveTime(double leaveTime) {
        this.leaveTime = leaveTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getSelectLeaveTypeId() {
        return selectLeaveTypeId;
    }

    public void setSelectLeaveTypeId(String selectLeaveTypeId) {
        this.selectLeaveTypeId = selectLeaveTypeId;
    }

    public List<LeaveRelativeUserBean> getSelectUsers() {
        return selectUsers;
    }

    public void setSelectUsers(List<LeaveRelativeUserBean> selectUsers) {
        this.selectUsers = selectUsers;
    }

    /**
     * 构建附件数据
     * 
     * @param files
     */
    public void processAndAddFiles(List<ResourceFile> files) {
        // A missing list is created on first use. An existing list is cleared in place, which also
        // empties any list handed in through setFfsIds or the constructor.
        if (this.ffsIds == null) {
            this.ffsIds = new ArrayList<>();
        } else {
            this.ffsIds.clear();
        }

        // When the GeneralUtils check reports no files, ffsIds is left empty rather than null, so
        // the field is never null after this call.
        if (!GeneralUtils.isNullOrZeroSize(files)) {
            // Collections.sort reorders the caller's list in place by ResourceFile's natural
            // ordering, and ffsIds follows that order: files sorted as A, B, C give the ids of A,
            // B, C in that order.
            Collections.sort(files);

            for (ResourceFile file : files) {
                this.ffsIds.add(file.getFileId());
            }
        }
    }

    /**
     * 构建关联人数据
     * 
     * @param approverList 审批人列表
     * @param ccerList 抄送人列表
     */
    public void setSelectUsers(List<LeaveSelectUserBean> approverList, List<LeaveSelectUserBean> ccerList) {
        // The target is reset the same way as in processAndAddFiles, so repeated calls replace
        // entries rather than pile them up.
        if (this.selectUsers == null) {
            this.selectUsers = new ArrayList<>();
        } else {
            this.selectUsers.clear();
        }

        if (GeneralUtils.isNotNullOrZeroSize(approverList)) {
            for (LeaveSelectUserBean approverBean : approverList) {
                // Approvers are added first with the value 1, then copy recipients with 2. For
                // approvers a and b and copy recipient c, the result is (1,a), (1,b), (2,c).
                this.selectUsers.add(new LeaveRelativeUserBean(1, approverBean.getUserId()));
            }
        }

        if (GeneralUtils.isNotNullOrZeroSize(ccerList)) {
            for (LeaveSelectUserBean cceBean : ccerList) {
                this.selectUsers.add(new LeaveRelativeUserBean(2, cceBean.getUserId()));
            }
        }
    }

}
