/*
 * Answers connectivity questions from the active network that the system connectivity service
 * reports. Both public checks share one lookup, and each treats a missing service or no active
 * network as offline.
 */
package com.prirator.android.mt.teacher.download.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具。
 */
public class NetworkUtil {

    private NetworkUtil() {
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null service gives null here, and both callers then return false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 当前网络是否可用（有活动网络且可建立连接）。
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isAvailable() && info.isConnected();
    }

    /**
     * 当前是否已连接网络。
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }
}
