/*
 * Writes push notification preferences into the same SharedPreferences file that AppPushManager
 * uses. setLocalNotificationType turns the two reminder settings into a Notification.DEFAULT_* bit
 * mask stored under its own key. unsetAlias removes the stored alias only when it equals the one
 * given.
 */
package com.prirator.android.mt.teacher.push;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;

import com.prirator.android.mt.teacher.biz.SettingsAppBiz;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 小米推送的设置（本地替身，小米推送服务不可用，见 {@link AppPushManager}）。
 * 只在本地记录通知提醒方式与别名。
 */
public class XiaoMiConfig {

    private static final Logger logger = LoggerFactory.getLogger(XiaoMiConfig.class);

    static final String KEY_NOTIFY_TYPE = "xiaomi_notify_type";

    private XiaoMiConfig() {
    }

    /**
     * 按“声音提醒”“振动提醒”两项设置计算推送通知的提醒方式（Notification.DEFAULT_* 组合）并保存。
     */
    public static void setLocalNotificationType(Context context) {
        // Lights are always included; sound and vibrate are OR-ed in, and each counts as on when
        // its setting is absent. For example, sound on and vibrate off gives DEFAULT_LIGHTS |
        // DEFAULT_SOUND.
        int type = Notification.DEFAULT_LIGHTS;
        if (SettingsAppBiz.getSharedSettingMode(context, SettingsAppBiz.SOUND_REMINDER, true)) {
            type |= Notification.DEFAULT_SOUND;
        }
        if (SettingsAppBiz.getSharedSettingMode(context, SettingsAppBiz.VIBRATION_REMINDER, true)) {
            type |= Notification.DEFAULT_VIBRATE;
        }
        AppPushManager.prefs(context).edit().putInt(KEY_NOTIFY_TYPE, type).commit();
        logger.info("setLocalNotificationType:{}", type);
    }

    /**
     * 解除推送别名（退出登录时）。
     */
    public static void unsetAlias(Context context, String alias) {
        SharedPreferences sp = AppPushManager.prefs(context);
        String current = sp.getString(AppPushManager.KEY_ALIAS, null);
        // A mismatched or missing alias leaves the file untouched, but the call is still logged.
        if (current != null && current.equals(alias)) {
            sp.edit().remove(AppPushManager.KEY_ALIAS).commit();
        }
        logger.info("unsetAlias:{}", alias);
    }
}
