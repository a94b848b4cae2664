package com.prirator.android.mt.teacher;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.prirator.android.mt.teacher";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "qq";
    public static final int VERSION_CODE = 190105;
    public static final String VERSION_NAME = "2.8.0.0";
    // Fields from product flavor: qq
    public static final String LOCALE = "zh_cn";
    public static final String CONFIG_FILE = "app-publish.conf";
    public static final String SDK_FILE = "mt-sdk-publish.conf";
}
