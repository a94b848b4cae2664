/*
 * Loads the people that can be chosen for a leave approval and can hand a leave request to another
 * user. requestRecPer fetches the people over HTTP. A non-empty response is stored as a deep copy,
 * then marked against mSelectUserList, given one letter header per initial, sorted, and copied
 * again before showData receives it. requestTransferModify sends a PUT and routes each failure
 * code to a matching view callback. The view must be set through setIChooseRecPersonView before
 * either request, because the request setup and the load callbacks call it without a null check.
 * The selected list should be set before loading if marking is wanted.
 */
package com.prirator.android.mt.teacher.chooseRec.biz;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.chooseRec.bean.RecPersonEntity;
import com.prirator.android.mt.teacher.chooseRec.ui.IChooseRecPersonView;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.model.leave.LeaveSelectUserBean;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChooseLeaveApprovalPersonBiz {
    /**
     * Keeps a snapshot of the last non-empty response. It is copied before dealRetEntity changes
     * the selection flags, so later edits do not reach it.
     */
    private List<RecPersonEntity> mTempRecPersons = null;
    /**
     * Users who are already chosen. When this is null or empty, the flags on loaded entities are
     * left as they came.
     */
    private List<LeaveSelectUserBean> mSelectUserList = null;
    private String mRootGroupType;
    private IChooseRecPersonView mIChooseRecPersonView;
    private int useType;

    public List<RecPersonEntity> getTempRecPersons() {
        return mTempRecPersons;
    }

    public void setTempRecPersons(List<RecPersonEntity> mTempRecPersons) {

        // A fastjson round trip builds new objects, so changes to the caller's list or its
        // entities do not reach this copy.
        List<RecPersonEntity> copyDatas = JSONObject.parseArray(JSONObject.toJSONString(mTempRecPersons), RecPersonEntity.class);
        this.mTempRecPersons = copyDatas;
    }

    public List<LeaveSelectUserBean> getSelectUserList() {
        return mSelectUserList;
    }

    public void setSelectUserList(List<LeaveSelectUserBean> mSelectUserList) {
        this.mSelectUserList = mSelectUserList;
    }

    /**
     * 按已选人员列表标记选中状态
     */
    private List<RecPersonEntity> getCurrentGroupPerson(List<RecPersonEntity> testDatas){
        List<RecPersonEntity>  datas = new ArrayList<>();
        // Entities are changed in place and returned in a new list in the same order.
        for(RecPersonEntity entity : testDatas){
            String entityUserId = entity.getUserId();
            if(mSelectUserList == null || mSelectUserList.isEmpty()){
                datas.add(entity);
            }else{
                boolean checked = false;
                for(LeaveSelectUserBean leaveSelectUserBean : mSelectUserList){
                    if(leaveSelectUserBean.getUserId().equals(entityUserId)){
                        checked = true;
                    }
                }
                entity.setSelect(checked);
                datas.add(entity);
            }
        }
        return datas;
    }

    /**
     * 添加首字母项
     */
    private void addHeaderPinned(List<RecPersonEntity> headerPinned, String s) {
        // The check ignores case, so "a" and "A" share a single header, built from the uppercased
        // letter.
        if (!headerPinnedIsContain(headerPinned, s)) {
            RecPersonEntity recPersonEntity = new RecPersonEntity(s.toUpperCase(), 1);
            headerPinned.add(recPersonEntity);
        }
    }

    /**
     * 添加首字母是否包含
     */
    private boolean headerPinnedIsContain(List<RecPersonEntity> headerPinned, String str) {
        boolean isContain = false;
        for (RecPersonEntity entity : headerPinned) {
            // Each existing header must return a non-null getPinyin(), because equalsIgnoreCase is
            // called on it.
            if (entity.getPinyin().equalsIgnoreCase(str)) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    public void setRootGroupType(String rootGroupType) {
        mRootGroupType = rootGroupType;
    }

    public String getRootGroupType() {
        return mRootGroupType;
    }


    /**
     * 请求选人
     */
    public void requestRecPer() {
        // A null or different root type gives 0, because equalsIgnoreCase(null) returns false.
        boolean isTeacher = "TEACHER".equalsIgnoreCase(mRootGroupType);
        int teacher = isTeacher ? 1 : 0;
        OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getRecPersonCommonUrl(),
                new OkHttpManager.IArrayRequestResult<RecPersonEntity>() {
                    @Override
                    public void onSuccessful(List<RecPersonEntity> entity) {
                        // A null or empty list leads to showNoData. A non-empty list is stored as
                        // a snapshot before dealRetEntity marks it.
                        if (entity != null && !entity.isEmpty()) {
                            setTempRecPersons(entity);
                            dealRetEntity(entity);
                        } else {
                            mIChooseRecPersonView.showNoData();
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        // Network failure, HTTP code errors and other codes all show the same
                        // load_fail text.
                        mIChooseRecPersonView.showLoadFail(MTApplication.getContext().getString(R.string.load_fail));
                    }

                    @Override
                    public void httpCodeError(int errorCode) {
                        mIChooseRecPersonView.showLoadFail(MTApplication.getContext().getString(R.string.load_fail));
                    }

                    @Override
                    public void otherCodeWithValue(int code, String value) {
                        mIChooseRecPersonView.showLoadFail(MTApplication.getContext().getString(R.string.load_fail));
                    }
                }, RecPersonEntity.class
                , new OkHttpManager.Param("token", MTApplication.getModel().getEduToken())
                , new OkHttpManager.Param("serviceType", mIChooseRecPersonView.getServiceType())
                , new OkHttpManager.Param("concatGroupId", "")
                , new OkHttpManager.Param("teacher", teacher));
    }


    public void dealRetEntity(List<RecPersonEntity> entities) {
        List<RecPersonEntity> showDatas = addHeaderASort(entities);

        // The view gets a deep copy, so it can change its items without touching the entities
        // marked here or the snapshot.
        List<RecPersonEntity> copyDatas = JSONObject.parseArray(JSONObject.toJSONString(showDatas), RecPersonEntity.class);
        mIChooseRecPersonView.showData(copyDatas);
    }


    /**
     * 头标签和排序
     */
    private List<RecPersonEntity> addHeaderASort(List<RecPersonEntity> datas) {
        List<RecPersonEntity> mShowData = getCurrentGroupPerson(datas);

        List<RecPersonEntity> headerPinned = new ArrayList<>();
        for (RecPersonEntity person : mShowData) {
            // getPy() must be non-null. An empty pinyin gives "" and so falls into the "#" header.
            String firstPy = person.getPy().length() >= 1 ? person.getPy().substring(0, 1) : "";
            // The letter is tested against the ASCII letter ranges. For example, "z" gives header
            // "Z", while "3" or "" gives "#".
            if ((firstPy.compareTo("A") >= 0 && firstPy.compareTo("Z") <= 0)
                    || (firstPy.compareTo("a") >= 0 && firstPy.compareTo("z") <= 0)) {
                addHeaderPinned(headerPinned, firstPy);
            } else {
                addHeaderPinned(headerPinned, "#");
            }
        }
        // Headers are added after the people, so where they end up depends entirely on
        // LetterComparator's ordering.
        mShowData.addAll(headerPinned);
        Collections.sort(mShowData, new LetterComparator());
        return mShowData;
    }

    /**
     * 设置view接口
     */
    public void setIChooseRecPersonView(IChooseRecPersonView chooseRecPersonView) {
        mIChooseRecPersonView = chooseRecPersonView;
    }

    public int getUseType() {
        return useType;
    }

    public void setUseType(int useType) {
        this.useType = useType;
    }

    /**
     * 转交控制
     */
    public void requestTransferModify(String leaveId, String userId) {
        // The progress indicator shown here is hidden on every callback path, but only when the
        // view is non-null.
        mIChooseRecPersonView.showTurning(R.string.common_operating);
        OkHttpManager.Param leaveIdParams = new OkHttpManager.Param("id", leaveId);
        OkHttpManager.Param statusParam = new OkHttpManager.Param("status", 4);
        OkHttpManager.Param transferParam = new OkHttpManager.Param("transferUserId",userId);
        OkHttpManager.Param tokenParam = new OkHttpManager.Param("token", MTApplication.getModel().getEduToken());
        // The four params (id, status 4, transferUserId and token) go out as one asynchronous PUT.
        OkHttpManager.getInstance().requestAsyncPut(APPConfiguration.getChangeTeacherLeaveStatusUrl(), new OkHttpManager.IRequestResult() {
            @Override
            public void onSuccessful(String value) {
                if (mIChooseRecPersonView != null) {
                    mIChooseRecPersonView.hideTurning();
                    mIChooseRecPersonView.showOkToast(R.string.common_operation_success);
                    mIChooseRecPersonView.onDealLeaveStatusSuccess();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                // A network failure is sent on as code 1. That code reaches the default branch,
                // which shows the generic failure toast.
                onFail(1);
            }

            @Override
            public void httpCodeError(int errorCode) {
                onFail(errorCode);
            }

            @Override
            public void otherCodeWithValue(int code, String value) {
                onFail(code);
            }

            private void onFail(int failCode) {
                if (mIChooseRecPersonView != null) {
                    mIChooseRecPersonView.hideTurning();
                    // Codes 40200, 40202, 40201 and 40208, whether they come from an HTTP code
                    // error or from another code value, each open their own callback with a
                    // matching string resource. Any other code shows common_operation_fail.
                    switch (failCode) {
                        case 40200:
                            mIChooseRecPersonView.onLeaveDeleted(R.string.leave_form_deleted_by_creator);
                            break;
                        case 40202:
                            mIChooseRecPersonView.showLeaveStatusUpdatedDialog(R.string.leave_form_status_updated);
                            break;
                        case 40201:
                            mIChooseRecPersonView.showApproversModifyDialog(R.string.approvers_modify_forbid_approval);
                            break;
                        case 40208:
                            mIChooseRecPersonView.showTransferIsApproverDialog(R.string.transfer_is_approver);
                            break;
                        default:
                            mIChooseRecPersonView.showErrorToast(R.string.common_operation_fail);
                            break;
                    }
                }
            }
        }, leaveIdParams, statusParam, transferParam, tokenParam);
    }
}
