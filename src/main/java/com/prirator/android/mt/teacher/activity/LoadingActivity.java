/*
 * Startup screen that runs one-time setup, waits for a connection-success event, and then times
 * how long the screen stays before moving on. createInit restores the saved download-cancel time,
 * clears notifications on a background thread, picks a host in publish mode and clears the
 * assignment cache once. The first time the window gains focus it records a start time and posts
 * TENOR_CONNECT_SUCCESSFUL. The event handler may first prompt the user to enable notifications,
 * at most once per 24 hours, before setCountTimeTo starts the countdown. onActivityResult handles
 * the result of an update install.
 */
package com.prirator.android.mt.teacher.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.biz.AboutBiz;
import com.prirator.android.mt.teacher.biz.NotificationBiz;
import com.prirator.android.mt.teacher.biz.SettingsAppBiz;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.util.KeyValueDiskCache;
import com.prirator.android.mt.teacher.util.LoadingCountTime;
import com.prirator.android.mt.teacher.util.NotificationPermissnionUtil;
import com.prirator.android.mt.teacher.util.PreferencesUtils;
import com.prirator.android.mt.teacher.util.host.ChooseCallback;
import com.prirator.android.mt.teacher.util.host.HostChooseManage;
import com.prirator.android.mt.teacher.view.dialog.SFAlertDialog;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loading界面
 */
public class LoadingActivity extends AbstractBaseActivity{

