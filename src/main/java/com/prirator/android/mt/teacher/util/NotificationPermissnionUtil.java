/*
 * Decides whether the app's notifications are enabled, using a different method per API level. On
 * 24 and above it asks NotificationManager.areNotificationsEnabled; on 19 to 23 it makes a
 * reflective AppOpsManager query; below 19 it returns null. Callers get a three-state Boolean and
 * must treat null as unknown.
 */
package com.prirator.android.mt.teacher.util;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 系统通知权限检查。
 */
public class NotificationPermissnionUtil {

    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    private NotificationPermissnionUtil() {
    }

    /**
     * 本应用的系统通知是否开启。
     *
     * @return true 开启，false 关闭；无法判断（4.4 以下系统或查询失败）时为 null
     */
    public static Boolean isNotificationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A null NotificationManager gives null, meaning unknown, not false.
            return nm == null ? null : nm.areNotificationsEnabled();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return null;
        }
        // 4.4 - 6.0：通过 AppOpsManager 的 OP_POST_NOTIFICATION 查询
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            // checkOpNoThrow and OP_POST_NOTIFICATION are looked up by name through reflection, so
            // these strings must match the platform's member names exactly.
            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrow = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotification = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
            // The field is static, so the argument passed to get is ignored.
            int value = (Integer) opPostNotification.get(Integer.class);
            int mode = (Integer) checkOpNoThrow.invoke(appOps, value, appInfo.uid, context.getPackageName());
            // Only MODE_ALLOWED counts as enabled; every other mode gives false.
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            // Any lookup, access, cast or invocation failure gives null rather than a guess.
            return null;
        }
    }
}
