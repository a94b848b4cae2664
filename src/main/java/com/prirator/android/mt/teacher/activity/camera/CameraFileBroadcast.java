/*
 * Adapts a BroadcastReceiver to a BroadcastCallback: each intent received is passed unchanged to
 * the callback given at construction, which must be non-null because onReceive calls it directly.
 */
package com.prirator.android.mt.teacher.activity.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 拍照完成的广播（action "com.prirator.android.mt.teacher.camera_action"，extra "camera_path"），
 * 转交给注册它的界面
 */
public class CameraFileBroadcast extends BroadcastReceiver {

	private final BroadcastCallback callback;

	public CameraFileBroadcast(BroadcastCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		callback.onReceive(intent);
	}

}
