/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics), which no package registry serves.
 * Analytics is an outside service that is not rebuilt: this keeps the calls the app makes and
 * records only the page and activity trail in the log, sending nothing anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MobclickAgent {
    private static final Logger LOGGER = LoggerFactory.getLogger(MobclickAgent.class);

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static class UMAnalyticsConfig {
        final Context context;
        final String appKey;
        final String channel;

        public UMAnalyticsConfig(Context context, String appKey, String channel) {
            this.context = context;
            this.appKey = appKey;
            this.channel = channel;
        }
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
        LOGGER.debug("analytics stand-in started, channel {}", config.channel);
    }

    public static void enableEncrypt(boolean enable) {
    }

    public static void openActivityDurationTrack(boolean open) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void onResume(Context context) {
        LOGGER.debug("resume {}", context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        LOGGER.debug("pause {}", context.getClass().getSimpleName());
    }

    public static void onPageStart(String page) {
        LOGGER.debug("page start {}", page);
    }

    public static void onPageEnd(String page) {
        LOGGER.debug("page end {}", page);
    }
}
