/*
 * Callback notified with the new status whenever an upload queue changes state.
 */
package com.prirator.android.mt.teacher.upload;

public interface QueueStatusChangeListener {

    void onQueueStatusChanged(QueueStatus status);
}
