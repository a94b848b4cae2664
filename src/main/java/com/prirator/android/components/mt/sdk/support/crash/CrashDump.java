/*
 * Serializable record of one crash: the cause as text and a time in epoch milliseconds, which
 * defaults to when the object is created and can be overwritten.
 */
package com.prirator.android.components.mt.sdk.support.crash;

import java.io.Serializable;

/**
 * 一次崩溃的记录：异常文本与发生时间。
 */
public class CrashDump implements Serializable {
    private static final long serialVersionUID = 1L;

    private String cause;
    private long time = System.currentTimeMillis();

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
