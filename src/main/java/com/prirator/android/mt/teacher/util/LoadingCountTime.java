/*
 * Waits the given number of milliseconds, then opens the next screen and finishes the activity;
 * skipPosition is public, so it can also be called to skip the wait. It opens GuideActivity when
 * the stored guide flag is false or the stored guide version differs from APPConfiguration's.
 * Otherwise it opens MenuActivity if the saved login state is true and LoginActivity if not.
 */
package com.prirator.android.mt.teacher.util;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

import com.prirator.android.mt.teacher.activity.GuideActivity;
import com.prirator.android.mt.teacher.activity.LoginActivity;
import com.prirator.android.mt.teacher.activity.MenuActivity;
import com.prirator.android.mt.teacher.conf.APPConfiguration;

public class LoadingCountTime extends CountDownTimer{
    private Activity activity;

    public LoadingCountTime(Long timeCount,Activity activity) {
        // Ticks every 1000 ms, but onTick does nothing, so only onFinish has an effect.
        super(timeCount, (long) 1000);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        skipPosition();
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    public void skipPosition(){
        Log.d("loading", "skipPosition");
        Intent intent = new Intent();
        String version = APPConfiguration.getAppGuideVersion();
        String guideversion =  PreferencesUtils.getString("guide_info", "guideVersion");
        boolean guidestatu = PreferencesUtils.getBoolean("guide_info", "guide");
        // Both guide checks come before the login check, so a changed guide version sends even a
        // logged-in user to the guide.
        if (!guidestatu  ) {
            intent.setClass(activity, GuideActivity.class);
            activity.startActivity(intent);
            activity.finish();
        } else if (!version.equals(guideversion)) {
            intent.setClass(activity, GuideActivity.class);
            activity.startActivity(intent);
            activity.finish();
        } else {
            boolean loginstatus = PreferencesUtils.getBoolean("login_infos","loginState");
            if(loginstatus == true ){
                intent.setClass(activity, MenuActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }else{
                intent.setClass(activity, LoginActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }

        }
    }
}
