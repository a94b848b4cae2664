package com.prirator.android.mt.teacher.activity.base;

/**
 * <pre>
 *
 *  权限申请接口类
 *
 * </pre>
 */

public interface PermissionListener {
    /**
     * 权限申请请求之前进行弹窗 用户进行确定感
     *
     * @param permission  权限说明
     * @param requestCode 请求code
     */
    void showPermissionRationale(String permission, int requestCode);

    /**
     * 请求权限返回值
     */
    void requestPermissionsResult(int requestCode, String[] permissions, int[] grantResult);


    /**
     * 有权限
     */
     void hasPermission();



}
