/*
 * Ends the session after a token failure and returns to the login screen. It clears the saved
 * login flag, the launcher badge and notifications, pauses push for the cached user, blanks both
 * tokens, closes every activity except LoginActivity and drops the application model. It then
 * starts LoginActivity from the topmost activity. The order matters: tokens are blanked before the
 * model is set to null, and the topmost activity is fetched before the others are closed, because
 * it is needed later to start the login intent.
 */
package com.prirator.android.mt.teacher.biz;

import android.app.Activity;
import android.content.Intent;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.activity.LoginActivity;
import com.prirator.android.mt.teacher.activity.UpdateAppActivity;
import com.prirator.android.mt.teacher.push.AppPushManager;
import com.prirator.android.mt.teacher.util.ActivityManager;
import com.prirator.android.mt.teacher.util.CacheUtil;
import com.prirator.android.mt.teacher.util.PreferencesUtils;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ReloginBiz {
    public void reloginAfterTokenFailed() {
        // 清空token，并且跳转到登陆界面重新登陆
        PreferencesUtils.putBoolean("loginState", false, "login_infos");
        // Must be non-null, since it is used for the badge, the intent and the final finish().
        Activity lastActivity = ActivityManager.getInstance().getLastActivity();
        ShortcutBadger.removeCount(lastActivity);
        NotificationBiz.clearAllNotifications();
        AppPushManager.pausePush(MTApplication.getContext(), CacheUtil.getUserId());
        MTApplication.getModel().setEduToken("");
        MTApplication.getModel().setToken("");
        ActivityManager.getInstance().popToActivityExcept(LoginActivity.class.getName(), "");
        MTApplication.setModel(null);
        Intent intent = new Intent();
        intent.setClass(lastActivity, LoginActivity.class);
        // When logout happens on the update screen, the intent carries continueUpdate=true.
        if (lastActivity instanceof UpdateAppActivity) {
            intent.putExtra("continueUpdate", true);
        }
        lastActivity.startActivity(intent);
        lastActivity.finish();
        MTApplication.setLoginState(false);
    }
}
