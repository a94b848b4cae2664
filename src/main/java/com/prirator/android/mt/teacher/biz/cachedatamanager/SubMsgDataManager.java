/*
 * Caches the current user's subscription-message time, loaded from the per-user preference file
 * "LOCAL_DATA" + userId on construction and written back by setLocalSubMsgTime. clearLocalCache
 * persists 0. release only zeroes the field and drops the lazily built singleton, so the next
 * getInstance reloads the stored value.
 */
package com.prirator.android.mt.teacher.biz.cachedatamanager;

import com.prirator.android.mt.teacher.util.CacheUtil;
import com.prirator.android.mt.teacher.util.PreferencesUtils;

/**
 * @DESCRIPTION:订阅消息缓存编辑类
 */

public class SubMsgDataManager {

    /** 单例对象 */
    private static SubMsgDataManager INSTANCE;

    /**
     * Captured once at construction, it fixes which preference file every later read and write
     * uses.
     */
    private String userId = "";

    /** 本地订阅消息的最后更新时间 */
    private long localSubMsgTime;

    private SubMsgDataManager() {
        userId = CacheUtil.getUserId();
        initSubMsgData();
    }

    public static SubMsgDataManager getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new SubMsgDataManager();
        }
        return INSTANCE;
    }

    private void initSubMsgData() {
        localSubMsgTime = PreferencesUtils.getLong("LOCAL_DATA" + userId, "LocalSubMsgTime");
    }

    /**
     * 获取本地订阅消息misc
     *
     * @return 返回本地订阅消息
     */
    public long getLocalSubMsgTime() {
        return localSubMsgTime;
    }

    /**
     * 设置本地订阅消息misc
     */
    public void setLocalSubMsgTime(long localSubMsgTime) {
        this.localSubMsgTime = localSubMsgTime;
        PreferencesUtils.putLong("LocalSubMsgTime", localSubMsgTime, "LOCAL_DATA" + userId);
    }

    /**
     * 清除本地订阅消息misc
     */
    public void clearLocalCache() {
        setLocalSubMsgTime(0);
    }

    /**
     * 释放资源
     *
     */
    public void release() {
        localSubMsgTime = 0;
        // Unlike clearLocalCache, leaves the stored preference unchanged, so a new instance reads
        // the old time back.
        INSTANCE = null;
    }
}
