/*
 * Runs a password screen that serves three flows chosen by the "type" intent extra: "1" registers
 * with a first password, "2" resets a forgotten one and "3" changes the current one. The host
 * activity passes in its views, and it must call setTitle before llAccomplishOnClick, because
 * setTitle is what stores type and the click handler uses type to pick the request. The listeners
 * from getTextWatcher and setOnFocusChangeListener keep the clear buttons and the submit button's
 * background in step with the two fields. Once local checks pass, commitReg, getPassword or
 * updatePassword sends the request. OkHttp calls back off the main thread, so each outcome is sent
 * to handler as a string resource id, and handler hides the progress indicator and shows the
 * matching toast.
 */
package com.prirator.android.mt.teacher.biz;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.util.Device;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.OkHttpClientRequest;
import com.prirator.android.mt.teacher.util.PasswordUtils;
import com.prirator.android.mt.teacher.util.PreferencesUtils;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * @desc：第一次登陆设置密码、忘记密码重置密码
 */
public class SetPasswordBiz {
    /**
     * Log tag, used only by getPassword to print the raw reset response.
     */
    private static final String TAG = "SetPasswordBiz";
    private TextView tvAccomplish;
    private TextView tvTitle;
    private EditText etSetPassword;
    private EditText etSurePassword;
    private LinearLayout llPasswordClear;
    private LinearLayout llSurePasswordClear;
    private Activity activity;
    private Intent intent;
    /**
     * Holds the "type" extra. setTitle assigns it; until then it is null, and llAccomplishOnClick
     * then validates the input but sends no request.
     */
    private String type;

    /**
     * Only stores references and attaches nothing. The caller must register the watchers and focus
     * listeners itself and then call setTitle.
     */
    public SetPasswordBiz(Activity activity, TextView tvAccomplish, TextView tvTitle, EditText etSetPassword,
            EditText etSurePassword, LinearLayout llPasswordClear, LinearLayout llSurePasswordClear) {
        this.activity = activity;
        this.tvAccomplish = tvAccomplish;
        this.tvTitle = tvTitle;
        this.etSetPassword = etSetPassword;
        this.etSurePassword = etSurePassword;
        this.llPasswordClear = llPasswordClear;
        this.llSurePasswordClear = llSurePasswordClear;
    }

    /**
     * Reads type from the launching intent and picks the title. A missing or unknown type leaves
     * the title as laid out.
     */
    public void setTitle() {
        type = activity.getIntent().getStringExtra("type");
        if ("1".equals(type)) {
            tvTitle.setText(R.string.set_password);
        } else if ("2".equals(type)) {
            tvTitle.setText(R.string.resetting_password);
        } else if ("3".equals(type)) {
            tvTitle.setText(R.string.update_password);
        }
    }

    // et textwatch
    public TextWatcher getTextWatcher(final int sign) {
        // sign 1 means the new-password field and sign 2 the confirm field. Any other value skips
        // the clear buttons but still updates the submit button.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button of the field that changed follows whether that field now has
                // text. For example, deleting the last character hides it.
                if (sign == 1) {
                    if (s.toString().isEmpty()) {
                        llPasswordClear.setVisibility(View.GONE);
                    } else {
                        llPasswordClear.setVisibility(View.VISIBLE);
                    }
                } else if (sign == 2) {
                    if (s.toString().isEmpty()) {
                        llSurePasswordClear.setVisibility(View.GONE);
                    } else {
                        llSurePasswordClear.setVisibility(View.VISIBLE);
                    }
                }
                // Both fields are read again instead of using s, so the button reflects the pair
                // whichever field changed. For example, "abc" and "" give the disabled background.
                // Only the look changes, and llAccomplishOnClick still runs its own checks.
                String setPassword = etSetPassword.getText().toString();
                String surePassword = etSurePassword.getText().toString();
                if (setPassword.length() > 0 && surePassword.length() > 0) {
                    tvAccomplish.setBackgroundResource(R.drawable.common_bt_orange);
                } else {
                    tvAccomplish.setBackgroundResource(R.drawable.common_bt_disabled);
                }
            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        return watcher;
    }

