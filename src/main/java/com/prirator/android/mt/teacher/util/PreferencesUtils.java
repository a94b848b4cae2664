/*
 * Thin static wrapper over SharedPreferences in private mode: each call looks up the named file
 * through the application context from MTApplication, and each write opens its own editor and
 * commits one key synchronously, returning commit's success flag. Reads and writes of the same key
 * must use the same file name, or the value will not be found.
 */
package com.prirator.android.mt.teacher.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.prirator.android.mt.teacher.MTApplication;

/**
 * SharedPreferences 读写工具。
 * <p>
 * 读取方法的参数顺序为 (文件名, 键)，写入方法为 (键, 值, 文件名)，与各调用处一致。
 * 未保存过的值：字符串为 null，布尔为 false，长整数为 0。
 */
public class PreferencesUtils {

    /** 启动时一次性清理作业详情缓存（clearAssignmentInfoCacheOnce）的完成标记键（文件 clean_cache_sign） */
    public static final String CLEAN_59_WORK_INFO = "clean_59_work_info";

    /** 未读请假数（文件 LOCAL_DATA + 用户id） */
    public static final String LEAVE_UNREAD_COUNT = "leave_unread_count";

    /** 未读访客邀请数（文件 LOCAL_DATA + 用户id） */
    public static final String INVITE_UNREAD_COUNT = "invite_unread_count";

    /** 考勤异常数（文件 LOCAL_DATA + 用户id） */
    public static final String ABNORMAL_ATT_COUNT = "abnormal_att_count";

    /** 公告离线同步时间戳键前缀，后接用户id（文件 offline_timestamp） */
    public static final String NOTICE_TIMESTAMP = "notice_timestamp_";

    /** 公告离线同步成功标记键前缀，后接用户id（文件 offline_timestamp） */
    public static final String NOTICE_OFFLINE_SYNC_SUCCESS = "notice_offline_sync_success_";

    private PreferencesUtils() {
    }

    /**
     * Fetched on every call rather than cached here; the platform returns one shared
     * SharedPreferences instance per file name, so repeated lookups see the same state.
     */
    private static SharedPreferences getPreferences(String fileName) {
        return MTApplication.getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static String getString(String fileName, String key) {
        return getPreferences(fileName).getString(key, null);
    }

    public static boolean putString(String key, String value, String fileName) {
        return getPreferences(fileName).edit().putString(key, value).commit();
    }

    /**
     * Removes the key whatever type its value was stored as, so it also clears a boolean or long
     * saved under that name.
     */
    public static boolean removeString(String key, String fileName) {
        return getPreferences(fileName).edit().remove(key).commit();
    }

    public static boolean getBoolean(String fileName, String key) {
        return getPreferences(fileName).getBoolean(key, false);
    }

    public static boolean putBoolean(String key, boolean value, String fileName) {
        return getPreferences(fileName).edit().putBoolean(key, value).commit();
    }

    public static long getLong(String fileName, String key) {
        return getPreferences(fileName).getLong(key, 0L);
    }

    public static boolean putLong(String key, long value, String fileName) {
        return getPreferences(fileName).edit().putLong(key, value).commit();
    }
}
