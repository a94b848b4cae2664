/*
 * Starts LoadingActivity at most once while the class stays loaded, using a static flag, and
 * finishes the given activity on every call, whether or not a restart was started.
 */
package com.prirator.android.mt.teacher.util;

import android.app.Activity;
import android.content.Intent;

import com.prirator.android.mt.teacher.activity.LoadingActivity;

/**
 * 重启应用的工具
 *
 */
public class CountlyUtil {
	
	private static boolean isRestart = false; // 是否已经重启过
	
	public static void restartApp(Activity act){
		if(!isRestart){
			isRestart = true;
			Intent intent = new Intent();
			intent.setClass(act, LoadingActivity.class);
			act.startActivity(intent);
		}
		act.finish();
	}

}
