/*
 * Holds one custom Intent action string, prefixed with the app's package name.
 */
package com.prirator.android.mt.teacher.model.constants;

public class IntentAction {
    public static final String CAMERA_ACTION = "com.prirator.android.mt.teacher.camera_action";
}
