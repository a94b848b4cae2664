/*
 * Formats log lines as [MODULE][OPERATION] content, tagging free text with a module and an
 * operation enum.
 */
package com.prirator.android.mt.teacher.log;

/**
 * 日志上传模块的日志格式：[模块][操作] 内容。
 */
public class L {

    /**
     * 日志所属模块。
     */
    public enum LogModule {
        /** 上传服务本身 */
        SERVICE,
        /** 压缩、上传任务 */
        TASK
    }

    /**
     * 日志记录的操作。
     */
    public enum Operation {
        INVOKE,
        START,
        ONPROCESS,
        COMPLETE,
        ERROR,
        DESTORY
    }

    private L() {
    }

    public static String format(LogModule module, Operation operation, String content) {
        // Uses the constant names exactly as spelled, e.g. format(TASK, START, "zip done") gives
        // "[TASK][START] zip done".
        return "[" + module.name() + "][" + operation.name() + "] " + content;
    }
}
