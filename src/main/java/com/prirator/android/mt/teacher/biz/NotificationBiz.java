/*
 * Builds and posts status-bar notifications for incoming notices, sub-messages, security,
 * attendance, leave and visit items, announcements and their reminders, electronic messages,
 * express, HTML-app, meeting and teacher-leave messages. Each public entry point packs the message
 * id and some flags into an Intent and wraps it in a PendingIntent whose request code is usually
 * the id string's hashCode. Most entry points then wait for a CheckProcessAsyTask result and check
 * whether the activity on top already shows that item. If it does not, a private layout method
 * reads the notification, sound and vibration switches from SettingsAppBiz, fills a custom
 * RemoteViews layout and calls NotificationManager.notify with the id string's hashCode, so a
 * repeat of the same id replaces the earlier entry. All members are static and are called without
 * an instance.
 */
package com.prirator.android.mt.teacher.biz;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.ElectronMsgDetailActivity;
import com.prirator.android.mt.teacher.activity.LeaveDetailActivity;
import com.prirator.android.mt.teacher.activity.LeaveManagerActivity;
import com.prirator.android.mt.teacher.activity.MeetingInfoActivity;
import com.prirator.android.mt.teacher.activity.NoticeInfoActivity;
import com.prirator.android.mt.teacher.activity.SchoolAnnounceInfoActivity;
import com.prirator.android.mt.teacher.activity.SubMsgActivity;
import com.prirator.android.mt.teacher.activity.TeacherAttendanceActivity;
import com.prirator.android.mt.teacher.activity.VisitDetailActivity;
import com.prirator.android.mt.teacher.activity.VisitManagerActivity;
import com.prirator.android.mt.teacher.activity.teacherleave.TeacherLeaveDetailActivity;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.model.ElectronMsgTransmission;
import com.prirator.android.mt.teacher.model.ExpressTransmission;
import com.prirator.android.mt.teacher.model.HtmlAppTransmission;
import com.prirator.android.mt.teacher.model.MeetingMeta;
import com.prirator.android.mt.teacher.model.NewTask;
import com.prirator.android.mt.teacher.model.NoticeMeta;
import com.prirator.android.mt.teacher.model.NoticeRemindTransmission;
import com.prirator.android.mt.teacher.model.SecurityMsg;
import com.prirator.android.mt.teacher.model.SubMsgTransmission;
import com.prirator.android.mt.teacher.model.teacherleave.TeacherLeaveMeta;
import com.prirator.android.mt.teacher.util.ActivityManager;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.CheckProcessAsyTask;
import com.prirator.android.mt.teacher.util.TimeHelper;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("ALL")
public class NotificationBiz {
    
    public static final int NOTIFICATION = 0;
    public static final int WORK_FRAGMENT = 1;
    public static final int NOTICE_FRAGMENT = 2;
    
    // 消息ID列表
    public static List<Integer> mSubMsgNotificationIds = new ArrayList<Integer>();
    
