/*
 * Callback interface for two pending leave counts, approval and CC, each updatable or notifiable.
 */
package com.prirator.android.mt.teacher.biz.teacherleave.impl;

public interface LeaveUnDealCountCallBack {
    void unApprovalCountDesc();

    void updateUnApprovalCount(int count);

    void unCCCountDesc();

    void updateUnCCCount(int count);
}
