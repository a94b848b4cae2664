/*
 * Callbacks a person-choice screen implements. They cover showing loaded persons or failures,
 * refreshing and caching chosen persons, loading dialogs and toasts keyed by string resource IDs,
 * leave-status and transfer outcomes, and reporting the current service type.
 */
package com.prirator.android.mt.teacher.chooseRec.ui;

import com.prirator.android.mt.teacher.chooseRec.bean.RecPersonEntity;

import java.util.List;

public interface IChooseRecPersonView {
    void showData(List<RecPersonEntity> recPersonEntities);
    void showNoData();
    void showLoadFail(String error);
    void refreshHadChoose();
    void cachePersons(List<RecPersonEntity> recPersonEntities);//缓存选人
    void showTurning(int msgid);//显示loading框
    void hideTurning();
    void showErrorToast(int msgId);
    void showApproversModifyDialog(int msgId);

    void showLeaveStatusUpdatedDialog(int msgId);
    void showOkToast(int msgId);
    void onDealLeaveStatusSuccess();
    void onLeaveDeleted(int leaveId);
    void onChooseTransfer(String userIds);
    void showTransferIsApproverDialog(int msgId);
    int getServiceType();
}