	//显示通知栏消息
	public static void setNotificationNotice(Context activity , NewTask task,String message) {
		// The notice detail screen is the target. If ActivityUtil.isRunInBack returns true,
		// showNotification posts a status-bar entry. If it returns false, noticeSoundReminder only
		// plays the sound and vibration allowed by the same settings, and nothing is posted.
		Intent it = new Intent(activity, NoticeInfoActivity.class);
        if (ActivityUtil.isRunInBack(activity)) {
        	showNotification(activity, it, task,message);
		} else {
			noticeSoundReminder(activity);
		}
        //定时1秒后刷新通知列表
        Timer timer=new Timer();
        // java.util.Timer runs this task on its own background thread after 1000 ms.
        // NOTICE_INDEX_AUTO_REFRESH is therefore posted to EventBus from that thread after either
        // branch above, whether or not a notification was shown.
        timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				EventBus.getDefault().post(Event.NOTICE_INDEX_AUTO_REFRESH);
			}
		}, 1000);
	}
	
	/**
     * 应用在后台或当前页面不是子消息页面时，显示通知栏信息
     * @param activity 活动上下文
     * @param transmission  子消息
     */
	public static void setNotificationSubMsg(final Context activity, final SubMsgTransmission transmission) {
        // The Intent carries no extras, so every sub-message notification opens the same
        // SubMsgActivity screen. Only the request code, taken from the transmission id, keeps
        // their PendingIntents apart.
        final Intent intent = new Intent(activity, SubMsgActivity.class);
        
        // 重置角标
        EventBus.getDefault().post(Event.HAS_SUB_MSG);

		CheckProcessAsyTask task = new CheckProcessAsyTask();
		task.setProcessCheckFinishedListener(new CheckProcessAsyTask.IProcessCheckFinishedListener() {
			@Override
			public void onProcessCheckFinished(boolean result) {
				// A true result always leads to a notification. Otherwise the notification is
				// skipped only when the last activity is a SubMsgActivity. A null last activity
				// fails the instanceof test, so it also gets a notification.
				if (result) {
					showNotification(activity, intent, transmission);
				} else {
					Activity mActivity = ActivityManager.getInstance().getLastActivity();
					if(!(mActivity instanceof SubMsgActivity)){
						showNotification(activity, intent, transmission);
					}
				}
			}
		});
		task.execute("");
	}
    
	/**
     * 显示通知详情的通知栏信息
     * @param activity 上下文
     * @param intent 跳转到通知详情的Intent
     */
    private static void showNotification(Context activity, Intent intent, NewTask newTask,String message) {
        // The Intent is started through a PendingIntent, possibly from a non-Activity Context,
        // which is why NEW_TASK is set. SINGLE_TOP reuses a NoticeInfoActivity already at the top
        // of its task instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        // recId comes from getN(). read and join are false, flag is 0, and isFromNotification is
        // true, as in the other entry points here.
        bundle.putString("recId", newTask.getN());
        bundle.putBoolean("read", false);
        bundle.putInt("flag", 0);
        bundle.putBoolean("join", false);
        bundle.putBoolean("isFromNotification", true);
        intent.putExtras(bundle);
        // Android matches PendingIntents by the Intent's action, data and component plus the
        // request code, and extras are not compared. Using getN().hashCode() gives each notice its
        // own PendingIntent. FLAG_UPDATE_CURRENT rewrites the extras when the same notice arrives
        // again.
        PendingIntent pd = PendingIntent.getActivity(activity, newTask.getN().hashCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // getM() is passed both as the text and as the id string. The notification id is therefore
        // getM().hashCode(), while the PendingIntent uses getN().hashCode(). Two notices with
        // identical text replace each other in the status bar.
        setNotificationLayout(newTask.getM(), activity, pd, newTask.getM());
    }
    
    /**
     * 设置新教学内容提醒声音或振动
     * @param activity 活动上下文
     */
    private static void noticeSoundReminder(Context activity) {
        // Reads the same sound.reminder and vibration.reminder keys that the notification builders
        // below use. Each is read with true as the third argument.
        boolean sound = SettingsAppBiz.getSharedSettingMode(activity, "sound.reminder",
                true);
        boolean reminder = SettingsAppBiz.getSharedSettingMode(activity, "vibration.reminder",
                true);
        if (sound) {
            // Plays the default notification sound directly through Ringtone, because no
            // Notification is posted on this path to carry DEFAULT_SOUND.
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(activity, notification);
            r.play();
        }
        if (reminder) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern {300, 500} waits 300 ms and then vibrates for 500 ms. Repeat index -1
            // means the pattern runs once.
            vibrator.vibrate(new long[] { 300, 500 }, -1);
        }
    }
    
    /**
     * 设置消息列表通知声音与震动
     * @param tickerText 显示通知内容
     * @param activity ,通知创建对象上下文
     * @param pd pending intent 通知内部转向操作 
     * @param id ，对象id
     */
    private static void setNotificationLayout(String tickerText, Context activity, PendingIntent pd, String id) {
        // receive.new.notification decides only whether notify is called at the end.
        // sound.reminder and vibration.reminder decide whether DEFAULT_SOUND and DEFAULT_VIBRATE
        // are added to the built Notification.
        boolean showNotification = SettingsAppBiz.getSharedSettingMode(activity,
                "receive.new.notification", true);
        boolean sound = SettingsAppBiz
                .getSharedSettingMode(activity, "sound.reminder", true);
        boolean reminder = SettingsAppBiz.getSharedSettingMode(activity,
                "vibration.reminder", true);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        long time = System.currentTimeMillis();
        // The ticker and content text are both the message text, and the title is the app name.
        // PRIORITY_HIGH ranks the entry above default-priority notifications.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(activity)
                .setTicker(tickerText)//设置图标、文字等
                .setWhen(time)//设置时间
                .setContentTitle(activity.getResources().getString(R.string.app_name))//设置标题文字
                .setContentText(tickerText)//设置内容文字
                .setContentIntent(pd)//这里添加点击开启的intent
                .setPriority(Notification.PRIORITY_HIGH);
        // 5.0及以上版本使用透明状态栏图标
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.bar_icon);
        } else {
            mBuilder.setSmallIcon(R.mipmap.launcher_logo);
        }

        // The custom layout repeats the app name, the message text, a minute-precision timestamp
        // and the launcher logo. setContent below installs it as the notification's content view.
        RemoteViews view = new RemoteViews(activity.getPackageName(), R.layout.notification_layout);
        //设置标题
        view.setTextViewText(R.id.notification_title, activity.getResources().getString(R.string.app_name));
        //设置内容
        view.setTextViewText(R.id.notification_text, tickerText);
        //设置时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Formats the same moment passed to setWhen as yyyy-MM-dd HH:mm in the device's default
        // time zone, so seconds are dropped.
        String temp = sdf.format(new Date(time));
        view.setTextViewText(R.id.notification_time, temp);
        //设置图标
        Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.launcher_logo);
        view.setImageViewBitmap(R.id.notification_image, bm);

        mBuilder.setContent(view);
        // defaults and flags are changed on the built Notification rather than on the builder.
        // Those changes are what notify receives.
        Notification notification = mBuilder.build();

        if (sound) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        if (reminder) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        // DEFAULT_LIGHTS is added whatever the settings say. The |= keeps any sound or vibration
        // bits already set.
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        // This is a plain assignment, so any flag that build() set is replaced and only
        // FLAG_AUTO_CANCEL remains. A tap on the entry therefore removes it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        if (showNotification) {
            // The whole Notification is built even when the switch is off; only this call is
            // skipped. The id is id.hashCode(), so the same id string replaces the earlier entry,
            // and cancelNotificationById needs that same hash to remove it.
            manager.notify(id.hashCode(), notification);
        }
    }
    
    /**
     * 清除消息提示
     * @param id 信息的id
     */
    public static void cancelNotificationById(Activity activity, int id){
        // id must be the int used at notify time, which is the hashCode of the message's id
        // string. For example, pass securityMsg.getId().hashCode() to clear a security message.
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }
    
    /**
     * 清除所有消息提示
     */
    public static void clearAllNotifications(){
        // Uses the application Context from MTApplication, so no Activity is needed. cancelAll
        // removes every notification this app has posted, whichever method here posted it.
        NotificationManager manager = (NotificationManager) MTApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
    
    /**
     * 显示通知栏信息
     * 
     * @param activity
     *            Context对象
     * @param intent
     *            Intent对象
     * @param transmission
     *            子消息
     */
    private static void showNotification(Context activity, Intent intent, SubMsgTransmission transmission) {
        // Uses the same three switches as the layout helpers. This copy formats the row time
        // through TimeHelper and takes the text from getMsgContent().
        boolean showNotification = SettingsAppBiz.getSharedSettingMode(activity, "receive.new.notification", true);
        boolean sound = SettingsAppBiz.getSharedSettingMode(activity, "sound.reminder", true);
        boolean reminder = SettingsAppBiz.getSharedSettingMode(activity, "vibration.reminder", true);
        
        // The request code here and the notify id below both come from
        // transmission.getId().hashCode(). A repeat of the same sub-message therefore refreshes
        // the PendingIntent's extras and replaces the visible entry.
        PendingIntent pd = PendingIntent.getActivity(activity, transmission.getId().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        long time = System.currentTimeMillis();
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(activity)
                .setTicker(transmission.getMsgContent())//设置图标、文字等
                .setWhen(time)//设置时间
                .setContentTitle(activity.getResources().getString(R.string.app_name))//设置标题文字
                .setContentText(transmission.getMsgContent())//设置内容文字
                .setContentIntent(pd)//这里添加点击开启的intent
                .setPriority(Notification.PRIORITY_HIGH);
        // 5.0及以上版本使用透明状态栏图标
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.bar_icon);
        } else {
            mBuilder.setSmallIcon(R.mipmap.launcher_logo);
        }

        RemoteViews view = new RemoteViews(activity.getPackageName(), R.layout.notification_layout);
        //设置标题
        view.setTextViewText(R.id.notification_title, activity.getResources().getString(R.string.app_name));
        //设置内容
        view.setTextViewText(R.id.notification_text, transmission.getMsgContent());
        //设置时间
        view.setTextViewText(R.id.notification_time, TimeHelper.getFormatTime(time, TimeHelper.FORMAT_Y_M_D_H_M));
        //设置图标
        Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.launcher_logo);
        view.setImageViewBitmap(R.id.notification_image, bm);

        mBuilder.setContent(view);
        Notification notification = mBuilder.build();

        if (sound) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        if (reminder) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        if (showNotification) {
            manager.notify(transmission.getId().hashCode(), notification);
        }
    }
    
    /**
     * 设置通知显示图标、内容，设置监听事件
     * 
     * @param context 上下文，用于获取消息类型开关值
     * @param tickerText 提示内容
     * @param pd 点击通知栏信息的处理程序
     * @param requestCode 通知标示
     * @param time 显示的消息时间，小于等于0时使用当前时间
     */
    private static void setNotificationLayout(Context context, String tickerText, PendingIntent pd, String requestCode, long time) {
        // The caller's time is used only for the row text. setWhen always gets the current time
        // held in time2.
        boolean showNotification = SettingsAppBiz.getSharedSettingMode(context,
                "receive.new.notification", true);
        boolean sound = SettingsAppBiz.getSharedSettingMode(context, "sound.reminder", true);
        boolean reminder = SettingsAppBiz.getSharedSettingMode(context,
                "vibration.reminder", true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        long time2 = System.currentTimeMillis();
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setTicker(tickerText)//设置图标、文字等
                .setWhen(time2)//设置时间
                .setContentTitle(context.getResources().getString(R.string.app_name))//设置标题文字
                .setContentText(tickerText)//设置内容文字
                .setContentIntent(pd)//这里添加点击开启的intent
                .setPriority(Notification.PRIORITY_HIGH);
        // 5.0及以上版本使用透明状态栏图标
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.bar_icon);
        } else {
            mBuilder.setSmallIcon(R.mipmap.launcher_logo);
        }

        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
        //设置标题
        view.setTextViewText(R.id.notification_title, context.getResources().getString(R.string.app_name));
        //设置内容
        view.setTextViewText(R.id.notification_text, tickerText);
        //设置时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String temp = "";
        // Callers pass 0 or -1 to get the current time, because any value of 0 or less formats
        // time2. A positive millisecond value, such as a stored message time, is formatted as
        // given.
        if (time <= 0) {
            temp = sdf.format(new Date(time2));
        } else {
            temp = sdf.format(new Date(time));
        }
        view.setTextViewText(R.id.notification_time, temp);
        //设置图标
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.launcher_logo);
        view.setImageViewBitmap(R.id.notification_image, bm);

        mBuilder.setContent(view);
        Notification notification = mBuilder.build();

        if (sound) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        if (reminder) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        if (showNotification) {
            // The requestCode string's hash is the notification id. Most callers also build their
            // PendingIntent request code from the same string, so the tap target and the replaced
            // entry belong to the same item.
            manager.notify(requestCode.hashCode(), notification);
        }
    }

	/**
	 * 设置消息列表通知声音与震动
	 * @param activity ,通知创建对象上下文
	 * @param securityMsg 安全教育消息
	 * @param extraKey 传递给详情页面通知key
	 * @param clazz 安全教育详情页面
	 */
	public static void setSecurityNotification(final Context activity,final String extraKey,final SecurityMsg securityMsg,final Class clazz){
		// A null target class turns the whole method into a no-op, and nothing is posted.
		if (clazz != null) {
			Bundle bundle = new Bundle();
			final Intent it = new Intent(activity, clazz);

			it.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			// The message id is stored under the caller's extraKey, so the detail screen reads it
			// by that key. The same key also selects the suppression branch below.
			bundle.putString(extraKey, securityMsg.getId());
			bundle.putBoolean("isFromNotification", true);
			
			it.putExtras(bundle);
			// The request code is the hash of the message id, and FLAG_UPDATE_CURRENT refreshes
			// the extras when the same message id arrives again.
			final PendingIntent pd = PendingIntent.getActivity(activity, securityMsg.getId().hashCode(),
					it, PendingIntent.FLAG_UPDATE_CURRENT);
			CheckProcessAsyTask task = new CheckProcessAsyTask();
			task.setProcessCheckFinishedListener(new CheckProcessAsyTask.IProcessCheckFinishedListener() {
				@Override
				public void onProcessCheckFinished(boolean result) {
					if (result) {
						// getTime() is shown in the row when it is positive; 0 or less falls back
						// to the current time.
						setNotificationLayout(activity, securityMsg.getContent(), pd, securityMsg.getId() , securityMsg.getTime());
					} else {
						Activity mActivity = ActivityManager.getInstance().getLastActivity();
						// The notification is suppressed in exactly three cases. An
						// abnormal_attendance message is dropped while TeacherAttendanceActivity
						// is on top. A visit_detail_id message is dropped while
						// VisitDetailActivity shows the same id. A leave_detail_id message is
						// dropped while LeaveDetailActivity shows the same id. Every other branch,
						// including the final else, posts the notification, for example
						// leave_detail_id while VisitManagerActivity is on top.
						if("abnormal_attendance".equals(extraKey)){
							if(!(mActivity instanceof TeacherAttendanceActivity)){
								setNotificationLayout(activity, securityMsg.getContent(), pd, securityMsg.getId() , securityMsg.getTime());
							}
						}else if ((mActivity instanceof VisitManagerActivity)&&extraKey.equals("leave_detail_id")){
							setNotificationLayout(activity, securityMsg.getContent(), pd, securityMsg.getId() , securityMsg.getTime());
						}else if ((mActivity instanceof VisitDetailActivity)&&extraKey.equals("leave_detail_id")){
							setNotificationLayout(activity, securityMsg.getContent(), pd, securityMsg.getId() , securityMsg.getTime());
						}else if ((mActivity instanceof VisitDetailActivity)&&extraKey.equals("visit_detail_id")){
							// Compares the open VisitDetailActivity's id field with the incoming
							// id. Only equal ids skip the notification.
							if(!((VisitDetailActivity) mActivity).id.equals(securityMsg.getId())){
								setNotificationLayout(activity, securityMsg.getContent(), pd, securityMsg.getId() , securityMsg.getTime());
							}
						}else if ((mActivity instanceof LeaveManagerActivity)&&extraKey.equals("visit_detail_id")){
							setNotificationLayout(activity, securityMsg.getContent(), pd, securityMsg.getId() , securityMsg.getTime());
						}else if ((mActivity instanceof LeaveDetailActivity)&&extraKey.equals("visit_detail_id")){
							setNotificationLayout(activity, securityMsg.getContent(), pd, securityMsg.getId() , securityMsg.getTime());
						}else if ((mActivity instanceof LeaveDetailActivity)&&extraKey.equals("leave_detail_id")){
							// Same id comparison as for visits, here against the
							// LeaveDetailActivity on top.
							if(!((LeaveDetailActivity) mActivity).id.equals(securityMsg.getId())){
								setNotificationLayout(activity, securityMsg.getContent(), pd, securityMsg.getId() , securityMsg.getTime());
							}
						}else{
							setNotificationLayout(activity, securityMsg.getContent(), pd, securityMsg.getId() , securityMsg.getTime());
						}
					}
				}
			});
			task.execute("");
		}
	}

	/**
	 * 设置消息列表通知声音与震动
	 * @param activity ,通知创建对象上下文
	 * @param noticeMeta 公告信息
	 * @param clazz 公告详情
	 */
	public static void setNotificationAnnouncement(final Context activity, final NoticeMeta noticeMeta, final Class clazz) {

		// A null target class makes this a no-op.
		if (clazz != null) {
			Bundle bundle = new Bundle();
			final Intent it = new Intent(activity, clazz);
			it.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			// recId identifies the announcement. read, join and overDue are all false, and
			// isFromNotification is true.
			bundle.putString("recId", noticeMeta.getRecId());
			bundle.putBoolean("isFromNotification", true);
			bundle.putBoolean("read", false);
			bundle.putBoolean("join", false);
			bundle.putBoolean("overDue", false);
			it.putExtras(bundle);
			// The request code is recId's hash. An announcement reminder with the same recId uses
			// the same request code, and its FLAG_UPDATE_CURRENT overwrites these extras.
			final PendingIntent pd = PendingIntent.getActivity(activity, noticeMeta.getRecId().hashCode(),
					it, PendingIntent.FLAG_UPDATE_CURRENT);
			CheckProcessAsyTask task = new CheckProcessAsyTask();
			task.setProcessCheckFinishedListener(new CheckProcessAsyTask.IProcessCheckFinishedListener() {
				@Override
				public void onProcessCheckFinished(boolean result) {
					if (result) {
						// noticeMeta.getTime() sets the row time when it is positive.
						setNotificationLayout(activity, noticeMeta.getContent(), pd, noticeMeta.getRecId() , noticeMeta.getTime());
					} else {
						Activity mActivity = ActivityManager.getInstance().getLastActivity();
						// The only suppression is a SchoolAnnounceInfoActivity on top whose mRecId
						// equals this announcement's recId. Any other top activity, including
						// null, gets the notification.
						if(!(mActivity instanceof SchoolAnnounceInfoActivity)){
							setNotificationLayout(activity, noticeMeta.getContent(), pd, noticeMeta.getRecId() , noticeMeta.getTime());
						}else{
							String mRecId = ((SchoolAnnounceInfoActivity) mActivity).mRecId;
							if(!mRecId.equals(noticeMeta.getRecId())){
								setNotificationLayout(activity, noticeMeta.getContent(), pd, noticeMeta.getRecId() , noticeMeta.getTime());
							}
						}
					}
				}
			});
			task.execute("");
		}
	}

	/**
	 * 设置消息列表通知声音与震动
	 * @param activity ,通知创建对象上下文
	 * @param noticeRemindTransmission 公告提醒信息
	 * @param clazz 公告详情
	 */
	public static void setNotificationAnnouncementRemind(final Context activity, final NoticeRemindTransmission noticeRemindTransmission, final Class clazz) {

		// A null target class makes this a no-op.
		if (clazz != null) {
			Bundle bundle = new Bundle();
			final Intent it = new Intent(activity, clazz);
			it.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			// The extras match those of setNotificationAnnouncement, so the target screen receives
			// the same keys for both kinds of message.
			bundle.putString("recId", noticeRemindTransmission.getRecId());
			bundle.putBoolean("isFromNotification", true);
			bundle.putBoolean("read", false);
			bundle.putBoolean("join", false);
			bundle.putBoolean("overDue", false);
			it.putExtras(bundle);
			final PendingIntent pd = PendingIntent.getActivity(activity, noticeRemindTransmission.getRecId().hashCode(),
					it, PendingIntent.FLAG_UPDATE_CURRENT);
			CheckProcessAsyTask task = new CheckProcessAsyTask();
			task.setProcessCheckFinishedListener(new CheckProcessAsyTask.IProcessCheckFinishedListener() {
				@Override
				public void onProcessCheckFinished(boolean result) {
					if (result) {
						// -1 makes the row show the current time, and getRemindTxt() is the body
						// text. The notify id is recId's hash, so this reminder replaces a visible
						// announcement with the same recId.
						setNotificationLayout(activity, noticeRemindTransmission.getRemindTxt(), pd, noticeRemindTransmission.getRecId() , -1);
					} else {
						Activity mActivity = ActivityManager.getInstance().getLastActivity();
						// Suppression works as in setNotificationAnnouncement: the notification is
						// skipped only when SchoolAnnounceInfoActivity is on top showing the same
						// recId.
						if(!(mActivity instanceof SchoolAnnounceInfoActivity)){
							setNotificationLayout(activity, noticeRemindTransmission.getRemindTxt(), pd, noticeRemindTransmission.getRecId() , -1);
						}else{
							String mRecId = ((SchoolAnnounceInfoActivity) mActivity).mRecId;
							if(!mRecId.equals(noticeRemindTransmission.getRecId())){
								setNotificationLayout(activity, noticeRemindTransmission.getRemindTxt(), pd, noticeRemindTransmission.getRecId() , -1);
							}
						}
					}
				}
			});
			task.execute("");
		}
	}
	
	/**
	 * 设置通知显示图标、内容，设置监听事件
	 * 
	 * @param context 上下文，用于获取消息类型开关值
	 * @param msg   电子信息列表元素
	 * @param activity 电子信息详情页面
	 */
	public static void setElectronMsgNotification(final Context context, final ElectronMsgTransmission msg,
			final Class activity) {
		if (activity != null) {
			// The id is captured once as a final local so the listener below can compare it with
			// the open detail screen's messageId.
			final String id = msg.getId();
			final Bundle bundle = new Bundle();
			final Intent intent = new Intent(context, activity);
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			// electron_msg_id is the only id extra, and the same id drives the request code and
			// the notify id.
			bundle.putString("electron_msg_id", id);
			bundle.putBoolean("isFromNotification", true);
			intent.putExtras(bundle);
			final PendingIntent pd = PendingIntent.getActivity(context,
					msg.getId().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			final CheckProcessAsyTask mProcessAsyTask = new CheckProcessAsyTask();
			mProcessAsyTask.setProcessCheckFinishedListener(new CheckProcessAsyTask.IProcessCheckFinishedListener() {
				@Override
				public void onProcessCheckFinished(boolean result) {
					if (result) {
						// Time 0 means the row shows the current time.
						setNotificationLayout(context, msg.getMsgContent(), pd, msg.getId(), 0);
					} else {
						Activity topActivity = ActivityManager.getInstance().getLastActivity();
						// A null top activity and any screen other than ElectronMsgDetailActivity
						// both lead to a notification. Only a detail screen whose messageId equals
						// this id suppresses it.
						if (topActivity == null) {
							setNotificationLayout(context, msg.getMsgContent(), pd, msg.getId(), 0);
						} else if(!(topActivity instanceof ElectronMsgDetailActivity)) {
							setNotificationLayout(context, msg.getMsgContent(), pd, msg.getId(), 0);
						} else {
							String msgId = ((ElectronMsgDetailActivity) topActivity).messageId;
							if(!msgId.equals(id)) {
								setNotificationLayout(context, msg.getMsgContent(), pd, msg.getId(), 0);
							}
						}	
					}
				}
			});
			mProcessAsyTask.execute("");
		}
	}

	/**
	 * 设置物流提醒消息列表通知声音与震动
	 * @param context ,通知创建对象上下文
	 * @param expressMetaData 物流提醒消息
	 * @param activity 物流详情页面
	 */
	public static void setNotificationExpressRemind(final Context context, final ExpressTransmission expressMetaData, final Class activity){
		if (activity != null) {
			// The express id serves as both the PendingIntent request code and the notify id, so a
			// new status for the same shipment replaces the old entry.
			final String id = expressMetaData.getExpressId();
			Bundle bundle = new Bundle();
			final Intent it = new Intent(context, activity);
			// Only NEW_TASK is set here, unlike the entry points above that add SINGLE_TOP and
			// FORWARD_RESULT.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// expressState carries the message's status int, and expressId carries the shipment
			// id.
			bundle.putInt("expressState", expressMetaData.getStatus());
			bundle.putString("expressId",id);
			bundle.putBoolean("isFromNotification", true);
			it.putExtras(bundle);
			final PendingIntent pd = PendingIntent.getActivity(context, id.hashCode(),
					it, PendingIntent.FLAG_UPDATE_CURRENT);
			CheckProcessAsyTask task = new CheckProcessAsyTask();
			task.setProcessCheckFinishedListener(new CheckProcessAsyTask.IProcessCheckFinishedListener() {
				@Override
				public void onProcessCheckFinished(boolean result) {
					// result is ignored. Express reminders are posted whatever the check returns
					// and whatever screen is on top, stamped with the current time.
					setNotificationLayout(context, expressMetaData.getContent(), pd, id, -1);
				}
			});
			task.execute("");
		}
	}

	/**
	 * 设置应用提醒消息列表通知声音与震动
	 * @param context ,通知创建对象上下文
	 * @param htmlAppMetaData 应用提醒消息
	 * @param activity 应用页面
	 */
	public static void setNotificationHtmlAppRemind(final Context context, final HtmlAppTransmission htmlAppMetaData, final Class activity){
		if (activity != null) {
			// The URL doubles as the id, so the same URL gives the same request code and notify
			// id, and a newer reminder for it replaces the older entry.
			final String id = htmlAppMetaData.getUrl();
			Bundle bundle = new Bundle();
			final Intent it = new Intent(context, activity);
			// CLEAR_TOP finishes the activities above an existing instance of the target in its
			// task, so that instance handles the Intent.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_FORWARD_RESULT
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			bundle.putString("supplementaryType", htmlAppMetaData.getSupplementaryType());
			// The message's URL is appended to APPConfiguration.getFocusteachURL() to form the
			// page address. The title is the redirecting string resource.
			bundle.putString("htmlappUrl", APPConfiguration.getFocusteachURL() + htmlAppMetaData.getUrl());
			bundle.putString("htmlappTitle", context.getString(R.string.redirecting));
			bundle.putBoolean("isFromNotification", true);
			it.putExtras(bundle);
			final PendingIntent pd = PendingIntent.getActivity(context, id.hashCode(),
					it, PendingIntent.FLAG_ONE_SHOT);
			CheckProcessAsyTask task = new CheckProcessAsyTask();
			task.setProcessCheckFinishedListener(new CheckProcessAsyTask.IProcessCheckFinishedListener() {
				@Override
				public void onProcessCheckFinished(boolean result) {
				// result is ignored, so the reminder is always posted with the current time.
				setNotificationLayout(context, htmlAppMetaData.getContent(), pd, id, -1);
				}
			});
			task.execute("");
		}
	}

	/**
	 * 设置会议消息列表通知声音与震动
	 * @param context ,通知创建对象上下文
	 * @param meetingMetaData 会议提醒消息
	 */
	public static void setMeetingNotification(final Context context, final MeetingMeta meetingMetaData){
		// No extras are attached and no null class check is made; MeetingInfoActivity is always
		// the target.
		final Intent it = new Intent(context, MeetingInfoActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		// The request code is the MeetingMeta object's hashCode, and the setNotificationLayout call below reuses the same
		// value as a string for the notification id. Both must stay derived from the same call so
		// tap and replace stay paired.
		final PendingIntent pd = PendingIntent.getActivity(context, meetingMetaData.hashCode(),
				it, PendingIntent.FLAG_ONE_SHOT);
		CheckProcessAsyTask task = new CheckProcessAsyTask();
		task.setProcessCheckFinishedListener(new CheckProcessAsyTask.IProcessCheckFinishedListener() {
			@Override
			public void onProcessCheckFinished(boolean result) {
				// The notify id is the hash of the decimal string of meetingMetaData.hashCode(),
				// not that int itself. For example, a hashCode of 7 becomes "7", whose hashCode is
				// 55. The request code 7 and the notify id 55 differ in value, but each stays the
				// same for the same object hash.
				setNotificationLayout(context, meetingMetaData.getContent(), pd, meetingMetaData.hashCode()+"", -1);
			}
		});
		task.execute("");
	}

	/**
	 * 设置老师相关请假通知
	 * @param context 上下文
	 * @param teacherLeaveMeta 老师请假消息
	 * @param activity  老师请假页面
	 */
	public static void setTeacherLeaveApprovalCcNotification(final Context context, final TeacherLeaveMeta teacherLeaveMeta, final Class activity){
		// A null target class makes this a no-op.
		if (activity != null) {
			final Bundle bundle = new Bundle();
			final Intent intent = new Intent(context, activity);
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			// leave_detail_id carries the record id and leave_user_param carries the type. The
			// suppression check below compares exactly these two values.
			bundle.putString("leave_detail_id", teacherLeaveMeta.getLeaveTeacherRecordId());
			bundle.putBoolean("isFromNotification", true);
			bundle.putBoolean("read", false);
			bundle.putString("leave_user_param", teacherLeaveMeta.getType());
			intent.putExtras(bundle);
			// The request code is the record id's hash with FLAG_UPDATE_CURRENT, so the same
			// record refreshes its extras, including a changed type.
			final PendingIntent pd = PendingIntent.getActivity(context,
					teacherLeaveMeta.getLeaveTeacherRecordId().hashCode(), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			CheckProcessAsyTask task = new CheckProcessAsyTask();
			task.setProcessCheckFinishedListener(new CheckProcessAsyTask.IProcessCheckFinishedListener() {
				@Override
				public void onProcessCheckFinished(boolean result) {
					if (result) {
						// Time 0 means the row shows the current time.
						setNotificationLayout(context, teacherLeaveMeta.getContent(), pd, teacherLeaveMeta.getLeaveTeacherRecordId(), 0);
					} else {
						Activity mActivity = ActivityManager.getInstance().getLastActivity();
						// The notification is suppressed only when TeacherLeaveDetailActivity is
						// on top and both its mLeaveId equals the record id and its
						// mLeaveUserParam equals the type. The same record shown under a different
						// type still gets a notification.
						if (!(mActivity instanceof TeacherLeaveDetailActivity)) {
							setNotificationLayout(context, teacherLeaveMeta.getContent(), pd, teacherLeaveMeta.getLeaveTeacherRecordId(), 0);
						} else {
							String recId = ((TeacherLeaveDetailActivity) mActivity).mLeaveId;
							String leaveUserParam = ((TeacherLeaveDetailActivity) mActivity).mLeaveUserParam;
							if (!recId.equals(teacherLeaveMeta.getLeaveTeacherRecordId())
									||!leaveUserParam.equals(teacherLeaveMeta.getType())) {
								setNotificationLayout(context, teacherLeaveMeta.getContent(), pd, teacherLeaveMeta.getLeaveTeacherRecordId(), 0);
							}
						}
					}

				}
			});
			task.execute("");
		}
	}

}
