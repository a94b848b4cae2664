/*
 * Installs itself as the default uncaught-exception handler for all threads, remembering whichever
 * handler was there before. On a crash it formats the thread name and stack trace into one string,
 * gives each listener its own dump built from that string while swallowing any listener's failure,
 * and then delegates to the earlier handler if one was recorded. Crashes are only captured after
 * init has run.
 */
package com.prirator.android.mt.teacher.util.crash;

import android.content.Context;

import com.prirator.android.components.mt.sdk.support.crash.CrashDump;
import com.prirator.android.mt.teacher.crash.AbstractCrashListener;
import com.prirator.android.mt.teacher.crash.CrashLoggerListener;
import com.prirator.android.mt.teacher.crash.CrashUploadListener;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：把崩溃整理为 {@link CrashDump}（cause 为完整的异常堆栈文本），
 * 依次交给 {@link CrashLoggerListener}（写日志）与 {@link CrashUploadListener}（写入崩溃文件，
 * 下次登录后由 SDKCallback 调用 uploadCrash 上传），再交回系统原来的处理器结束进程。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * Listeners run in array order, so the logger listener sees the crash before the upload
     * listener.
     */
    private final AbstractCrashListener[] listeners = {
            CrashLoggerListener.getInstance(),
            CrashUploadListener.getInstance()
    };

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * 把本处理器设为默认的未捕获异常处理器，重复调用不会重复设置。
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check a second init would record this handler as its own predecessor, and
        // uncaughtException would then call itself endlessly.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            handleException(thread, ex);
        } catch (Throwable ignored) {
            // 处理崩溃时不能再抛出异常
        }
        // With no earlier handler recorded, nothing further is called after the listeners.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void handleException(Thread thread, Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        printWriter.println("thread: " + thread.getName());
        // The text starts with a line such as "thread: main" for a crash on the main thread,
        // followed by the exception's stack trace with its causes.
        ex.printStackTrace(printWriter);
        printWriter.close();
        String cause = writer.toString();

        for (AbstractCrashListener listener : listeners) {
            // 每个监听器得到自己的一份 dump（CrashUploadListener 会清空其中的 cause）
            CrashDump dump = new CrashDump();
            dump.setCause(cause);
            try {
                listener.onCrash(dump, ex);
            } catch (Throwable ignored) {
                // 一个监听器失败不影响其它监听器
            }
        }
    }
}
