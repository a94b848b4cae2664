/*
 * Callback that receives a notice unread count along with an int message id.
 */
package com.prirator.android.mt.teacher.model;

/**
 * 通知未读消息数回调接口
 */
public interface NoReadCountCallBack {
    void updateNoReadCountOfNotice(int noReadCount, int messageId);
}
