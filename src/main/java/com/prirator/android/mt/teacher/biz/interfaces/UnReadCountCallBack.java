/*
 * Callback that reports an unread count together with a total.
 */
package com.prirator.android.mt.teacher.biz.interfaces;

public interface UnReadCountCallBack {
    void updateOpeFlagStatus(long count, long total);
}
