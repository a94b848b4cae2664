/*
 * Drives a screen where the user types a six-character registration code and a child's name. Text
 * watchers and focus listeners switch each field's clear button and the look of the next-step
 * button, and they copy both fields into pollCode and studentName. addStudent posts code and name
 * to the children URL; on success it adds a child to the cached parent account, saves that account
 * to the login-info disk cache and finishes the activity. llNextStepOnclick checks the code and
 * opens the mobile-verification screen. Both requests report through the handler, which hides the
 * loading indicator and shows a toast chosen by the message id.
 */
package com.prirator.android.mt.teacher.biz;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.LoginActivity;
import com.prirator.android.mt.teacher.activity.ProvingMobileActivity;
import com.prirator.android.mt.teacher.activity.StatusProvingActivity;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.model.UserExt;
import com.prirator.android.mt.teacher.util.CacheUtil;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.KeyValueDiskCache;
import com.prirator.android.mt.teacher.util.OkHttpClientRequest;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatusProvingBiz {

    private Activity activity;
    private EditText etPollCode;
    private EditText etBabyName;
    private String pollCode;
    private String studentName;
    /**
     * Starts true, matching a selected agreement checkbox; ivSelectedOnClick toggles it, and both
     * submit paths do nothing while it is false.
     */
    private boolean isProtocol;
    private LinearLayout llCodeClear;
    private LinearLayout llNameClear;
    private ImageView ivSelected;
    private TextView tvNextStep;
    /**
     * Shared by llNextStepOnclick and back, each of which builds a new Intent before use.
     */
    private Intent intent;

    public StatusProvingBiz(Activity activity, EditText etPollCode, EditText etBabyName, ImageView ivSelected,
            TextView tvNextStep, LinearLayout llNameClear, LinearLayout llCodeClear) {
        isProtocol = true;
        pollCode = "";
        studentName = "";
        this.activity = activity;
        this.etBabyName = etBabyName;
        this.etPollCode = etPollCode;
        this.ivSelected = ivSelected;
        this.tvNextStep = tvNextStep;
        this.llNameClear = llNameClear;
        this.llCodeClear = llCodeClear;
    }

    /**
     * 文本改变监听器
     * 
     * @param sign
     *            1说明为验证码改变监听，2为名字改变监听
     */
    public TextWatcher getTextWatcher(final int sign) {
        // sign picks which clear button follows the text, 1 for the code and 2 for the name; any
        // other value changes no clear button but still updates the next-step button.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (sign == 1) {
                    if (s.toString().isEmpty()) {
                        llCodeClear.setVisibility(View.GONE);
                    } else {
                        llCodeClear.setVisibility(View.VISIBLE);
                    }
                } else if (sign == 2) {
                    if (s.toString().isEmpty()) {
                        llNameClear.setVisibility(View.GONE);
                    } else {
                        llNameClear.setVisibility(View.VISIBLE);
                    }
                }
                // Both fields are read again on every change, whichever one fired, so pollCode and
                // studentName always hold the current text of both boxes for the submit methods.
                pollCode = etPollCode.getText().toString();
                studentName = etBabyName.getText().toString();
                // Changes only the background: the button stays clickable, which is why addStudent
                // and llNextStepOnclick repeat the same check.
                if (pollCode.isEmpty() || (studentName.isEmpty()) || !isProtocol) {
                    tvNextStep.setBackgroundResource(R.drawable.common_bt_disabled);
                } else {
                    tvNextStep.setBackgroundResource(R.drawable.common_bt_orange);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        return textWatcher;
    }

    /**
     * 焦点改变监听器
     * 
     * @param sign
     *            1说明为验证码改变监听，2为名字改变监听
     */
    public View.OnFocusChangeListener setOnFocusChangeListener(final int sign) {
        // A clear button is shown only while its field has focus and is not empty; losing focus
        // always hides it.
        View.OnFocusChangeListener onFocusChange = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (sign == 1) {
                    if (hasFocus) {
                        if (etPollCode.getText().toString().isEmpty()) {
                            llCodeClear.setVisibility(View.GONE);
                        } else {
                            llCodeClear.setVisibility(View.VISIBLE);
                        }
                    } else {
                        llCodeClear.setVisibility(View.GONE);
                    }
                } else if (sign == 2) {
                    if (hasFocus) {
                        if (etBabyName.getText().toString().isEmpty()) {
                            llNameClear.setVisibility(View.GONE);
                        } else {
                            llNameClear.setVisibility(View.VISIBLE);
                        }
                    } else {
                        llNameClear.setVisibility(View.GONE);
                    }
                }
            }
        };
        return onFocusChange;
    }

    /**
     * 隐藏加载提示并显示请求结果
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TurnMessageUtil.hideTurnMessage();
            if (msg.what == R.string.add_student_success) {
                DialogMessage.showToastOK(activity, R.string.add_student_success);
            } else if (msg.what != 1) {
                DialogMessage.showToast(activity, msg.what);
            }
        }
    };

    /**
     * 添加孩子
     */
    public void addStudent() {
        // If the code or name is empty, or the agreement is unchecked, the method returns without
        // any message.
        if (pollCode.length() > 0 && !studentName.isEmpty() && isProtocol) {
            // Only an exact length of six goes to the server; e.g. "12345" or "1234567" shows
            // reg_code_error with no request.
            if (pollCode.length() != 6) {
                DialogMessage.showToast(activity, R.string.reg_code_error);
            } else {
                // 显示“数据加载中”
                TurnMessageUtil.showTurnMessage("数据加载中...", activity);
                // 请求参数
                Map<String, String> param = new HashMap<String, String>();
                // The token comes from the application model, which must already hold a logged-in
                // model here.
                param.put("token", MTApplication.getModel().getEduToken());
                param.put("code", pollCode);
                param.put("studentName", studentName);
                
                OkHttpClientRequest.requestPost(APPConfiguration.getChildrenURL(), param, new Callback() {
                    @Override
                    public void onFailure(Request request, IOException throwable) {
                        handler.sendEmptyMessage(R.string.connect_service_fail);
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        if (response.isSuccessful()) {
                            try {
                                JSONObject json = JSONObject.parseObject(response.body().string());
                                String code = json.getString("code");
                                // Code "0" is success; its value object supplies the parent's new
                                // nickname and the class name of the added child.
                                if ("0".equals(code)) {
                                    JSONObject jo = json.getJSONObject("value");
                                    String nickName = jo.getString("nickName");
                                    String clazzName = jo.getString("clazzName");
                                    UserBase parent = MTApplication.getModel().getAccount();
                                    parent.setUserNickName(nickName);
                                    // Assumes the ext is a UserExt with a non-null children list;
                                    // a failed cast or a null list lands in the catch below and is
                                    // reported as a connection failure.
                                    UserExt ext = (UserExt) parent.getExt();
                                    List<UserExt.Child> children = ext.getChildren();
                                    UserExt.Child child = new UserExt.Child();
                                    child.setRelation(UserExt.Relation.PARENT);
                                    // The child's name is read from the text box again rather than
                                    // from studentName.
                                    child.setName(etBabyName.getText().toString());
                                    child.setClazz(clazzName);
                                    children.add(child);
                                    ext.setChildren(children);
                                    parent.setExt(ext);
                                    MTApplication.getModel().setAccount(parent);
                                    // Saves under the same key that SettingsMySelfBiz reads, so
                                    // the new child is still there after a restart.
                                    KeyValueDiskCache.set(KeyValueDiskCache.CacheType.LOGIN_INFO, (CacheUtil.getUserId().hashCode() + String.valueOf(SettingsMySelfBiz.cacheUserBase.hashCode())), JSONObject.toJSONString(parent));
                                    handler.sendEmptyMessage(R.string.add_student_success);
                                    // Hands result code 600 back to the caller before closing this
                                    // screen.
                                    activity.setResult(600);
                                    activity.finish();
                                } else if ("10012".equals(code)){
                                    handler.sendEmptyMessage(R.string.reg_code_error);
                                } else if ("10014".equals(code)){
                                    handler.sendEmptyMessage(R.string.reg_tv_code_give_name_mismatching);
                                } else if ("20001".equals(code)){
                                    handler.sendEmptyMessage(R.string.add_student_exceed_max);
                                } else if ("20013".equals(code)){
                                    handler.sendEmptyMessage(R.string.repeat_add_your_child);
                                } else {
                                    handler.sendEmptyMessage(R.string.add_student_fail);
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
        }
    }

    /**
     * 下一步的点击响应
     */

    public void llNextStepOnclick() {
        // Same guard and six-character length rule as addStudent; nothing happens when the guard
        // fails.
        if (pollCode.length() > 0 && !studentName.isEmpty() && isProtocol) {
            if (pollCode.length() != 6) {
                DialogMessage.showToast(activity, R.string.reg_code_error);
            } else {
                //显示“数据加载中”
                TurnMessageUtil.showTurnMessage("数据加载中...", activity);
                OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getVerifyCodeURL(),
                        new OkHttpManager.IRequestResult() {
                            @Override
                            public void onSuccessful(String value) {
                                // Message 1 only hides the loading indicator; the server's reply
                                // is passed on as the studentId extra, next to the title, a type
                                // of "1" and the code.
                                handler.sendEmptyMessage(1);
                                intent = new Intent(activity, ProvingMobileActivity.class);
                                intent.putExtra("title", R.string.proving_mobile);
                                intent.putExtra("type", "1");
                                intent.putExtra("studentId", value);
                                intent.putExtra("pollCode", pollCode);
                                activity.startActivityForResult(intent, 0);
                            }

                            @Override
                            public void onFailure(Request request, IOException e) {
                                handler.sendEmptyMessage(R.string.connect_service_fail);

                            }

                            @Override
                            public void httpCodeError(int code) {
                                handler.sendEmptyMessage(R.string.connect_service_fail);
                            }

                            @Override
                            public void otherCodeWithValue(int code, String value) {
                                // Only 10012 shows the bad-code message; 10014 and every other
                                // code show the code-name mismatch message.
                                if (code == 10012){
                                    handler.sendEmptyMessage(R.string.reg_code_error);
                                } else if (code == 10014){
                                    handler.sendEmptyMessage(R.string.reg_tv_code_give_name_mismatching);
                                } else {
                                    handler.sendEmptyMessage(R.string.reg_tv_code_give_name_mismatching);
                                }
                            }
                        }, new OkHttpManager.Param("code", pollCode), new OkHttpManager.Param("studentName",
                                studentName));
            }
        }
    }

    /**
     * 选择协议的功能
     */

    public void ivSelectedOnClick() {
        if (isProtocol) {
            isProtocol = false;
            ivSelected.setImageResource(R.drawable.login_checkbox_unselected);
        } else {
            isProtocol = true;
            ivSelected.setImageResource(R.drawable.login_checkbox_selected);
        }
        // Same enable rule as the text watcher, with the agreement state now also changed; the
        // enabled look here uses the common_bt_orange_normal drawable.
        if (pollCode.isEmpty() || (studentName.isEmpty()) || !isProtocol) {
            tvNextStep.setBackgroundResource(R.drawable.common_bt_disabled);
        } else {
            tvNextStep.setBackgroundResource(R.drawable.common_bt_orange_normal);
        }

    }

    /**
     * 返回键功能
     */
    public void back() {
        // StatusProvingActivity.position must be non-null here; the value "Login" reopens the
        // login screen before this one closes, and any other value just finishes.
        if (StatusProvingActivity.position.equals("Login")) {
            intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
        }
        activity.finish();
    }
}
