package com.prirator.android.mt.teacher.activity.camera;

import android.content.Intent;

/**
 * Receives the broadcast the camera screen sends after a photo was taken and confirmed; the
 * intent carries the file path in the extra "camera_path".
 */
public interface BroadcastCallback {

	/**
	 * Called by CameraFileBroadcast with each intent it receives, unchanged.
	 */
	void onReceive(Intent intent);

}
