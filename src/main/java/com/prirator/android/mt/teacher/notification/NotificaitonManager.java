/*
 * Posts status-bar notifications for NotificationBean messages, honouring the receive, sound and
 * vibration settings loaded when the single shared instance is built. setNotificaiton takes one of
 * two paths. Messages from another process open MenuActivity. SDK callbacks first run an
 * asynchronous background check, and while the app is in front they skip the notice when the top
 * activity already shows that record. Every path ends in setNotificationLayout, which uses the
 * record id's hash as the notification id, so a later message with the same id replaces the
 * earlier one. releaseNotificaitonManager clears the flags and the instance so that the next
 * getInstance reads the settings again.
 */
package com.prirator.android.mt.teacher.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.AnnouncementManagerActivity;
import com.prirator.android.mt.teacher.activity.ElectronMsgDetailActivity;
import com.prirator.android.mt.teacher.activity.ElectronMsgManagerActivity;
import com.prirator.android.mt.teacher.activity.LeaveDetailActivity;
import com.prirator.android.mt.teacher.activity.LeaveManagerActivity;
import com.prirator.android.mt.teacher.activity.MenuActivity;
import com.prirator.android.mt.teacher.activity.SchoolAnnounceInfoActivity;
import com.prirator.android.mt.teacher.activity.SubMsgActivity;
import com.prirator.android.mt.teacher.activity.TeacherAttendanceActivity;
import com.prirator.android.mt.teacher.activity.VisitDetailActivity;
import com.prirator.android.mt.teacher.activity.VisitManagerActivity;
import com.prirator.android.mt.teacher.biz.SettingsAppBiz;
import com.prirator.android.mt.teacher.util.ActivityManager;
import com.prirator.android.mt.teacher.util.CheckProcessAsyTask;
import com.prirator.android.mt.teacher.util.TimeHelper;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 状态栏与notification管理
 *
 */
public class NotificaitonManager {

    /**
     * Context passed to the first getInstance call; contexts passed to later calls are ignored
     * while the instance exists.
     */
    private Context mContext;

    private NotificationManager mNotificationMgr;

    /**
     * Shared instance, created lazily by getInstance and set back to null by
     * releaseNotificaitonManager.
     */
    public static NotificaitonManager INSTANCE = null;

    /**
     * Static timestamp holder; in this class it is only reset to 0 by releaseNotificaitonManager.
     */
    public static AtomicLong lastRemindTime = new AtomicLong(0);

    private boolean mRecNewNotification = false;    // 是否接受通知

    /**
     * When true, the default vibration is added to each posted notification.
     */
    private boolean mVibration = false;

    /**
     * When true, the default sound is added to each posted notification.
     */
    private boolean mSound = false;

    private NotificaitonManager(Context context) {
        this.mContext = context;
        this.mNotificationMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The three settings are read once here, each defaulting to true when unset. Later changes
        // take effect only through the setters, or after a release followed by a fresh
        // getInstance.
        this.mRecNewNotification = SettingsAppBiz.getSharedSettingMode(mContext, "receive.new.notification", true);
        this.mSound = SettingsAppBiz.getSharedSettingMode(mContext, "sound.reminder", true);
        this.mVibration = SettingsAppBiz.getSharedSettingMode(mContext, "vibration.reminder", true);
    }

    /**
     * Returns the shared instance, creating it with cxt on first use or after a release.
     */
    public static NotificaitonManager getInstance(Context cxt) {
        if (INSTANCE == null) {
            INSTANCE = new NotificaitonManager(cxt);
        }
        return INSTANCE;
    }

    /**
     * 发送状体栏通知
     *
     * @param notificationBean 通知消息实体类
     * @param fromSDKcallback  是否是从sdk的callback调用的
     */
    public void setNotificaiton(NotificationBean notificationBean, boolean fromSDKcallback) {
        // A null bean is ignored without posting anything.
        if (notificationBean != null) {
            // A false fromSDKcallback means the message came from another process. That message
            // gets a generic notice that opens MenuActivity rather than the record's detail
            // screen.
            if (!fromSDKcallback) {
                dealNotificationFromOtherProcess(notificationBean);
            } else {
                dealSdkCallBackNotification(notificationBean);
            }
        }
    }

