/*
 * Drives the login screen: it validates the typed account, password and identity code, binds the
 * SDK service, sends a JSON login request through it, and fetches identity-code images over HTTP.
 * The caller attaches the returned text watchers and action-mode callback to the input fields,
 * where they toggle clear icons and block the copy menu. loginProving must run before login,
 * because it fills the userName, password and identityCode fields that login sends. Failures to
 * build the login request and every outcome of the identity-code fetch are posted as Event values
 * on the default EventBus. The static isLogining flag is shared between the user-triggered login
 * and backLogin, which replays saved credentials.
 */
package com.prirator.android.mt.teacher.biz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.MTRuntime;
import com.prirator.android.components.mt.sdk.android.service.pojo.LoginData;
import com.prirator.android.components.mt.sdk.util.TaskUtil;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.model.LoginInfo;
import com.prirator.android.mt.teacher.sdk.SDKCallback;
import com.prirator.android.mt.teacher.util.Device;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.GeneralUtils;
import com.prirator.android.mt.teacher.util.LogUtils;
import com.prirator.android.mt.teacher.util.ManagerLoginInfo;
import com.prirator.android.mt.teacher.util.OkHttpUtil;
import com.prirator.android.mt.teacher.util.PreferencesUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginBiz {

    private static final String TAG = LoginBiz.class.getSimpleName();
    
    private Activity activity;
    private Logger logger;
    /** 用户名 */
    private String userName;
    /** 密码 */
    private String password;
    /** 身份验证码 */
    private String identityCode;
    
    private ImageView ivPasswordClear;
    private ImageView ivGainCode;
    private EditText etUserName;
    private EditText etPassword;
    private EditText etIdentityCode;
    
    /**
     * Set to true by login, and by backLogin once it passes its early checks. backLogin returns at
     * once while it is true, and this class only ever sets it to true.
     */
    public static boolean isLogining = false;
    /**
     * Lets backLogin send its connectivity broadcast at most once per 3-second window. It is
     * cleared when a broadcast is sent and set again by a scheduled task.
     */
    private static AtomicBoolean IS_CAN_SEND_NET_CHANGE = new AtomicBoolean(true);
    
    /** 是否点击了登录 */
    private boolean isLoginClick = false;
    /** 身份验证码的实际值 */
    private String code = "";
    /** 身份验证码图片 */
    private Bitmap imageCode = null;

    public LoginBiz(Activity activity, EditText etUserName, EditText etPassword,
            EditText etIdentityCode, ImageView ivGainCode, ImageView ivPasswordClear) {
        this.ivPasswordClear = ivPasswordClear;
        this.ivGainCode = ivGainCode;
        this.etPassword = etPassword;
        this.etUserName = etUserName;
        this.etIdentityCode = etIdentityCode;
        this.activity = activity;

        // Records go under the MTApplication logger name, not this class's.
        logger = LoggerFactory.getLogger(MTApplication.class);
    }

    /**
     * Shows the drop-down arrow and pre-fills the username from the last entry in the saved list.
     * With a null or empty list, it hides the arrow and clears the field.
     */
    public List<LoginInfo> getLoginInfos() {
        List<LoginInfo> loginInfos = ManagerLoginInfo.getLoginInfo(activity);
        if (loginInfos != null && loginInfos.size() > 0) {
            activity.findViewById(R.id.iv_pop).setVisibility(View.VISIBLE);
            etUserName.setText(loginInfos.get(loginInfos.size() - 1).getUserName());
        } else {
            activity.findViewById(R.id.iv_pop).setVisibility(View.GONE);
            etUserName.setText("");
        }
        return loginInfos;
    }

    /**
     * Checks stop at the first failure and show one toast for it; the do/while(false) lets each
     * check break out to the single return. The username and identity code are trimmed, but the
     * password is taken exactly as typed.
     */
    public boolean loginProving() {
        boolean isLoginProved = false;
        userName = etUserName.getText().toString().trim();
        password = etPassword.getText().toString();
        identityCode = etIdentityCode.getText().toString().trim();

        do {
            if (userName.isEmpty()) {
                DialogMessage.showToast(activity, R.string.input_no);
                break;
            }
            if (password.isEmpty()) {
                DialogMessage.showToast(activity, R.string.input_password);
                break;
            }
            // The identity code is required only while its field is on screen.
            if (etIdentityCode.isShown() && identityCode.isEmpty()) {
                DialogMessage.showToast(activity, R.string.input_identity_code);
                break;
            }
    
            if (!NetworkUtil.isNetworkAvailable(activity)) {
                DialogMessage.showToast(activity, activity.getString(R.string.connect_service_fail));
                break;
            }
            
            isLoginProved = true;
        } while (false);
        
        return isLoginProved;
    }

    public boolean isLoginClick() {
        return isLoginClick;
    }
    
    public void resetLoginClick() {
        isLoginClick = false;
    }
    
    public void setLoginClick() {
        isLoginClick = true;
    }

    /**
     * Sends the values captured by the last loginProving call, passing needIdentify through to the
     * login data.
     */
    public void login(boolean needIdentify) {
        LogUtils.LOGI(TAG, "click login");
        isLogining = true;
        
        try {
            // Binds the SDK service and probes it with an NTP time call. It retries straight away
            // until the service is non-null and the call does not throw, so the calling thread
            // waits until then.
            while (true) {
                if (logger.isInfoEnabled()) {
                    logger.info("login to bind sdk service..");
                }
                MTApplication.bindSDKService();
                if (MTApplication.getSdkService() != null) {
                    try {
                        MTApplication.getSdkService().syncGetNtpTime();
                    } catch (Exception e) {
                        if (logger.isErrorEnabled()) {
                            logger.error("bind sdk service fail..");
                        }
                        continue;
                    }
                    break;
                }
            }
            
            // A null or empty password shows an error toast instead of sending a request.
            if (password != null && !"".equals(password)) {
                askSdkDoLogin(userName, password, identityCode, needIdentify, false);
            } else {
                DialogMessage.showToast(MTApplication.getContext(), "当前登录信息有误，请重新登录");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public TextWatcher setUserNameWatcher() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

                // Emptying the username also wipes the password. The clear icon is shown only
                // while the username has text.
                if (etUserName.getText().toString().isEmpty()) {
                    etPassword.setText("");
                    activity.findViewById(R.id.iv_clear).setVisibility(View.GONE);
                } else {
                    activity.findViewById(R.id.iv_clear).setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        };
        return textWatcher;
    }
    
    public TextWatcher setPasswordWatcher() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // The password clear icon is visible only while the password field has text.
                if (etPassword.getText().toString().isEmpty()) {
                    ivPasswordClear.setVisibility(View.GONE);
                } else {
                    ivPasswordClear.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        };
        return textWatcher;
    }
    
    @SuppressLint("NewApi")
    public ActionMode.Callback setPasswordCannotCopy() {
        ActionMode.Callback callback = new ActionMode.Callback() {
            
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                
            }
            
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {             
                return false;
            }
            
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
        };
        return callback;
    }
    
    /**
     * Builds LoginData for an online teacher-mobile client with the device info, a fixed locale
     * and the device UUID as token. It serializes the data with fastjson and hands it to the SDK
     * service's asyncLogin. A null JSON string, or any exception including a null SDK service,
     * posts LOGIN_STATUS_FAIL instead.
     */
    public static void askSdkDoLogin(String userName, String password, String identityCode, boolean needIdentify, boolean needOverdue) {
        LoginData loginData = new LoginData(userName, password, Messages.Status.ONLINE.name(),
                Messages.Role.TEACHER_MOBILE.name(), Device.getInstance().info(), "zh_cn");
        loginData.setNeedIdentify(needIdentify);
        loginData.setIdentityCode(identityCode);
        loginData.setNeedOverdue(needOverdue);
        loginData.setDeviceToken(Device.getInstance().getMyUUID());
        
        if (!MTRuntime.isPublish()) {
            // The username is logged only outside publish runtimes; the password is not logged
            // here.
            LogUtils.LOGI("LoginBiz:login, userName=" + userName);
        }
        
        try {
            String source = JSONObject.toJSONString(loginData);
            if (source != null) {
                MTApplication.getSdkService().asyncLogin(source);
            } else {
                EventBus.getDefault().post(Event.LOGIN_STATUS_FAIL);
            }
        } catch (Exception e) {
            EventBus.getDefault().post(Event.LOGIN_STATUS_FAIL);
            e.printStackTrace();
            LogUtils.LOGI("LoginBiz:login exception :"+e.toString());
        }
    }
    
    /**
     * 系统后台调用登陆
     */
    public static void backLogin(Context context) {
        // The in-progress, background-permission and network checks all return before isLogining
        // is set. After the flag is set, a saved logged-out state returns without sending
        // anything.
        LogUtils.LOGI(TAG, "backLogin");
        
        if (isLogining) {
            return;
        }
        
        //不允许后台登录时，不进行登录操作
        if (!SDKCallback.IS_CAN_LOGIN_BG.get()) {
            LogUtils.LOGI(TAG, "backLogin, NET CHANGE LITTLE ");
            return;
        }
        
        //如果当前网络不存在，则尝试发送网络状态广播，3秒内只发送一次
        if (MTRuntime.getNetwork() == MTRuntime.Network.NULL && IS_CAN_SEND_NET_CHANGE.get()) {
            IS_CAN_SEND_NET_CHANGE.set(false);
            TaskUtil.schedule(new Runnable() {
                @Override
                public void run() {
                    IS_CAN_SEND_NET_CHANGE.set(true);
                }
            }, 3, TimeUnit.SECONDS);
            LogUtils.LOGI(TAG, "backLogin, RUNTIME NET NULL!!");
            Intent intent = new Intent("android.net.maybe.connectivity");
            MTApplication.getContext().sendBroadcast(intent);
            return;
        }
        
        isLogining = true;
        
        //未处于登录状态则不登录
        if (!PreferencesUtils.getBoolean("login_infos", "loginState")) {
            LogUtils.LOGI(TAG, "backLogin, LOGIN STATE OUT");
            return;
        }
        
        // Same bind-and-probe retry loop as login: it waits until the service answers the NTP
        // call.
        while (true) {
            LogUtils.LOGI("backLogin, login to bind sdk service..");
            MTApplication.bindSDKService();
            if (MTApplication.getSdkService() != null) {
                try {
                    MTApplication.getSdkService().syncGetNtpTime();
                } catch (Exception e) {
                    LogUtils.LOGI("backLogin, bind sdk service fail..");
                    continue;
                }
                break;
            }
        }
        
        try {
            String account = PreferencesUtils.getString("login_infos", "account");
            String password = PreferencesUtils.getString("login_infos", "password");
            // Replays the saved account and password with an empty identity code, needIdentify
            // false and needOverdue true.
            if (GeneralUtils.isNotNullOrEmpty(password) && GeneralUtils.isNotNullOrEmpty(account)) {
                askSdkDoLogin(account, password, "", false, true);
            } else {
                DialogMessage.showToast(MTApplication.getContext(), "当前登录信息有误，请重新登录");
            }
        } catch (Exception e) {
            LogUtils.LOGI("backLogin, exception:" + e.toString());
            e.printStackTrace();
        }
    }
    
    /**
     * Rejects an empty username with a toast. Otherwise it appends the username and a fixed
     * equipment parameter to the configured URL, and the reply later posts
     * GAIN_LOGIN_IDENTITY_CODE_SUCCESS or GAIN_LOGIN_IDENTITY_CODE_FAIL.
     */
    public void gainIdentityCode() {
        String userName = etUserName.getText().toString().trim();
        if (userName.isEmpty()) {
            DialogMessage.showToast(activity, R.string.input_no);
            return;
        }

        String url = APPConfiguration.getMTIdentityCodeUrl() + userName + "&equipment=MOBILE_ANDROID";
        final Request request = new Request.Builder().url(url).build();
        OkHttpUtil.enqueue(request, new Callback() {
            
            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        if (result.isEmpty()) {
                            EventBus.getDefault().post(Event.GAIN_LOGIN_IDENTITY_CODE_FAIL);
                            return;
                        }
                        // An empty body or a body that parses to null is reported as a failure
                        // before any field changes.
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        if (jsonObject == null) {
                            EventBus.getDefault().post(Event.GAIN_LOGIN_IDENTITY_CODE_FAIL);
                            return;
                        }
                        
                        // The reply carries the code text and imageData as Base64 image bytes. The
                        // code field is updated even if the image later fails to decode.
                        code = jsonObject.getString("code");
                        String imageData = jsonObject.getString("imageData");
                        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(imageData)) {
                            byte[] decode = Base64.decode(imageData, Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                            if (bitmap != null) {
                                // The bitmap is stored before success is posted, so a listener can
                                // read it through getImageCode.
                                imageCode = bitmap;
                                EventBus.getDefault().post(Event.GAIN_LOGIN_IDENTITY_CODE_SUCCESS);
                            } else {
                                EventBus.getDefault().post(Event.GAIN_LOGIN_IDENTITY_CODE_FAIL);
                            }
                        }
                    } else {
                        EventBus.getDefault().post(Event.GAIN_LOGIN_IDENTITY_CODE_FAIL);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(Event.GAIN_LOGIN_IDENTITY_CODE_FAIL);
                }
            }
            
            @Override
            public void onFailure(Request request, IOException e) {
                EventBus.getDefault().post(Event.GAIN_LOGIN_IDENTITY_CODE_FAIL);
            }
        });
    }
    
    /**
     * Fetches a fresh code only when the code field is visible and the username is non-empty and
     * differs from the last one seen. For example, "ab" followed by "abc" fetches, but "abc" again
     * does not. The new name is stored in the same userName field that loginProving fills.
     */
    public void needChangeIdentityCode(String userName) {
        Log.d(TAG, "userName=" + userName);
        if (etIdentityCode.isShown() && !userName.isEmpty() && !userName.equals(this.userName)) {
            this.userName = userName;
            Log.d(TAG, "needChangeIdentityCode true");
            gainIdentityCode();
        }
    }
    
    public Bitmap getImageCode() {
        return imageCode;
    }
    
    public void setImageCode(Bitmap imageCode) {
        this.imageCode = imageCode;
    }
}
