/*
 * Thin static facade over the AppUpgradeUtils singleton: each method forwards to the same-named
 * method there, and the Activity parameter is ignored.
 */
package com.prirator.android.mt.teacher.biz;

import android.app.Activity;

import com.prirator.android.mt.teacher.util.AppUpgradeUtils;

public class AboutBiz {

    /**
     * Whether the user clicks to download
     */
    public static  boolean nowClickDown = false;

    /**
     * isSketchCheck and type are passed through unchanged, and no result comes back to the caller.
     */
    public static void checkNewUpdate(Activity activity, boolean isSketchCheck, String type) {
        AppUpgradeUtils.getInstatnce().checkNewUpdate(isSketchCheck, type);
    }

    public static void installApk(Activity activity, String apkPath){
        AppUpgradeUtils.getInstatnce().installApk(apkPath);
    }

    public static void checkFileExists(Activity activity){
        AppUpgradeUtils.getInstatnce().checkFileExists();
    }
}
