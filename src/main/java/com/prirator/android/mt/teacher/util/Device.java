/*
 * Holds a process-wide singleton that builds the User-Agent header, a JSON device description and
 * a persistent device identifier. initDevice replaces the version and flavor, clears the cached
 * User-Agent so it is rebuilt, and resolves the identifier at once. The getters cache their
 * results lazily. The identifier is kept in the "device_info" SharedPreferences, so it survives
 * restarts.
 */
package com.prirator.android.mt.teacher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.BuildConfig;
import com.prirator.android.mt.teacher.MTApplication;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * 设备信息：HTTP 请求的 User-Agent、登录时上报的设备描述、设备唯一标识。
 * 主进程在 MTApplication.onCreate 中调用 {@link #initDevice(Context, String, String)}；
 * 未初始化时使用 BuildConfig 中的版本与渠道。
 */
public class Device {

    private static final String PREFS_NAME = "device_info";
    private static final String KEY_UUID = "uuid";
    /** 部分设备共用的错误 ANDROID_ID */
    private static final String BAD_ANDROID_ID = "9774d56d682e549c";

    private static Device instance;

    /**
     * Only the application context is stored here, so the singleton never holds an Activity; until
     * it is set, getContext falls back to MTApplication.getContext().
     */
    private Context context;
    private String versionName = BuildConfig.VERSION_NAME;
    private String flavor = BuildConfig.FLAVOR;
    private String uuid;
    private String userAgent;

    private Device() {
    }

    public static synchronized Device getInstance() {
        if (instance == null) {
            instance = new Device();
        }
        return instance;
    }

    /**
     * 记录应用版本与渠道，并确定设备标识。
     */
    public synchronized void initDevice(Context context, String versionName, String flavor) {
        this.context = context.getApplicationContext();
        this.versionName = versionName;
        this.flavor = flavor;
        // Cleared so the next getUserAgent call rebuilds the string with the new version and
        // flavor.
        this.userAgent = null;
        getMyUUID();
    }

    private Context getContext() {
        return context != null ? context : MTApplication.getContext();
    }

    /**
     * HTTP 请求头 User-Agent，如 "FocusTeach-Teacher/2.8.0.0 (Android 9; HUAWEI P20; qq)"。
     */
    public synchronized String getUserAgent() {
        // Built once and then reused; only initDevice resets it.
        if (userAgent == null) {
            userAgent = "FocusTeach-Teacher/" + versionName
                    + " (Android " + getDeviceOsVersion() + "; "
                    + Build.MANUFACTURER + " " + Build.MODEL + "; " + flavor + ")";
        }
        return userAgent;
    }

    /**
     * 登录时上报给服务器的设备描述（JSON 文本）。
     */
    public String info() {
        // Passing true makes fastjson keep insertion order, so the keys are serialized in the
        // order they are put.
        JSONObject info = new JSONObject(true);
        info.put("os", "android");
        info.put("osVersion", getDeviceOsVersion());
        info.put("sdkInt", Build.VERSION.SDK_INT);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        info.put("appVersion", versionName);
        info.put("channel", flavor);
        // This can be "" when no context exists yet; nothing is cached then, and a later call
        // retries.
        info.put("uuid", getMyUUID());
        return info.toJSONString();
    }

    /**
     * 设备唯一标识：由 ANDROID_ID 生成，取不到时随机生成；首次生成后保存，之后不变。
     */
    public synchronized String getMyUUID() {
        // Lookup order is memory first, then SharedPreferences, then a newly derived value.
        if (uuid != null) {
            return uuid;
        }
        Context ctx = getContext();
        // Returning "" without assigning uuid leaves the field null, so a later call that has a
        // context can still resolve and save the identifier.
        if (ctx == null) {
            return "";
        }
        SharedPreferences sp = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        uuid = sp.getString(KEY_UUID, null);
        if (uuid == null) {
            String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId != null && androidId.length() > 0 && !BAD_ANDROID_ID.equals(androidId)) {
                // nameUUIDFromBytes is deterministic, so the same ANDROID_ID always yields the
                // same identifier, even after the preference is cleared.
                uuid = UUID.nameUUIDFromBytes(androidId.getBytes(Charset.forName("UTF-8"))).toString();
            } else {
                // Used when ANDROID_ID is null, empty or the known shared value; this identifier
                // stays stable only through the saved preference.
                uuid = UUID.randomUUID().toString();
            }
            // commit writes synchronously, so the value is on disk before the method returns.
            sp.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }

    /**
     * 系统版本号，如 "4.4.2"。
     */
    public String getDeviceOsVersion() {
        // A null release string is mapped to "", so the User-Agent and the JSON never contain
        // "null".
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    /**
     * 外部存储根目录，未挂载时为 null。
     */
    public static String getSDPath() {
        // Callers must handle null, which is returned whenever external storage is not mounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return null;
    }
}
