/*
 * Runtime permission request codes, all offset from PERMISSION_CAMERA (100): camera 100, recorder
 * 101, storage with device 102, storage 103, device 104.
 */
package com.prirator.android.mt.teacher.model.constants;

/**
 * 权限请求码
 */
public class PermissionCode {
    public static final int PERMISSION_CAMERA = 100;
    public static final int PERMISSION_STORAGE = PERMISSION_CAMERA + 3;
    public static final int PERMISSION_DEVICE = PERMISSION_CAMERA + 4;
    public static final int PERMISSION_STORAGE_DEVICE = PERMISSION_CAMERA + 2;
    public static final int PERMISSION_RECORDER = PERMISSION_CAMERA + 1;
}
