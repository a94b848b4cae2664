/*
 * Base for handlers that each take one raw system-notice payload string and act on it. A caller
 * picks a subclass, may bind a user id with toUserId, and then calls processMeta with a context
 * and the payload. Subclasses share a lazily resolved user id, which also keys the per-user
 * preference file that getAllCount reads. The class also offers a badge setter and a
 * running-process check.
 */
package com.prirator.android.mt.teacher.index.Systemnotice.processor;

import android.app.ActivityManager;
import android.content.Context;

import com.prirator.android.mt.teacher.util.CacheUtil;
import com.prirator.android.mt.teacher.util.PreferencesUtils;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractSystemNotifyProcessor {
    public Logger logger = LoggerFactory.getLogger(getClass());
    public abstract void processMeta(Context context, String meta);

    /**
     * Stays null or empty until toUserId sets it or getUserId fills it from the cache.
     */
    private String userId;

    /**
     * Returns this, so binding a user and calling processMeta can be chained on one line.
     */
    public AbstractSystemNotifyProcessor toUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getUserId() {
        // An empty id is replaced from CacheUtil and stored, so later calls skip the lookup unless
        // the cached value was also empty.
        if (StringUtils.isEmpty(userId)) {
            userId = CacheUtil.getUserId();
        }
        return userId;
    }

    public long getAllCount() {
        long unReadLeave = 0;
        long unReadVisit = 0;
        long abnormalAtt = 0;
        // All three counts come from the preference file named "LOCAL_DATA" plus the user id; for
        // example, 2 unread leaves, 1 visit and 0 abnormal attendances return 3.
        unReadLeave = PreferencesUtils.getLong("LOCAL_DATA" + getUserId(), PreferencesUtils.LEAVE_UNREAD_COUNT);
        unReadVisit = PreferencesUtils.getLong("LOCAL_DATA" + getUserId(), PreferencesUtils.INVITE_UNREAD_COUNT);
        abnormalAtt = PreferencesUtils.getLong("LOCAL_DATA" + getUserId(), PreferencesUtils.ABNORMAL_ATT_COUNT);
        return unReadLeave + unReadVisit + abnormalAtt;
    }

    /**
     * True when any running process has exactly the name "com.prirator.android.mt.teacher".
     */
    public boolean isProcessRuning(Context myContext){
        ActivityManager am = (ActivityManager)myContext.getSystemService(myContext.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo process : list){
            // Matches by exact equality, so a process whose name only starts with this string does
            // not count.
            if(process.processName.equals("com.prirator.android.mt.teacher")){
                return true;
            }
        }
      return false;
    }

    /**
     * synchronized, so calls on the same processor instance apply badge counts one at a time and
     * the last call wins.
     */
    public synchronized void setBadgeCount(Context context,int count) {
        ShortcutBadger.applyCount(context, count);
    }
}
