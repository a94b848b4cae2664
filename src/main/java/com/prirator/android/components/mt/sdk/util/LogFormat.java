/*
 * Enum values print by name, so format(NET, CONNECT, "ok") returns "[NET][CONNECT] ok".
 */
package com.prirator.android.components.mt.sdk.util;

/**
 * 统一的日志格式："[模块][操作] 内容"。
 */
public final class LogFormat {

    public enum LogModule {
        NET, SYSTEM, CORE
    }

    public enum Operation {
        CONNECT, CLOSE, EXCEPTION, CRASH, TIMEOUT
    }

    private LogFormat() {
    }

    /**
     * A null message appears as the text null.
     */
    public static String format(LogModule module, Operation operation, String message) {
        return "[" + module + "][" + operation + "] " + message;
    }
}
