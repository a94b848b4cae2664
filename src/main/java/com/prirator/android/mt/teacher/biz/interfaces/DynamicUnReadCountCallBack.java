/*
 * Callback that delivers an unread count for the dynamic read-flag status.
 */
package com.prirator.android.mt.teacher.biz.interfaces;

public interface DynamicUnReadCountCallBack {
    void updateDynamicReadFlagStatus(int unReadCount);
}
