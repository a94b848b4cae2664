/*
 * Reports whether the app's main process, meaning the running process whose name equals the
 * package name, currently has foreground importance. A missing ActivityManager, a null process
 * list or no matching process all give false.
 */
package com.prirator.android.mt.teacher.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 应用状态工具。
 */
public class ApplicationUtil {

    private ApplicationUtil() {
    }

    /**
     * 本应用（主进程）是否在前台：正在运行的进程中，与包名同名的进程重要性为前台。
     */
    public static boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only a process named exactly after the package decides the result, so a secondary
            // process with a suffixed name is never used.
            if (packageName.equals(process.processName)) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
