/*
 * Checks a new user name typed into an EditText, sends it to the server and, on success, updates
 * the cached account and closes the activity. getTextWatcher drives the clear button and the
 * confirm button's look while the user types. updateNumber runs the local checks, sends a PUT with
 * token, password and name, and handles the reply on the OkHttp callback. Results reach the screen
 * as empty messages whose what is a string resource id, and the handler shows that string as a
 * toast. On success the account object, the disk cache, the SDK service and the stored login
 * preferences are updated before the activity returns result 100 with the new name.
 */
package com.prirator.android.mt.teacher.biz;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.model.UserExt;
import com.prirator.android.mt.teacher.util.CacheUtil;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.KeyValueDiskCache;
import com.prirator.android.mt.teacher.util.ManagerLoginInfo;
import com.prirator.android.mt.teacher.util.OkHttpClientRequest;
import com.prirator.android.mt.teacher.util.PreferencesUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UpdateNumberBiz {

    private EditText etNumber;

    private TextView tvSure;

    private LinearLayout llNameClear;

    private Activity activity;

    /**
     * Reused as the result data, and it carries the new name under the "number" extra.
     */
    private Intent intent = new Intent();

    public UpdateNumberBiz(Activity activity, EditText etNumber, TextView tvSure,
                           LinearLayout llNameClear) {
        this.etNumber = etNumber;
        this.activity = activity;
        this.tvSure = tvSure;
        this.llNameClear = llNameClear;
    }

    /**
     * Each call builds a new watcher, and only onTextChanged does anything.
     */
    public TextWatcher getTextWatcher() {
        TextWatcher watcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field's whole text rather than s. Empty text hides the clear button
                // and shows the disabled background. Any text shows the button and the orange
                // background.
                if (etNumber.getText().toString().isEmpty()) {
                    llNameClear.setVisibility(View.GONE);
                    tvSure.setBackgroundResource(R.drawable.common_bt_disabled);
                } else {
                    llNameClear.setVisibility(View.VISIBLE);
                    tvSure.setBackgroundResource(R.drawable.common_bt_orange_normal);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        return watcher;
    }

    /**
     * The checks run in order. Each failed check shows its toast and returns before any request is
     * sent, and empty text returns silently. For example, "ab" stops at the length check, "a b1"
     * at the character check and "9abc" at the first-character check, while "li.wei" is sent.
     */
    public void updateNumber() {
        final String number = etNumber.getText().toString();
        if (number.isEmpty()) {
            return;
        }

        if (number.length() < 3) {
            DialogMessage.showToast(activity, R.string.number_length);
            return;
        }

        // The whole string may hold only letters, digits and the characters @ + . _ -, so a space
        // or any other symbol is rejected.
        String regex = "[A-Za-z0-9@+._-]+";
        if (!number.matches(regex)) {
            DialogMessage.showToast(activity, R.string.account_proving);
            return;
        }

        // Takes the first character, so a name starting with a digit is refused.
        String last = number.substring(0, 1);
        regex = "[0-9]";
        if (last.matches(regex)) {
            DialogMessage.showToast(activity, R.string.account_last);
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", MTApplication.getModel().getEduToken());
        // The password comes from the extras of the intent that started this activity. If that
        // extra is absent, null is put into the map.
        params.put("password", activity.getIntent().getStringExtra("password"));
        params.put("userName", number);
        OkHttpClientRequest.requestPut(APPConfiguration.getUserNameURL(),
                                       params,
                                       new Callback() {
                                           @Override
                                           public void onFailure(Request request, IOException e) {
                                               // A network failure shows the connection-failure
                                               // string.
                                               handler.sendEmptyMessage(R.string.connect_service_fail);
                                           }

                                           @Override
                                           public void onResponse(Response response) throws IOException {
                                               if (response.isSuccessful()) {
                                                   try {
                                                       // The body is parsed as JSON and its "code" is read.
                                                       // "0" is success and "10010" shows the name-taken
                                                       // toast. Any other code shows nothing and leaves the
                                                       // screen open. A parse or body error falls to the
                                                       // catch below.
                                                       String code = JSONObject.parseObject(response.body().string()).getString("code");
                                                       if ("0".equals(code)) {
                                                           handler.sendEmptyMessage(R.string.update_success);

                                                           //更新缓存
                                                           UserBase ub = MTApplication.getModel().getAccount();
                                                           // The name is read again from the field here, not
                                                           // taken from number.
                                                           ub.setUserName(etNumber.getText().toString());
                                                           UserExt userExt = (UserExt) ub.getExt();
                                                           userExt.setUserName(etNumber.getText().toString());
                                                           // The ext copy gets the same name and is marked as
                                                           // changed. The serialized account is then written to
                                                           // the disk cache under a key made of the user id's
                                                           // hash followed by the hash of
                                                           // SettingsMySelfBiz.cacheUserBase.
                                                           userExt.setUserNameChanged(true);
                                                           //缓存登录信息
                                                           KeyValueDiskCache.set(KeyValueDiskCache.CacheType.LOGIN_INFO,
                                                                                 CacheUtil.getUserId().hashCode() + String.valueOf(SettingsMySelfBiz.cacheUserBase.hashCode()),
                                                                                 JSONObject.toJSONString(ub));
                                                           //通知sdk更新
                                                           try {
                                                               MTApplication.getSdkService().syncUpdateAccount(JSONObject.toJSONString(ub));
                                                           } catch (RemoteException e) {
                                                               // A failed remote call is only printed, and the
                                                               // update carries on.
                                                               e.printStackTrace();
                                                           }
                                                           // Takes the first character of the saved "account"
                                                           // in "login_infos". Only when it is not a digit are
                                                           // the saved account and ManagerLoginInfo replaced
                                                           // with the new name. An empty saved value makes
                                                           // substring throw, and the outer catch turns that
                                                           // into the connection-failure toast.
                                                           String user = PreferencesUtils.getString("login_infos", "account").substring(0, 1);
                                                           String regex = "[0-9]";
                                                           if (!user.matches(regex)) {
                                                               PreferencesUtils.putString("account", number, "login_infos");
                                                               ManagerLoginInfo.updateLoginInfo(activity, number, MTApplication.getModel().getUserId());
                                                           }
                                                           intent.putExtra("number", number);
                                                           // Returns result code 100 with the new name to the
                                                           // calling activity, then closes this screen.
                                                           activity.setResult(100, intent);
                                                           activity.finish();
                                                       } else if ("10010".equals(code)) {
                                                           handler.sendEmptyMessage(R.string.number_quilt_occupy);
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

    /**
     * The message's what is itself the string resource id to show. Only update_success uses the
     * OK-style toast, and every other id uses the plain toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == R.string.update_success) {
                DialogMessage.showToastOK(activity, msg.what);
            } else {
                DialogMessage.showToast(activity, msg.what);
            }
        }
    };
}
