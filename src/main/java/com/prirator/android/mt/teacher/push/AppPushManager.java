/*
 * Keeps push registration state in the private SharedPreferences file push_info. registerPush
 * stores a channel chosen from Build.MANUFACTURER; resumePush stores the user id as alias and sets
 * enabled to true; pausePush sets enabled to false and drops the alias only when it belongs to the
 * given user. Other classes in this package reuse prefs and the key constants on the same file.
 * Every write uses commit, so it completes synchronously before the method returns.
 */
package com.prirator.android.mt.teacher.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 推送管理（本地替身）。
 * <p>
 * 原应用在小米设备上使用小米推送、其它设备上使用极光推送（见 Manifest 中的推送权限与
 * MTApplication 跳过的 :pushservice / :pushcore 进程），两家推送服务都不可用，本类不连接任何推送服务。
 * 这里只做本地能做的部分：选定推送通道，并在本地记录推送是否开启、绑定的别名（用户id），
 * 登录成功时恢复、退出或被踢下线时暂停。
 */
public class AppPushManager {

    private static final Logger logger = LoggerFactory.getLogger(AppPushManager.class);

    static final String PREFS_NAME = "push_info";
    static final String KEY_CHANNEL = "channel";
    static final String KEY_ALIAS = "alias";
    static final String KEY_ENABLED = "enabled";

    static final String CHANNEL_XIAOMI = "xiaomi";
    static final String CHANNEL_JPUSH = "jpush";

    private AppPushManager() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 应用启动时注册推送：按设备厂商选定通道（小米设备用小米推送，其余用极光推送）。
     */
    public static void registerPush(Context context) {
        // The match ignores case, so any casing of that manufacturer string selects the first
        // channel constant; every other manufacturer, null included, gets the second.
        String channel = "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER) ? CHANNEL_XIAOMI : CHANNEL_JPUSH;
        prefs(context).edit().putString(KEY_CHANNEL, channel).commit();
        logger.info("registerPush channel:{} (push service not available, local only)", channel);
    }

    /**
     * 登录成功后恢复推送，并把推送别名绑定为该用户。
     */
    public static void resumePush(Context context, String userId) {
        prefs(context).edit().putString(KEY_ALIAS, userId).putBoolean(KEY_ENABLED, true).commit();
        logger.info("resumePush alias:{}", userId);
    }

    /**
     * 退出登录或被踢下线时暂停推送，并解除该用户的别名。
     */
    public static void pausePush(Context context, String userId) {
        SharedPreferences sp = prefs(context);
        SharedPreferences.Editor editor = sp.edit().putBoolean(KEY_ENABLED, false);
        // The alias is compared before removal, so a late pause for user A after user B has logged
        // in still disables push but leaves B's alias in place.
        String alias = sp.getString(KEY_ALIAS, null);
        if (alias != null && alias.equals(userId)) {
            editor.remove(KEY_ALIAS);
        }
        editor.commit();
        logger.info("pausePush alias:{}", userId);
    }
}