    /**
     * 来自sdk回调的通知，先检查应用是否在后台
     */
    private void dealSdkCallBackNotification(final NotificationBean notificationBean) {
        // The foreground or background choice is made in the listener once the check task
        // finishes. The notification is therefore posted when that result arrives, not within this
        // call.
        CheckProcessAsyTask asyTask = new CheckProcessAsyTask();
        asyTask.setProcessCheckFinishedListener(new CheckProcessAsyTask.IProcessCheckFinishedListener() {
            @Override
            public void onProcessCheckFinished(boolean inBackground) {
                if (inBackground) {
                    dealInBackGround(notificationBean);
                } else {
                    dealInFrontGround(notificationBean);
                }
            }

        });
        asyTask.execute("");
    }

    /**
     * 在front的时候处理通知
     */
    private void dealInFrontGround(final NotificationBean notificationBean) {
        String recId = notificationBean.getmRecId();
        String tickerText = notificationBean.getmContent();
        long timeStamp = notificationBean.getmTimeStamp();
        int type = notificationBean.getmType();
        Class mClass = notificationBean.getmClass();
        int status = notificationBean.getStatus();
        // The record-specific PendingIntent is built before the decision so that it is ready for
        // whichever branch posts.
        PendingIntent pd = getPendingIntent(recId, tickerText, timeStamp, type, mClass, status);
        Activity topAct = ActivityManager.getInstance().getLastActivity();
        // With no tracked activity, nothing on screen can already show the message, so it is
        // posted.
        if (topAct == null) {
            setNotificationLayout(mContext, tickerText, pd, recId, timeStamp);
        } else {
            // 当前页面已在展示对应内容时不再弹出通知
            switch (type) {
                case NotificationBean.TYPE_INTERNAL:
                    // Internal messages are suppressed whenever SubMsgActivity is on top, whatever
                    // record it shows.
                    if (!(topAct instanceof SubMsgActivity)) {
                        setNotificationLayout(mContext, tickerText, pd, recId, timeStamp);
                    }
                    break;
                case NotificationBean.TYPE_SECURITY_INVITE:
                    if (!(topAct instanceof VisitManagerActivity)) {
                        // The list screen suppresses every invite notice, while a detail screen
                        // suppresses only the one whose id equals recId. Example: a
                        // VisitDetailActivity showing id "a" hides a notice for "a" but posts one
                        // for "b".
                        if (topAct instanceof VisitDetailActivity) {
                            if (!((VisitDetailActivity) topAct).id.equals(recId)) {
                                setNotificationLayout(mContext, tickerText, pd, recId, timeStamp);
                            }
                        } else {
                            setNotificationLayout(mContext, tickerText, pd, recId, timeStamp);
                        }
                    }
                    break;
                case NotificationBean.TYPE_SECURITY_LEAVE:
                    // Same rule as for invites, using the leave list and leave detail screens.
                    if (!(topAct instanceof LeaveManagerActivity)) {
                        if (topAct instanceof LeaveDetailActivity) {
                            if (!((LeaveDetailActivity) topAct).id.equals(recId)) {
                                setNotificationLayout(mContext, tickerText, pd, recId, timeStamp);
                            }
                        } else {
                            setNotificationLayout(mContext, tickerText, pd, recId, timeStamp);
                        }
                    }
                    break;
                case NotificationBean.TYPE_SECURITY_ATTENDANCE:
                    // Attendance notices are suppressed whenever the attendance screen is on top,
                    // without comparing ids.
                    if (!(topAct instanceof TeacherAttendanceActivity)) {
                        setNotificationLayout(mContext, tickerText, pd, recId, timeStamp);
                    }
                    break;
                case NotificationBean.TYPE_NOTICE_REMIND:
                case NotificationBean.TYPE_SCHOOL_ANNOUNCEMENT:
                    // Both announcement kinds share the announcement list and detail screens as
                    // suppressors; the detail screen is matched through its mRecId.
                    if (!(topAct instanceof AnnouncementManagerActivity)) {
                        if (topAct instanceof SchoolAnnounceInfoActivity) {
                            SchoolAnnounceInfoActivity sch = (SchoolAnnounceInfoActivity) topAct;
                            if (!sch.mRecId.equals(recId)) {
                                setNotificationLayout(mContext, tickerText, pd, recId, timeStamp);
                            }
                        } else {
                            setNotificationLayout(mContext, tickerText, pd, recId, timeStamp);

                        }
                    }
                    break;
                case NotificationBean.TYPE_ELECTRON_MSG:
                    // Electronic messages follow the list/detail rule, matching recId against the
                    // detail screen's messageId.
                    if (!(topAct instanceof ElectronMsgManagerActivity)) {
                        if (topAct instanceof ElectronMsgDetailActivity) {
                            if (!((ElectronMsgDetailActivity) topAct).messageId.equals(recId)) {
                                setNotificationLayout(mContext, tickerText, pd, recId, timeStamp);
                            }
                        } else {
                            setNotificationLayout(mContext, tickerText, pd, recId, timeStamp);
                        }
                    }
                    break;
                // Express notices are posted even when an express screen is open.
                case NotificationBean.TYPE_EXPRESS:
                    setNotificationLayout(mContext, tickerText, pd, recId, timeStamp);
                    break;
                // TYPE_DEFAULT and unlisted types post nothing while the app is in front.
                default:
                    break;
            }
        }
    }

