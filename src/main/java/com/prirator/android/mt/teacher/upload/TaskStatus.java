/*
 * Lifecycle states of a single upload task: waiting, processing, or failed.
 */
package com.prirator.android.mt.teacher.upload;

/**
 * 
 * 文件上传任务状态
 */
public enum TaskStatus {
    WAITING, PROCESSING,
    FAILED;
}
