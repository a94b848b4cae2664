/*
 * Runtime-permission helper for pages with a title bar. reqPermission and reqPermissions ask the
 * system only when something is missing, and otherwise call hasPermission at once. The system's
 * answer arrives in onRequestPermissionsResult and is passed on to requestPermissionsResult, which
 * subclasses implement from PermissionListener. jumpToPermissionSetting sends the user to system
 * settings when a permission must be granted by hand.
 */
package com.prirator.android.mt.teacher.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/**
 * <pre>
 *  权限申请抽象类
 *  Android 6.0 申请权限 抽象类
 *
 * </pre>
 */

public abstract class AbstractBasePermissionActivity extends AbstractBaseSimpleActivity implements PermissionListener,
        ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Empty default that nothing here calls; a subclass that wants a rationale must show it and
     * call it itself.
     */
    @Override
    public void showPermissionRationale(String message, int requestCode) {

    }


    /**
     * 判断权限集合
     *
     * @param permissions
     * @return true-表示没有该权限  false-->表示权限已开启
     */
    private boolean lacksPermissions(String[] permissions) {
        // Returns true as soon as one permission is missing; an empty array returns false, so
        // reqPermissions goes straight to hasPermission.
        for (String p : permissions) {
            if (lacksPermission(p)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否缺少权限
     *
     * @param permission
     */
    public boolean lacksPermission(String permission) {
        // Only PERMISSION_DENIED counts as lacking.
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED;
    }

    /**
     * 请求权限
     */
    public void reqPermissions(String[] permissions, int requestCode) {
        if (lacksPermissions(permissions)) {
            // The whole array is requested, including any already granted; the answer comes later
            // through onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        } else {
            hasPermission();
        }
    }

    public void reqPermission(String permission, int requestCode) {
        if (lacksPermission(permission)) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        } else {
            hasPermission();
        }
    }
    /**
     * 跳转到权限设置页面
     */
    public void jumpToPermissionSetting(Activity activity) {
        // For device models containing this marker, general settings are tried first; the
        // app-details page is the fallback if that throws.
        if(Build.MODEL.contains("HUAWEI")){//华为单独处理
            if(goToHWPermissionSetting(activity))
                return;
        }
        // Opens the details page for this fixed package name.
        Uri packageURI = Uri.parse("package:com.prirator.android.mt.teacher");
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        activity.startActivity(intent);
    }

    private boolean goToHWPermissionSetting(Activity activity) {
        // Returns false only when showing the toast or starting settings throws.
        boolean canJump=true;
        try {
            Toast.makeText(activity, "请到设置->隐私和安全->权限管理中打开权限", Toast.LENGTH_LONG).show();
            Intent settings = new Intent(Settings.ACTION_SETTINGS);
            activity.startActivity(settings);
        } catch (Exception e) {
            e.printStackTrace();
            canJump=false;
        }
        return canJump;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        requestPermissionsResult(requestCode, permissions, grantResults);
    }


}