    /**
     * 在后台的时候处理通知
     */
    private void dealInBackGround(final NotificationBean notificationBean) {
        String recId = notificationBean.getmRecId();
        String tickerText = notificationBean.getmContent();
        long timeStamp = notificationBean.getmTimeStamp();
        int type = notificationBean.getmType();
        Class mClass = notificationBean.getmClass();
        int status = notificationBean.getStatus();
        PendingIntent pd = getPendingIntent(recId, tickerText, timeStamp, type, mClass, status);
        // In the background nothing on screen can show the record, so every type is posted,
        // including TYPE_DEFAULT.
        setNotificationLayout(mContext, tickerText, pd, recId, timeStamp);
    }

    /**
     * 获取pending的intent
     */
    private PendingIntent getPendingIntent(String recId, String tickerText, long timeStamp, int type, Class clazz, int status) {

        // The target is the bean's own activity class, so tapping opens that record's screen.
        Intent intent = new Intent(mContext, clazz);
        intent.addFlags(838860800);

        Bundle bundle = new Bundle();
        // Extra keys differ by type and must match what each target activity reads. TYPE_INTERNAL
        // and unlisted types get an empty bundle.
        switch (type) {
            case NotificationBean.TYPE_SECURITY_INVITE:
                bundle.putString("visit_detail_id", recId);
                bundle.putBoolean("isFromNotification", true);
                bundle.putInt("status_unread", 0);
                break;
            case NotificationBean.TYPE_SECURITY_LEAVE:
                bundle.putString("leave_detail_id", recId);
                bundle.putBoolean("isFromNotification", true);
                bundle.putInt("status_unread", 0);
                break;
            case NotificationBean.TYPE_SECURITY_ATTENDANCE:
                bundle.putString("abnormal_attendance", recId);
                bundle.putBoolean("isFromNotification", true);
                break;
            case NotificationBean.TYPE_EXPRESS:
                // status carries the express state; it is 0 for beans built from any other source.
                bundle.putInt("expressState", status);
                bundle.putString("expressId", recId);
                bundle.putBoolean("isFromNotification", true);
                break;
            case NotificationBean.TYPE_SCHOOL_ANNOUNCEMENT:
            case NotificationBean.TYPE_NOTICE_REMIND:
                bundle.putString("recId", recId);
                bundle.putBoolean("isFromNotification", true);
                bundle.putBoolean("read", false);
                bundle.putBoolean("join", false);
                bundle.putBoolean("overDue", false);
                break;
            case NotificationBean.TYPE_ELECTRON_MSG:
                bundle.putString("electron_msg_id", recId);
                bundle.putBoolean("isFromNotification", true);
                break;
            default:
                break;
        }

        intent.putExtras(bundle);
        // The request code is recId's hash, and FLAG_UPDATE_CURRENT is set. A new message for the
        // same record therefore reuses the existing PendingIntent, carrying these fresh extras.
        // recId must be non-null because its hashCode is taken.
        return PendingIntent.getActivity(mContext, recId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 处理来自其他进程的通知
     */
    private void dealNotificationFromOtherProcess(NotificationBean notificationBean) {
        // Only id, text and time are used here. Type and target class play no part, because this
        // notice opens MenuActivity.
        String recId = notificationBean.getmRecId();
        String tickerText = notificationBean.getmContent();
        long timeStamp = notificationBean.getmTimeStamp();
        // 点击通知启动的activity
        Intent intent = new Intent(mContext, MenuActivity.class);
        // PendingIntent.FLAG_UPDATE_CURRENT用来刷新可能已经存在的相同的Pendingintent
        PendingIntent pd = PendingIntent.getActivity(mContext, recId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        setNotificationLayout(mContext, tickerText, pd, recId, timeStamp);
    }

    /**
     * 设置通知
     */
    private void setNotificationLayout(Context context, String tickerText, PendingIntent pd, String msgId, long time) {
        // When receiving is off, the call returns without posting or cancelling anything.
        if (mRecNewNotification) {
            // The current time sets the notification's when value and replaces a missing message
            // time below.
            long timestamp = TimeHelper.getCurMillis();
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setTicker(tickerText)// 状态栏显示的提示文字
                    .setWhen(timestamp)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(tickerText)// 内容
                    .setContentIntent(pd)
                    .setPriority(Notification.PRIORITY_HIGH);
            // On API 21 and above the small icon is bar_icon; older versions use the launcher
            // logo.
            if (Build.VERSION.SDK_INT >= 21) {//如果是5.0以上
                mBuilder.setSmallIcon(R.drawable.bar_icon);
            } else {
                mBuilder.setSmallIcon(R.mipmap.launcher_logo);
            }
            // A custom layout supplies the shown content: the app name as title, the message text,
            // the formatted time and the launcher logo.
            RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
            view.setTextViewText(R.id.notification_title, context.getResources().getString(R.string.app_name));
            view.setTextViewText(R.id.notification_text, tickerText);
            // A time of 0 or less is replaced by the current time. For example, a bean with time 0
            // shows the moment of posting, formatted with FORMAT_Y_M_D_H_M.
            String timeTx = TimeHelper.getFormatTime(time <= 0 ? timestamp : time, TimeHelper.FORMAT_Y_M_D_H_M);
            view.setTextViewText(R.id.notification_time, timeTx);
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.launcher_logo);
            view.setImageViewBitmap(R.id.notification_image, bm);
            mBuilder.setContent(view);
            Notification notification = mBuilder.build();
            // Sound and vibration are added to defaults only after build, and only when their
            // flags are on; lights are added on every post.
            if (mSound) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            if (mVibration) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            //点击后自动清除
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // The notification id is msgId's hash, the same value as the PendingIntent request
            // code. A second notice for the same id replaces the first, and cancelNotificaitonById
            // needs this same hash to remove it.
            mNotificationMgr.notify(msgId.hashCode(), notification);
        }
    }

    public boolean ismRecNewNotification() {
        return mRecNewNotification;
    }

    /**
     * Affects only later posts; the setter just updates the in-memory field.
     */
    public void setmRecNewNotification(boolean mRecNewNotification) {
        this.mRecNewNotification = mRecNewNotification;
    }

    public boolean ismVibration() {
        return mVibration;
    }

    public void setmVibration(boolean mVibration) {
        this.mVibration = mVibration;
    }

    public boolean ismSound() {
        return mSound;
    }

    public void setmSound(boolean mSound) {
        this.mSound = mSound;
    }

    /**
     * 释放NotificaitonManager控制类
     */
    public void releaseNotificaitonManager() {
        // Turning the flags off stops this object from posting. Nulling INSTANCE makes the next
        // getInstance build a new manager that reads the settings again.
        this.mRecNewNotification = false;
        this.mVibration = false;
        this.mSound = false;
        lastRemindTime.set(0);
        INSTANCE = null;
    }

    /**
     * 清空状态栏所有通知
     */
    public void cancelAllNotifications() {
        // mNotificationMgr comes from getSystemService in the constructor; the null check covers a
        // null result there.
        if (mNotificationMgr != null) {
            mNotificationMgr.cancelAll();
        }
    }

    /**
     * 清除状态栏某一指定通知
     *
     * @param id 通知id
     */
    public void cancelNotificaitonById(int id) {
        // id must be the hashCode of the record id used when the notification was posted.
        if (mNotificationMgr != null) {
            mNotificationMgr.cancel(id);
        }
    }
}