    // et focus
    public View.OnFocusChangeListener setOnFocusChangeListener(final int sign) {
        // Uses the same sign values as getTextWatcher. The returned listener decides clear-button
        // visibility when focus moves, so that at most the focused field shows one.
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 密码框
                if (sign == 1) {
                    // On gaining focus, the button is shown only if the field already holds text,
                    // matching what the watcher would show.
                    if (hasFocus) {
                        if (etSetPassword.getText().toString().isEmpty()) {
                            llPasswordClear.setVisibility(View.GONE);
                        } else {
                            llPasswordClear.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Losing focus always hides this field's clear button, even when the field
                        // has text.
                        llPasswordClear.setVisibility(View.GONE);
                    }
                } else if (sign == 2) {
                    if (hasFocus) {
                        if (etSurePassword.getText().toString().isEmpty()) {
                            llSurePasswordClear.setVisibility(View.GONE);
                        } else {
                            llSurePasswordClear.setVisibility(View.VISIBLE);
                        }
                    } else {
                        llSurePasswordClear.setVisibility(View.GONE);
                    }
                }
            }
        };
        return onFocusChangeListener;
    }

    // 首次注册的网络请求
    public void commitReg(Map<String, String> params) {
        // Adds to the map that llAccomplishOnClick already filled with mobile, smsCode and
        // password. If studentId or pollCode is absent from the intent, null is stored under that
        // key.
        params.put("imei", Device.getInstance().getMyUUID());
        params.put("studentId", activity.getIntent().getStringExtra("studentId"));
        params.put("code", activity.getIntent().getStringExtra("pollCode"));
        // The callbacks run on an OkHttp worker thread, so every UI message goes through handler.
        OkHttpClientRequest.requestPost(APPConfiguration.getParentURL(), params, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(R.string.connect_service_fail);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // A non-2xx reply gets the same message as a network failure.
                if (response.isSuccessful()) {
                    try {
                        String result = response.body().string();
                        // The code is compared as text. An empty body or bad JSON throws and lands
                        // in the catch below.
                        String code = JSONObject.parseObject(result).getString("code");
                        if ("0".equals(code)) {
                            handler.sendEmptyMessage(R.string.reg_tv_reg_success);
                            // The result code is set before finishing so that the launching
                            // activity receives 400 when it gets its result back.
                            activity.setResult(400);
                            activity.finish();
                        } else if ("20007".equals(code)) {
                            handler.sendEmptyMessage(R.string.sorry_for_limit_of_bind_children);
                        } else if ("90001".equals(code)) {
                            handler.sendEmptyMessage(R.string.password_incorrect_format);
                        } else if ("90002".equals(code)) {
                            handler.sendEmptyMessage(R.string.password_not_allowed_default);
                        } else {
                            // Any code not listed here, including a missing one, is reported as a
                            // failed registration.
                            handler.sendEmptyMessage(R.string.reg_tv_reg_fail);
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(R.string.connect_service_fail);
                    }
                } else {
                    handler.sendEmptyMessage(R.string.connect_service_fail);
                }
            }
        });
    }

    // 重置密码的网络请求
    public void getPassword(Map<String, String> params, String surePassword) {
        // Reset sends the same mobile, smsCode and password as registration, plus the confirm
        // copy.
        params.put("confirmPassword", surePassword);
        OkHttpClientRequest.requestPost(APPConfiguration.getPasswordURL(), params, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(R.string.connect_service_fail);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String result = response.body().string();
                        // Prints the whole response body to the debug log before parsing it.
                        Log.d(TAG, "result=" + result);
                        String code = JSONObject.parseObject(result).getString("code");
                        if ("0".equals(code)) {
                            handler.sendEmptyMessage(R.string.password_give_change_success);
                            // 500 tells the caller that a reset finished, as opposed to the 400
                            // sent for registration.
                            activity.setResult(500);
                            activity.finish();
                        } else if ("90001".equals(code)) {
                            handler.sendEmptyMessage(R.string.password_incorrect_format);
                        } else if ("90002".equals(code)) {
                            handler.sendEmptyMessage(R.string.password_not_allowed_default);
                        } else {
                            handler.sendEmptyMessage(R.string.password_give_change_fail);
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(R.string.connect_service_fail);
                    }
                } else {
                    handler.sendEmptyMessage(R.string.connect_service_fail);
                }
            }
        });
    }


    // 选择"更改密码"时的服务请求
    public void updatePassword(final String newPassword) {
        // Builds its own map and does not use the mobile and smsCode parameters. Change
        // authenticates with the session token and the old password taken from the "password"
        // extra.
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", MTApplication.getModel().getEduToken());
        params.put("oldPassword", activity.getIntent().getStringExtra("password"));
        params.put("newPassword", newPassword);

        // Uses PUT to the same URL that reset sends its POST to.
        OkHttpClientRequest.requestPut(APPConfiguration.getPasswordURL(), params, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(R.string.connect_service_fail);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String result = response.body().string();
                        String code = JSONObject.parseObject(result).getString("code");
                        if ("0".equals(code)) {
                            handler.sendEmptyMessage(R.string.update_success);
                            // The new password is saved to login_infos before the reconnect, so
                            // later logins read the updated value.
                            PreferencesUtils.putString("password", newPassword, "login_infos");
                            activity.finish();
                            // 更改数据后，要重新连接登录
                            setSdkLoginInfo(PreferencesUtils.getString("login_infos", "account"),
                                    newPassword);
                        } else if ("90001".equals(code)) {
                            handler.sendEmptyMessage(R.string.password_incorrect_format);
                        } else if ("90002".equals(code)) {
                            handler.sendEmptyMessage(R.string.password_not_allowed_default);
                        } else {
                            handler.sendEmptyMessage(R.string.update_fail);
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(R.string.connect_service_fail);
                    }
                } else {
                    handler.sendEmptyMessage(R.string.connect_service_fail);
                }
            }

            /**
             * 重连登陆接口
             * @param account 账号
             * @param password 密码
             */
            private void setSdkLoginInfo(String account, String password) {
                // Signs in again with the stored account and the new password.
                LoginBiz.askSdkDoLogin(account, password, "", false, false);
            }
        });
    }

    /**
     * Created without a looper argument, so it runs on the looper of the thread that builds this
     * object. Every msg.what is a string resource id.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Hides the progress indicator for every outcome, whether it succeeded or failed.
            TurnMessageUtil.hideTurnMessage();
            // 更改密码成功后
            if (msg.what == R.string.update_success) {
                // A successful change gets the OK toast, reset and registration success get the
                // registration-style toast, and everything else gets a plain toast.
                DialogMessage.showToastOK(activity, msg.what);
            } else if (msg.what == R.string.password_give_change_success
                    || msg.what == R.string.reg_tv_reg_success) {
                DialogMessage.showRegSuccessToast(activity, msg.what);
            } else {
                DialogMessage.showToast(activity, msg.what);
            }
        }
    };

    // 点击按钮
    public void llAccomplishOnClick() {
        // Checks run in a fixed order, and the first one that fails decides the message. For
        // example, "abc12" and "abc123" get the length message, because 5 < 6, before the mismatch
        // check is ever reached.
        String setPassword = etSetPassword.getText().toString();
        String surePassword = etSurePassword.getText().toString();
        // If either field is empty, nothing happens and no toast is shown.
        if (!(setPassword.isEmpty() || surePassword.isEmpty())) {
            if (setPassword.length() >= 6 && surePassword.length() >= 6) {
                if (setPassword.length() <= 20 && surePassword.length() <= 20) {
                    if (!setPassword.equals(surePassword)) {
                        DialogMessage.showToast(activity, R.string.password_no_matching);
                    } else if (PasswordUtils.isPwdContainsBlankAndZN(setPassword)) {
                        DialogMessage.showToast(activity, R.string.password_cannot_contain_blank);
                    } else if (!PasswordUtils.isPwdConfornRules(setPassword)) {
                        DialogMessage.showToast(activity, R.string.password_not_conforn_rule);
                    } else if (PasswordUtils.isDefault(setPassword)) {
                        DialogMessage.showToast(activity, R.string.password_not_allowed_default);
                    } else {
                        // The progress indicator appears only after every local check has passed,
                        // and handler hides it when the reply arrives.
                        TurnMessageUtil.showTurnMessage("\u6570\u636e\u52a0\u8f7d\u4e2d...",
                                activity);
                        Map<String, String> params = new HashMap<String, String>();
                        // The fixed role, country and SMS values are used only by registration and
                        // reset. Change builds its own map.
                        params.put("roleType", "2");
                        params.put("countryCode", "+86");
                        params.put("mobile", activity.getIntent().getStringExtra("mobile"));
                        params.put("smsCode", activity.getIntent().getStringExtra("smsCode"));
                        params.put("password", setPassword);
                        // When type is null or unknown, the progress indicator is already showing
                        // but no request is sent.
                        if ("1".equals(type)) {
                            // 注册
                            commitReg(params);
                        } else if ("2".equals(type)) {
                            // 重置密码
                            getPassword(params, surePassword);
                        } else if ("3".equals(type)) {
                            // 更改密码
                            updatePassword(surePassword);
                        }
                    }
                } else {
                    DialogMessage.showToast(activity, R.string.password_length_beyond_twenty);
                }
            } else {
                DialogMessage.showToast(activity, R.string.password_length_within_six);
            }
        }
    }

}
