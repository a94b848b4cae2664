/*
 * Creates ids: dash-free random UUID strings for local messages, and task ids counted up from the
 * clock reading taken when the class loads.
 */
package com.prirator.android.components.mt.sdk.util;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 编号生成：本地消息编号、任务编号。
 */
public final class IDGenerator {

    private static final AtomicLong TASK_ID = new AtomicLong(System.currentTimeMillis());

    private IDGenerator() {
    }

    /** 全局唯一的本地消息编号（32 位十六进制） */
    public static String getLocalMessageId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** 本进程内唯一的任务编号 */
    public static long getTaskId() {
        // The first call returns that clock reading plus one.
        return TASK_ID.incrementAndGet();
    }
}
