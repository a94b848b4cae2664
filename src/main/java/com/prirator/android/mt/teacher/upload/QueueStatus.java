/*
 * States of the upload queue as a whole, each carrying a tag string equal to its constant name.
 */
package com.prirator.android.mt.teacher.upload;

/**
 * 
 * Task队列状态定义
 * 
 */
public enum QueueStatus {

    PENDING("PENDING"), // 上传队列等待
    COMPLETE("COMPLETE"), // 完成
    FAIL("FAIL"), //失败
    WORKING("WORKING"); // 正在执行

    private String tag;

    private QueueStatus(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
