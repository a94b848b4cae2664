/*
 * Declares three callbacks through which an implementer learns of held permissions, rationale
 * prompts, and permission request results.
 */
package com.prirator.android.mt.teacher.activity.camera;

public interface PermissionListener {

	void hasPermission();

	void showPermissionRationale(String permissions, int requestCode);

	void requestPermissionsResult(int requestCode, String[] permissionNames, int[] permissionResults);

}
