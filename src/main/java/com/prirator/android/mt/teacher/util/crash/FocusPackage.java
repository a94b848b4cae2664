/*
 * Caches this app's PackageInfo in a lazily created singleton and answers version, name, package,
 * icon and channel queries from it. initPackage must run first. Until then, or if the lookup
 * fails, info stays null and each getter returns its fixed default instead. The channel is read
 * from manifest meta-data through the stored Context.
 */
package com.prirator.android.mt.teacher.util.crash;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;

import java.io.Serializable;

public class FocusPackage implements Serializable {

    private PackageManager pm;
    private PackageInfo info = null;
    private Context mContext;
    private static FocusPackage instance;

    public static FocusPackage getInstance() {
        if (instance == null) {
            instance = new FocusPackage();
        }
        return instance;
    }

    /**
     * Call once with a Context before using the getters. A NameNotFoundException is only printed,
     * which leaves info null, so every getter then falls back to its default.
     */
    public void initPackage(Context context) {
        mContext = context;
        pm = context.getPackageManager();
        try {
            info = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public int getLocalVersionCode() {
        return info != null ? info.versionCode : 1;
    }

    public String getLocalVersionName() {
        return info != null ? info.versionName : "1.0.0";
    }

    public String getAppName() {
        // Only the label needs pm, which initPackage sets together with info, so it is non-null
        // whenever this branch is taken.
        return info != null ? (String) info.applicationInfo.loadLabel(pm) : MTApplication.getContext().getString(R.string.app_name);
    }

    public String getPackageName() {
        return info != null ? info.packageName : "com.prirator.android.components.mt.sdk";
    }

    public int getAppIcon() {
        return info != null ? info.applicationInfo.icon : R.mipmap.launcher_logo;
    }

    /**
     * 获取渠道编码
     */
    public String getChannelCode() {
        String channel = getMetaData("UMENG_CHANNEL");
        // Both a missing key and an empty value give the default. Before initPackage, mContext is
        // null, and getMetaData catches the resulting exception and returns an empty string.
        return channel == null || channel.isEmpty() ? "focusteach" : channel;
    }

    /**
     * 得到程序AndroidManifest.xml中配置的MetaData值，取不到时返回空串
     *
     * @param key MetaData的键
     */
    private String getMetaData(String key) {
        try {
            ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            Object value = ai.metaData.get(key);
            if (value != null) {
                return value.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
