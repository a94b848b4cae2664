/*
 * Declares the callbacks a leave-detail screen implements so that detail logic can push results to
 * it. These cover success, failure or deleted outcomes of a detail fetch, status handling and
 * deletion results, progress and toasts, and dialogs. There is also one setter per shown field,
 * such as title, time range, reason, approvers, copied users, photos and leave type.
 */
package com.prirator.android.mt.teacher.biz.teacherleave;

import com.prirator.android.mt.teacher.model.leave.LeaveSelectUserBean;

import java.util.List;

public interface ITeacherLeaveDetailView {
    void onGetLeaveDetailSuccess();

    void onGetLeaveDetailFail();

    void onGetLeaveDetailButDeleted();

    void onDealLeaveStatusSuccess();

    void onShowEmptyBg();

    void onDeleteLeaveSuccess(String leaveId);

    void showLeaveStatusUpdatedDialog(int status);

    void showTurning(int resId);

    void hideTurning();

    void showToolBar(int status, int from);

    void showErrorToast(int resId);

    void showErrorToast(String msg);

    void showOkToast(int resId);

    void showDeleteFailInApprovalDialog(int resId);

    void showApproversModifyDialog(int leaveStatus);

    void showLeaveStatusImage(int resId);

    void showLeaveTitle(String title);

    void showLeaveFromEndTime(String time);

    void showLeaveReason(String reason);

    void showLeaveTimeLength(String time);

    void showApprover(String approver);

    void showCCers(String ccer);

    void showLeaveAddTime(String time);

    void showApproversAndCCersList(List<LeaveSelectUserBean> users);

    void showPics(List<String> photos);

    void showLeaveType(String type);
}
