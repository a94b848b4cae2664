/*
 * execute and schedule both go through executor(), which returns the installed service or lazily
 * builds a two-thread pool.
 */
package com.prirator.android.components.mt.sdk.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 进程内共用的任务线程池。应用进程在启动时用 initialize 给定线程池；
 * 没有给定的进程（如 :core）在第一次使用时建一个。
 */
public final class TaskUtil {

    private static ScheduledExecutorService executor;

    private TaskUtil() {
    }

    /**
     * A service installed here is used as it is, and it replaces any pool that was built earlier.
     */
    public static synchronized void initialize(ScheduledExecutorService service) {
        executor = service;
    }

    /**
     * Synchronized, so concurrent first calls build only one pool; initialize shares the same
     * lock.
     */
    private static synchronized ScheduledExecutorService executor() {
        if (executor == null) {
            executor = Executors.newScheduledThreadPool(2);
        }
        return executor;
    }

    public static void execute(Runnable task) {
        executor().execute(task);
    }

    public static ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit) {
        return executor().schedule(task, delay, unit);
    }
}
