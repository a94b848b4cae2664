/*
 * Receives one upload task's events: progress in total and current size, success with its result,
 * failure, cancellation.
 */
package com.prirator.android.mt.teacher.upload;

public interface UploadTaskCallback {

    void onProcess(String taskId, int totalSize, int currentSize);

    void onSuccessful(String taskId, Task task, Object result);

    void onFailure(String taskId, Throwable e);

    void onCanceled(String taskId);

}
