/*
 * Keeps per-user app settings in SharedPreferences and keeps the "teacher visible scope" flag in
 * step with a server. The boolean setter and getter use a file named after the current user id,
 * while the String pair uses the base file, so the same key in the two types lives in different
 * files. getInfoVisibleScope fetches the scope, and setInfoVisibleScope sends the scope given to
 * the constructor. Both pass the result to MyHandler on the main looper, which treats 1 and 2 as
 * scope values for the toggle and the stored flag, and other values as message resource ids.
 */
package com.prirator.android.mt.teacher.biz;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.OkHttpClientRequest;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsAppBiz {

    /**
     * These public constants are keys inside the settings file, passed as PREFER_FILE_NAME, not
     * file names.
     */
    public static final String REFRESH_TIME = "refresh_time";
    public static final String RECEIVE_NEW_NOTIFICATION = "receive.new.notification";
    public static final String RECEIVER_MODE = "receiver.mode";
    /**
     * The base file name. The boolean methods add the user id to it.
     */
    private static final String SHARED_SETTINGS = "shared_settings";
    public static final String VIBRATION_REMINDER = "vibration.reminder";
    public static final String SOUND_REMINDER = "sound.reminder";
    public static final String TEACHER_VISIBLE_SCOPE = "teacher.visible.scope";

    // 版本升级相关
    public static final String UPDATE_VALID_TIME = "validTime";
    public static final String UPDATE_LAST_CANCEL_TIME = "cancelTime";
    public static final String UPDATE_TODAY_TIME = "nowTime";
    public static final String UPDATE_UPGRADE_ACTION = "upgradeAction";
    public static final String UPDATE_UPGRADE_VERSION = "upgradeVersion";
    public static final String UPDATE_UPGRADE_DESC = "desc";
    public static final String UPDATE_THRESHOLD_SPEED = "thresholdSpeed";
    public static final String UPDATE_UPGRADE_STYLE = "upgradeStyle";
    public static final String UPDATE_UPGRADE_MODE = "upgradeMode";
    public static final String UPDATE_ADVISE_DOWNLOAD = "download";
    public static final String UPDATE_ADVISE_POLICY = "policy";
    public static final String UPDATE_TOKEN = "token";
    public static final String UPDATE_DOWNLOAD_VERSION = "download.version";
    public static final String UPDATE_DOWNLOAD_FILEPATH = "download.filepath";

    /**
     * Static so that the static MyHandler can reach it. Each new instance replaces it, so replies
     * update the most recently passed toggle.
     */
    private static ToggleButton settingOnlyTeachContact;
    private Activity activity;
    private Logger logger;
    private String scope;

    /**
     * The file name is the base plus the user id, so user id "42" gives "shared_settings42". With
     * no model or no account, the base name is used. The write is done with apply, which commits
     * in the background.
     */
    public static void setSharedSettingMode(Context context, String PREFER_FILE_NAME, final boolean value) {
        SharedPreferences sp =
                context.getSharedPreferences(
                        SHARED_SETTINGS + (MTApplication.getModel() == null ? "" :
                                (MTApplication.getModel().getAccount() == null ? "" : MTApplication.getModel()
                                        .getAccount().getUserId())), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREFER_FILE_NAME, value);
        editor.apply();
    }

    /**
     * Always writes to the base file, whoever is signed in.
     */
    public static void setSharedSettingMode(Context context, String PREFER_FILE_NAME, final String value) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_SETTINGS, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREFER_FILE_NAME, value);
        editor.apply();
    }

    /**
     * Builds the same name as the boolean setter, so it reads what that setter wrote. A missing
     * key returns defaultValue.
     */
    public static boolean getSharedSettingMode(Context context, String PREFER_FILE_NAME, final boolean defaultValue) {
        SharedPreferences sp =
                context.getSharedPreferences(
                        SHARED_SETTINGS + (MTApplication.getModel() == null ? "" :
                                (MTApplication.getModel().getAccount() == null ? "" : MTApplication.getModel()
                                        .getAccount().getUserId())), Context.MODE_PRIVATE);
        return sp.getBoolean(PREFER_FILE_NAME, defaultValue);
    }

    /**
     * Reads from the base file, which pairs it with the String setter.
     */
    public static String getSharedSettingMode(Context context, String PREFER_FILE_NAME, final String defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_SETTINGS, Context.MODE_PRIVATE);
        return sp.getString(PREFER_FILE_NAME, defaultValue);
    }

    /**
     * scope is kept only for setInfoVisibleScope, and the toggle is shared through the static
     * field.
     */
    public SettingsAppBiz(Activity activity, ToggleButton toggleButton, String scope) {
        this.activity = activity;
        logger = LoggerFactory.getLogger(SettingsAppBiz.class);
        settingOnlyTeachContact = toggleButton;
        this.scope = scope;

    }

    /**
     * 获取可见范围
     */
    public void getInfoVisibleScope() {
        if (logger.isInfoEnabled()) {
            logger.info("getInfoVisibleScope");
        }
        // The session token is the only parameter. Only onSuccessful touches the UI, and the three
        // failure paths just log.
        OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getInfoVisibleScopeURL(),
                new OkHttpManager.IRequestResult() {

                    @Override
                    public void onSuccessful(String value) {

                        // A new handler on the activity's main looper, so the toggle and toasts
                        // are changed on the UI thread.
                        MyHandler myHandler = new MyHandler(activity.getMainLooper());
                        myHandler.setDatas(activity);
                        try {
                            // The body must be a bare integer. "2", for example, checks the toggle
                            // and stores true. A body that is not a number sends no message.
                            myHandler.sendEmptyMessage(Integer.parseInt(value));
                        } catch (NumberFormatException e) {

                        }
                        if (logger.isInfoEnabled()) {
                            logger.info("getInfoVisibleScope  -->  ok");
                        }

                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        if (logger.isInfoEnabled()) {
                            logger.info("getInfoVisibleScope  --- > common net err");
                        }
                    }

                    @Override
                    public void httpCodeError(int code) {
                        if (logger.isInfoEnabled()) {
                            logger.info("getInfoVisibleScope  --- > http err");
                        }
                    }

                    @Override
                    public void otherCodeWithValue(int code, String value) {
                        if (logger.isInfoEnabled()) {
                            logger.info("getInfoVisibleScope  --- > errorcode" + code);
                        }
                    }
                }, new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()));

    }

    /**
     * 设置可见范围
     */
    public void setInfoVisibleScope() {

        // Sends the token and the scope passed to the constructor.
        Map<String, String> params = new Hashtable<>();
        params.put("token", MTApplication.getModel().getEduToken());
        params.put("scope", scope);

        // PUT to the same URL that getInfoVisibleScope reads with GET.
        OkHttpClientRequest.requestPut(APPConfiguration.getInfoVisibleScopeURL(), params, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                MyHandler myHandler = new MyHandler(activity.getMainLooper());
                myHandler.setDatas(activity);
                myHandler.sendEmptyMessage(R.string.connect_service_fail);
                if (logger.isErrorEnabled()) {
                    logger.error("setInfoVisibleScope  --- > network error");
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Built before the status check so that both the success and error paths can post
                // to it.
                MyHandler myHandler = new MyHandler(activity.getMainLooper());
                myHandler.setDatas(activity);
                if (response.isSuccessful()) {
                    try {
                        String result = response.body().string();
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        // code and value are read as integers. A missing field or bad JSON throws,
                        // the catch is reached, and no message is sent.
                        int code = jsonObject.getInteger("code");
                        if (code == 0) {
                            int value = jsonObject.getInteger("value");
                            // The value echoed by the server updates the toggle and the stored
                            // flag in the same way as a fetch.
                            myHandler.sendEmptyMessage(value);
                            if (logger.isInfoEnabled()) {
                                logger.info("setInfoVisibleScope  -->  ok");
                            }
                        } else {
                            // connect_service_fail falls into MyHandler's default branch, which
                            // shows the toast and inverts the toggle's current state.
                            myHandler.sendEmptyMessage(R.string.connect_service_fail);
                            if (logger.isInfoEnabled()) {
                                logger.info("setInfoVisibleScope  -->  errorcode = " + code);
                            }
                        }
                    } catch (Exception e) {
                    }
                } else {
                    myHandler.sendEmptyMessage(R.string.connect_service_fail);
                    if (logger.isInfoEnabled()) {
                        logger.info("setInfoVisibleScope  -->  response error");
                    }
                }

            }
        });

    }

    /**
     * Static, with only a weak reference to the activity, so a queued message does not keep the
     * activity alive.
     */
    private static class MyHandler extends Handler {
        WeakReference<Activity> mActivity;

        /**
         * Must be called before any message is sent, because handleMessage dereferences mActivity
         * directly.
         */
        public void setDatas(Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // May be null once the activity is gone; cases 1 and 2 then skip
            // setSharedSettingMode.
            Activity hActivity = mActivity.get();

            // 1~4 为服务器返回的可见范围值，其余为提示文字的资源 id
            switch (msg.what) {
                // Scope 1 clears the toggle and stores false under TEACHER_VISIBLE_SCOPE in the
                // user's file.
                case 1:
                    if (settingOnlyTeachContact != null) {
                        settingOnlyTeachContact.setChecked(false);
                    }
                    if (hActivity != null) {
                        setSharedSettingMode(hActivity, TEACHER_VISIBLE_SCOPE, false);
                    }
                    break;
                // Scope 2 sets the toggle and stores true.
                case 2:
                    if (settingOnlyTeachContact != null) {
                        settingOnlyTeachContact.setChecked(true);
                    }
                    if (hActivity != null) {
                        setSharedSettingMode(hActivity, TEACHER_VISIBLE_SCOPE, true);
                    }
                    break;
                // Scopes 3 and 4 are accepted but change nothing.
                case 3:
                case 4:
                    break;
                // Any other value is taken as a string resource id to show, and the toggle is
                // flipped. For example, after a failed set, checked becomes unchecked.
                default:
                    if (hActivity != null) {
                        DialogMessage.showRegSuccessToast(hActivity, msg.what);
                    }
                    if (settingOnlyTeachContact != null) {
                        settingOnlyTeachContact.setChecked(settingOnlyTeachContact.isChecked() ? false : true);
                    }
                    break;
            }
        }

    }


}