    /**
     * Set on the first focus gain and cleared once the connect event is handled, so that event
     * starts the countdown at most once.
     */
    private boolean hasFocus = false;
    /**
     * Guards onWindowFocusChanged so the start time is stamped and the event posted only on the
     * first focus gain.
     */
    private boolean isDealGetFocus = false;
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, the minimum gap between two notification prompts.
     */
    private  long M_SECOND_24_H = 1000 * 60 * 60 * 24;
    /**
     * Set when the user goes to the system settings page, so onResume starts the countdown when
     * they come back.
     */
    private boolean isSettingNotification = false;
    private Logger logger = LoggerFactory.getLogger(LoadingActivity.class);

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_loading);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        String lastCancel = SettingsAppBiz.getSharedSettingMode(this , "cancelTime" , "0");
        // A stored value that is not numeric makes parseLong throw here.
        MTApplication.nowCancelDownload = Long.parseLong(lastCancel);
        new Thread(new Runnable() {
            @Override
            public void run() {
                NotificationBiz.clearAllNotifications();
            }
        }).start();

        // Host selection runs only when the app.mode system property is "publish". Both callbacks
        // are empty, so startup continues whatever the result.
        if(System.getProperty("app.mode").equals("publish")){
        	
	        HostChooseManage.chooseHost(new ChooseCallback() {
				
				@Override
				public void netError() {
					
				}

				@Override
				public void complete() {
				}
			});
        }
        
        clearAssignmentInfoCacheOnce();
        
    }
    
    private void clearAssignmentInfoCacheOnce() {
		// The flag is written only after the clear succeeds. A clear that throws leaves it false,
		// so the clear is tried again on the next launch.
		boolean alreadyCleared = PreferencesUtils.getBoolean("clean_cache_sign", PreferencesUtils.CLEAN_59_WORK_INFO);
		if(!alreadyCleared){
			try {
				KeyValueDiskCache.clear(KeyValueDiskCache.CacheType.ASSIGNMENTINFO);
				PreferencesUtils.putBoolean(PreferencesUtils.CLEAN_59_WORK_INFO, true, "clean_cache_sign");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.info("onActivityResult  requestCode='" + requestCode + "' resultCode='" + resultCode + "'");
        switch (requestCode) {
            case Constants.INSTALL_REQUEST_CODE:
                switch (resultCode) {
                    // A result of 0 re-checks the downloaded file and checks for an update again.
                    case 0:
                        AboutBiz.checkFileExists(this);
                        AboutBiz.checkNewUpdate(this, true, "none");
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                    // A result of 1 means the install failed. The cancel time, the stored APK file
                    // and its path and version entries are all reset before checking again, so the
                    // update is downloaded fresh.
                    case 1:
                        if (logger.isInfoEnabled()) {
                            logger.info("install error and redownload");
                        }
                        MTApplication.nowCancelDownload = 0;
                        SettingsAppBiz.setSharedSettingMode(LoadingActivity.this ,
                                "cancelTime" , "0");
                        try {
                            File apkFileexits = new File(SettingsAppBiz.getSharedSettingMode(
                                    LoadingActivity.this, "download.filepath", ""));
                            if (apkFileexits.exists()) {
                                apkFileexits.delete();
                            }
                        } catch (Exception io) {

                        }
                        SettingsAppBiz.setSharedSettingMode(
                                LoadingActivity.this, "download.filepath", "");
                        SettingsAppBiz.setSharedSettingMode(
                                LoadingActivity.this, "download.version", "");
                        AboutBiz.checkNewUpdate(this, true, "none");
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * EventBus 接收事件
     */
    @Override
    public void onEventMainThread(Event event) {
        switch (event) {
            case TENOR_CONNECT_SUCCESSFUL:
                // Runs only while this screen holds focus and the model is loading or binding has
                // succeeded. Clearing hasFocus keeps a repeated event from starting a second
                // countdown.
                if (hasFocus && (MTApplication.getModel().getIsLoading() || MTApplication.mBindSuccessful)) {
                    hasFocus = false;
                    MTApplication.getModel().setIsLoading(false);
                    //判断用户通知是否打开
                    Boolean notificationIsOpen = NotificationPermissnionUtil.isNotificationEnabled(MTApplication.getContext());
                    // A null result means notification state is unknown. That case goes straight
                    // to the countdown with no prompt.
                    if(notificationIsOpen!=null){
                        if(!notificationIsOpen){
                            // The stored check time is compared with now. For example, a prompt
                            // shown 25 hours ago gives about 90,000,000 ms, which is more than
                            // 86,400,000, so the dialog is shown again.
                            if(System.currentTimeMillis() -
                                    PreferencesUtils.getLong("temp_setting",
                                            "notification_check_time")
                                    > M_SECOND_24_H){
                                // The prompt time is saved before the dialog is shown, so the
                                // 24-hour window counts from this prompt whichever button is
                                // pressed.
                                PreferencesUtils.putLong("notification_check_time",
                                        System.currentTimeMillis(),"temp_setting");

                                SFAlertDialog sfAlertDialog = new SFAlertDialog(LoadingActivity.this,
                                        getString(R.string.close_sys_notification_please_open),
                                        SFAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO);
                                sfAlertDialog.setCanceledOnTouchOutside(false);
                                sfAlertDialog.show();
                                sfAlertDialog.setOKText(getString(R.string.go_setting));

                                sfAlertDialog.setCancelText(getString(R.string.later));
                                sfAlertDialog.setSFAlertDialogListener(new SFAlertDialog.SFAlertDialogListener() {
                                    @Override
                                    public void clickCancel(int flag) {
                                        setCountTimeTo();
                                    }

                                    @Override
                                    public void clickOk(String inputStr, int flag) {
                                        Intent intent = new Intent();
                                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        Uri uri = Uri.fromParts("package", "com.prirator.android.mt.teacher", null);
                                        intent.setData(uri);
                                        LoadingActivity.this.startActivity(intent);
                                        isSettingNotification = true;

                                    }

                                    @Override
                                    public void singleOk(String inputStr, int flag) {
                                    }
                                });
                                // Returning here keeps the countdown from starting while the
                                // dialog is open. It starts only from one of the buttons, or from
                                // onResume after visiting settings.
                                return;
                            }
                            // Notifications are off but the user was prompted within the last 24
                            // hours, so no dialog is shown.
                            setCountTimeTo();
                            return;
                        }
                    }
                    setCountTimeTo();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isSettingNotification){
            // This flag is never reset, so every later resume also starts a new countdown.
            setCountTimeTo();
        }
    }

    /**
     * 设置整个加载界面的显示时间
     */
    private void setCountTimeTo(){
        // The elapsed time runs from the start stamped on first focus to the model's end time. The
        // countdown gets the remainder of a 2000 ms minimum display time.
        long timeDifference = MTApplication.getModel().getEndTime() - MTApplication.getModel().getStartTime();
        if(timeDifference >= 2000){
            // Elapsed 2000 ms or more gives a zero or negative remainder, so skipPosition is
            // called instead of start.
            LoadingCountTime countTime = new LoadingCountTime(2000 - timeDifference,  this);
            countTime.skipPosition();
        }else if ( timeDifference > 0){
            // For example, 500 ms elapsed leaves a 1500 ms countdown.
            LoadingCountTime countTime = new LoadingCountTime(2000 - timeDifference, this);
            countTime.start();
        }else{
            // A zero or negative difference, such as an end time earlier than the start, falls
            // back to the full 2000 ms.
            LoadingCountTime countTime = new LoadingCountTime(2000L, this);
            countTime.start();

        }

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            if(!isDealGetFocus){
                this.hasFocus = hasFocus;
                isDealGetFocus = true;
                MTApplication.getModel().setStartTime(System.currentTimeMillis());
                // The event is posted from here, so the handler sees hasFocus already true. This
                // gives at least one chance to leave the screen even if no connection event
                // arrives.
                EventBus.getDefault().post(Event.TENOR_CONNECT_SUCCESSFUL);
            }
        }
    }

    @Override
    public String getName() {
        return "Loading";
    }
}
