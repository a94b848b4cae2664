/*
 * Backs the detail screen for one leave form: it fetches the form, turns its fields into calls on
 * ITeacherLeaveDetailView, and sends status changes or deletions back to the server. Every request
 * runs asynchronously through OkHttpManager, and each success or server code is routed to a view
 * callback. Each callback first checks that the view is still attached, so calling detachView
 * makes late responses do nothing. requestChangeLeaveStatus and requestDeleteChangeLeave call the
 * view before sending, so they must only be called while it is attached. getLeaveDetail keeps the
 * approval users it receives, and the screen can read them back later through getApprovalUsers.
 */
package com.prirator.android.mt.teacher.biz.teacherleave;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.chooseRec.bean.RecPersonEntity;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.model.leave.LeaveInfoDetailBean;
import com.prirator.android.mt.teacher.model.leave.LeaveSelectUserBean;
import com.prirator.android.mt.teacher.util.CacheUtil;
import com.prirator.android.mt.teacher.util.GeneralUtils;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.prirator.android.mt.teacher.util.TimeHelper;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TeacherLeaveDetailPresenter {
    private ITeacherLeaveDetailView mvpView;

    /**
     * Stored only for the screen through getRecPersons and setRecPersons; nothing else in this
     * class reads it.
     */
    private List<RecPersonEntity> mRecPersons = new ArrayList<>();

    /** 批复人user列表*/
    private List<LeaveSelectUserBean>approvalUsers=new ArrayList<>();

    public TeacherLeaveDetailPresenter(ITeacherLeaveDetailView mvpView) {
        this.mvpView = mvpView;
    }

    /**
     * Clearing the view makes every pending callback in this class return early instead of
     * updating a screen that has gone away.
     */
    public void detachView() {
        if (mvpView != null) {
            mvpView = null;
        }
    }

    /**
     * get teacher leave detail from net
     *
     * @param id leave id
     * @param leaveUserParam 搜索用户类型
     */
    public void getLeaveDetail(String id, String leaveUserParam) {
        // The three query parameters are the form id, the current token and a fixed islook value
        // of "true".
        OkHttpManager.Param leaveIdParam = new OkHttpManager.Param("id", id);
        OkHttpManager.Param tokenParam = new OkHttpManager.Param("token", MTApplication.getModel().getEduToken());
        OkHttpManager.Param isLookParam = new OkHttpManager.Param("islook", "true");
        // The URL depends on leaveUserParam, and the same value later picks how the title is
        // built.
        OkHttpManager.getInstance().requestAsyncGet(
                APPConfiguration.getTeacherSelfLeaveInfoByParam(leaveUserParam),
                new OkHttpManager.ITRequestResult<LeaveInfoDetailBean>() {
                    @Override public void onSuccessful(LeaveInfoDetailBean entity) {
                        if (mvpView == null || entity == null){
                            //null point check
                            return;
                        }
                        // The view is told the load succeeded before any field is filled in.
                        mvpView.onGetLeaveDetailSuccess();
                        // With the "my" list type, the title uses the localized word for "me"; any
                        // other type puts the applicant's name from the response into the title.
                        if (leaveUserParam.equals("my")) {
                            mvpView.showLeaveTitle(MTApplication.getContext().getString(R.string.user_leave, MTApplication.getContext().getString(R.string.me)));
                        } else {
                            mvpView.showLeaveTitle(MTApplication.getContext().getString(R.string.user_leave, entity.getApplyUserName()));
                        }
                        mvpView.showLeaveAddTime(TimeHelper.getFormateTimeTwo(entity.getAddTime()));
                        mvpView.showLeaveType(entity.getSelectLeaveTypeName());
                        // The date range is the formatted start date, the localized "to" string
                        // and the formatted end date joined with no extra spaces.
                        mvpView.showLeaveFromEndTime(TimeHelper.getFormateTimeThree(entity.getFromDate()) + MTApplication.getContext().getString(R.string.to) + TimeHelper.getFormateTimeThree(entity.getEndDate()));
                        mvpView.showLeaveTimeLength(TimeHelper.getDaysHoursMinutes(entity.getLeaveTime()));
                        mvpView.showLeaveReason(entity.getReason());
                        mvpView.showPics(entity.getFfsIds());

                        // The same selectUsers list is filtered twice: type 1 gives the approvers
                        // text and type 2 gives the CC text.
                        mvpView.showApprover(getApproversCCers(entity.getSelectUsers(), 1));
                        mvpView.showCCers(getApproversCCers(entity.getSelectUsers(), 2));

                        //set approval users
                        approvalUsers=entity.getApprovalUsers();
                        // entity.getApprovalUsers() may be null, in which case an empty list is
                        // shown.
                        mvpView.showApproversAndCCersList(getApproversTransfersList(entity.getApprovalUsers()));
                        // The toolbar needs both the form's status and the current user's own step
                        // in the workflow, which getSelfWorkFlowStatus provides.
                        mvpView.showToolBar(entity.getStatus(),getSelfWorkFlowStatus(entity.getApprovalUsers()));
                        mvpView.showLeaveStatusImage(entity.getStatus());
                    }

                    // Returns the workflow status of the first approval entry that has type 1, a
                    // userId equal to the cached user id and an empty transferUserId. So an
                    // approver who passed the form on to someone else does not match.
                    private int getSelfWorkFlowStatus(List<LeaveSelectUserBean> approvalUsers) {
                        if (GeneralUtils.isNotNullOrZeroSize(approvalUsers)){
                            String userId=CacheUtil.getUserId();
                            for (LeaveSelectUserBean selectUserBean : approvalUsers) {
                                if (selectUserBean.getType()==1
                                        && selectUserBean.getUserId().equals(userId)
                                        && GeneralUtils.isNullOrEmpty(selectUserBean.getTransferUserId())){
                                    return selectUserBean.getWorkflowUserStatus();
                                }
                            }
                        }

                        // Returned when the list is null or empty, or when no entry matches.
                        return 4;
                    }

                    @Override public void onFailure(Request request, IOException e) {
                        // A network IOException is mapped to code 1, which no case handles, so it
                        // ends in the general failure callback.
                        onFail(1);
                    }

                    @Override public void httpCodeError(int code) {
                        onFail(code);
                    }

                    @Override public void otherCodeWithValue(int code, String value) {
                        onFail(code);
                    }

                    // 40200 reports that the form was deleted. 40201 shows the empty background
                    // and the approver-change dialog. Every other code, including HTTP errors,
                    // reports a general load failure.
                    private void onFail(int code) {
                        if (mvpView == null){
                            return;
                        }
                        switch (code){
                            case 40200:
                                //leave form has been deleted
                                mvpView.onGetLeaveDetailButDeleted();
                                break;
                            case 40201:
                                mvpView.onShowEmptyBg();
                                mvpView.showApproversModifyDialog(R.string.approvers_modify_forbid_approval);
                                break;
                            default:
                                mvpView.onGetLeaveDetailFail();
                                break;
                        }
                    }
                }, LeaveInfoDetailBean.class,
                leaveIdParam, tokenParam, isLookParam);
    }

    /**
     * get approvers or transfers
     */
    private List<LeaveSelectUserBean>getApproversTransfersList(List<LeaveSelectUserBean> approvalUses){
        List<LeaveSelectUserBean>list=new ArrayList<>();
        // A null list gives an empty list, so the view always receives a non-null list.
        if (approvalUses == null) {
            return list;
        }
        for (LeaveSelectUserBean approvalUse : approvalUses) {
            // Keeps entries of type 1 or 3 and drops the rest, in their original order.
            if (approvalUse.getType()==1||approvalUse.getType()==3){
                list.add(approvalUse);
            }
        }
        return list;
    }

    /**
     * get approvers or cc list text
     * @param approvalUses users
     * @return users list
     */
    private String getApproversCCers(List<LeaveSelectUserBean> approvalUses, int userType) {
        // An empty result string covers null input, an empty list and a list with no entry of
        // userType.
        if (GeneralUtils.isNullOrZeroSize(approvalUses)) {
            return "";
        }

        StringBuffer text = new StringBuffer();
        for (LeaveSelectUserBean user : approvalUses) {
            if (user.getType() == userType) {
                // Each matching name is followed by the ideographic comma U+3001.
                text.append(user.getUserName()).append("\u3001");
            }
        }
        String result = "";
        if (text.length() > 0) {
            // Cuts off only the final separator, which is one char long. For example, names A and
            // B build "A、B、", which becomes "A、B".
            result = text.toString().substring(0, text.length() - 1);
        }
        return result;
    }

    /**
     * request to change teacher leave status
     */
    public void requestChangeLeaveStatus(String leaveId, int status) {
        // The busy indicator is shown before the request, and every failure path hides it again.
        mvpView.showTurning(R.string.common_operating);
        OkHttpManager.Param leaveIdParams = new OkHttpManager.Param("id", leaveId);
        OkHttpManager.Param statusParam = new OkHttpManager.Param("status", status);
        OkHttpManager.Param tokenParam = new OkHttpManager.Param("token", MTApplication.getModel().getEduToken());
        OkHttpManager.getInstance().requestAsyncPut(APPConfiguration.getChangeTeacherLeaveStatusUrl(), new OkHttpManager.IRequestResult() {
            @Override
            public void onSuccessful(String value) {
                if (mvpView == null){
                    return;
                }
                mvpView.hideTurning();
                mvpView.onDealLeaveStatusSuccess();
                // Only statuses 2, 3 and 5 also get a success toast; any other status only
                // triggers onDealLeaveStatusSuccess.
                switch (status){
                    case 2:
                    case 3:
                    case 5:
                        mvpView.showOkToast(R.string.common_operation_success);
                        break;
                    default:
                        break;
                }
            }

            @Override public void onFailure(Request request, IOException e) {
                onFail(1);
            }

            @Override public void httpCodeError(int code) {
                onFail(code);
            }

            @Override public void otherCodeWithValue(int code, String value) {
                onFail(code);
            }

            // The busy indicator is hidden before any branch runs. Code 40208 then gives no
            // feedback at all, while unknown codes and network failures (code 1) show the generic
            // failure toast.
            private void onFail(int code){
                if (mvpView == null){
                    return;
                }
                mvpView.hideTurning();
                switch (code) {
                    case 40200:
                        //leave form has been deleted
                        mvpView.onGetLeaveDetailButDeleted();
                        break;
                    case 40201:
                        mvpView.showApproversModifyDialog(R.string.approvers_modify_forbid_approval);
                        break;
                    case 40202:
                        mvpView.showLeaveStatusUpdatedDialog(R.string.leave_form_status_updated);
                        break;
                    case 40208:
                        // no feedback for this code
                        break;
                    default:
                        mvpView.showErrorToast(R.string.common_operation_fail);
                        break;
                }
            }
        }, leaveIdParams, statusParam, tokenParam);
    }

    /**
     * request to delete(cancel) teacher leave form
     */
    public void requestDeleteChangeLeave(String leaveId) {
        // The busy indicator goes up before the DELETE request is sent.
        mvpView.showTurning(R.string.common_deleteing);
        OkHttpManager.Param leaveIdParams = new OkHttpManager.Param("id", leaveId);
        OkHttpManager.Param tokenParam = new OkHttpManager.Param("token", MTApplication.getModel().getEduToken());
        OkHttpManager.getInstance().requestAsyncDelete(APPConfiguration.getDeleteTeacherLeaveUrl(), new OkHttpManager.IRequestResult() {
            @Override
            public void onSuccessful(String value) {
                if (mvpView == null){
                    return;
                }
                // After the toast, the deleted id is passed back so the caller can tell which form
                // went away.
                mvpView.showOkToast(R.string.common_delete_success);
                mvpView.onDeleteLeaveSuccess(leaveId);
            }

            @Override public void onFailure(Request request, IOException e) {
                onFail(1);
            }

            @Override public void httpCodeError(int code) {
                onFail(code);
            }

            @Override public void otherCodeWithValue(int code, String value) {
                onFail(code);
            }

            // 40203 means the form is under approval and cannot be deleted, so a dialog explains
            // this. 40209 is handled like a form that was already deleted, and any other code
            // shows the delete-failure toast.
            private void onFail(int code){
                if (mvpView == null){
                    return;
                }
                mvpView.hideTurning();
                switch (code) {
                    case 40203:
                        /* teacher leave form is in approval. can't be delete. */
                        mvpView.showDeleteFailInApprovalDialog(R.string.in_approval_forbid_delete);
                        break;
                    case 40209:
                        //leave form has been deleted
                        mvpView.onGetLeaveDetailButDeleted();
                        break;
                    default:
                        mvpView.showErrorToast(R.string.common_delete_fail);
                        break;
                }
            }
        }, leaveIdParams, tokenParam);
    }

    /**
     * Returns the list object that is held here, so changes the caller makes to it are seen by the
     * presenter.
     */
    public List<RecPersonEntity> getRecPersons() {
        return mRecPersons;
    }

    public void setRecPersons(List<RecPersonEntity> recPersons) {
        mRecPersons = recPersons;
    }

    /**
     * Starts as an empty list and is replaced by the response's approval users on each successful
     * detail load, so it may be null if a response carried none.
     */
    public List<LeaveSelectUserBean> getApprovalUsers() {
        return approvalUsers;
    }
}
