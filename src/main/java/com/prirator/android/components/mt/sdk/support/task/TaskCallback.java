/*
 * Reports a background task's progress and outcome, with each call keyed by the task id it
 * concerns.
 */
package com.prirator.android.components.mt.sdk.support.task;

/**
 * 后台任务（如分段上传）的进度与结果。
 */
public interface TaskCallback {

    /** result：任务的结果，上传时为服务器返回的文件编号 */
    void onSuccessful(long taskId, String result);

    void onFailure(long taskId, Throwable cause);

    /** complete：已完成的字节数，total：总字节数 */
    void onProcess(long taskId, long complete, long total);

    void onCanceled(long taskId);
}
