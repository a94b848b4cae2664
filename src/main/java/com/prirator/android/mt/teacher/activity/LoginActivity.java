/*
 * Drives the teacher login screen, and the other classes here do the actual work. Field edits,
 * focus changes and clicks are routed to a LoginBiz, which validates input and performs the login.
 * On a valid login tap, an overlay and spinner are shown and an update check starts. A version
 * event (VERSIONCOMPARISON or UPDATE_VERSION_ERR) then starts the real login on a background
 * thread, but only while LoginBiz's login-click flag is set. Result events arrive in
 * onEventMainThread, which either saves the account and opens MenuActivity or undoes the overlay
 * and shows an error. A counter of failed attempts decides when the identity-code row and captcha
 * image are shown.
 */
package com.prirator.android.mt.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.adapter.LoginAdapter;
import com.prirator.android.mt.teacher.biz.AboutBiz;
import com.prirator.android.mt.teacher.biz.LoginBiz;
import com.prirator.android.mt.teacher.biz.SettingsAppBiz;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.model.LoginInfo;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.sdk.SDKCallback;
import com.prirator.android.mt.teacher.util.ActivityManager;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.ManagerLoginInfo;
import com.prirator.android.mt.teacher.util.PreferencesUtils;
import com.prirator.android.mt.teacher.view.LoginPopWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 登录页面
 */
public class LoginActivity extends AbstractBaseActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Overlay inflated from item_login_turn while a login is in progress; it is non-null only
     * between a login tap and loginError or onNewIntent, which detach it and reset it to null.
     */
    private View view;
    private LoginBiz loginBiz;
    private LayoutInflater inflater;
    /**
     * ivPop's tag holds the account popup state: "open" means the popup is hidden and tapping will
     * show it, while "close" means it is showing and tapping will hide it.
     */
    private ImageView ivPop, ivClear, ivPasswordClear, ivClearCode, ivGainCode, ivTurn, ivLogo;
    private EditText etUserName, etPassword, etIdentityCode;
    private RelativeLayout rlTranslateObject, rootLayout, rlIdentityCode;
    private TextView tvRefreshCode, tvLogin, tvForgetPassword;
    /**
     * Copied from the starting intent's "message" extra; the value 1 makes createInit prefill the
     * user name from the "mobile" extra.
     */
    private int message;
    // 登录失败次数
    private int loginStatusFailCount = 0;
    /**
     * Saved accounts shown in the popup, read from LoginBiz; initData swaps null for an empty list
     * so the adapter always gets a list.
     */
    private List<LoginInfo> loginInfos;
    private LoginPopWindow popWindow;
    private Intent intent;
    /**
     * Main-looper handler, used only to post the delayed re-showing of the forget-password link in
     * onHideKeyboard.
     */
    private Handler mHandler;
    private LinearLayout rlForgetPassword;
    private final String TAG = LoginActivity.class.getSimpleName();

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        inflater = LayoutInflater.from(this);

        // initView must run first: initData passes the found views to LoginBiz, and initListener
        // attaches to them and to loginBiz.
        initView();
        initData();
        initListener();

        message = getIntent().getIntExtra("message", 0);
        if (message == 1) {
            etUserName.setText(getIntent().getStringExtra("mobile"));
        }

        // The popup is built last because its adapter needs loginInfos from initData. The focus
        // listeners call popWindow.dismiss(), which relies on this having run.
        initPop();
    }

    private void initView() {
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        rlTranslateObject = (RelativeLayout) findViewById(R.id.rl_translate_object);
        rlForgetPassword = (LinearLayout) findViewById(R.id.rl_forget_password);
        rlIdentityCode = (RelativeLayout) findViewById(R.id.rl_identity_code);
        etUserName = (EditText) findViewById(R.id.et_usermame);
        etPassword = (EditText) findViewById(R.id.et_password);
        etIdentityCode = (EditText) findViewById(R.id.et_identity_code);
        tvLogin = (TextView) findViewById(R.id.tv_login);
        tvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);

        ivPop = (ImageView) findViewById(R.id.iv_pop);
        ivClear = (ImageView) findViewById(R.id.iv_clear);
        ivClearCode = (ImageView) findViewById(R.id.iv_identity_code_clear);
        ivGainCode = (ImageView) findViewById(R.id.iv_gain_identity_code);
        tvRefreshCode = (TextView) findViewById(R.id.tv_refresh_icode);
        ivPasswordClear = (ImageView) findViewById(R.id.iv_password_clear);
        ivTurn = (ImageView) findViewById(R.id.iv_turn);
        ivLogo = (ImageView) findViewById(R.id.iv_logo);
    }

    private void initData() {
        // LoginBiz receives the input fields and the captcha and clear icons directly, so it can
        // read and update them without going through this activity.
        loginBiz = new LoginBiz(this, etUserName, etPassword, etIdentityCode,
                ivGainCode, ivPasswordClear);
        loginInfos = loginBiz.getLoginInfos();
        if (loginInfos == null) {
            loginInfos = new ArrayList<LoginInfo>();
        }

        // A new activity starts with zero failures, so the first login is sent without requiring
        // an identity code.
        loginStatusFailCount = 0;

        // The identity-code row stays hidden until showAndRefreshIdentityCode reveals it after
        // repeated failures or a server request for a code.
        rlIdentityCode.setVisibility(View.GONE);

        // 监听键盘事件
        mHandler = new Handler(Looper.getMainLooper());
        // Sets up the base class's keyboard tracking; the overrides onShowKeyboard and
        // onHideKeyboard below react to keyboard visibility changes.
        attachKeyboardListeners();
    }

    private void initListener() {
        rootLayout.setOnClickListener(this);
        rlTranslateObject.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        ivPop.setOnClickListener(this);
        ivClear.setOnClickListener(this);
        ivPasswordClear.setOnClickListener(this);
        ivClearCode.setOnClickListener(this);
        ivGainCode.setOnClickListener(this);
        tvRefreshCode.setOnClickListener(this);

        // Each LoginBiz watcher is created against the fields LoginBiz already holds, so it
        // updates the matching clear icon and state as text changes.
        etUserName.addTextChangedListener(loginBiz.setUserNameWatcher());
        etUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus resets the popup arrow to "open" and hides the popup, so the
                // account list never covers the field being typed in. The clear icon appears only
                // if there is text to clear.
                if (hasFocus) {
                    ivPop.setImageResource(R.drawable.login_account_open_normal);
                    ivPop.setTag("open");
                    popWindow.dismiss();
                    if (!etUserName.getText().toString().isEmpty()) {
                        ivClear.setVisibility(View.VISIBLE);
                    }
                } else {
                    ivClear.setVisibility(View.INVISIBLE);
                    // Leaving the user-name field asks LoginBiz whether this account needs an
                    // identity code, so the layout can be adjusted before the user taps login.
                    changeIdentityCode(etUserName.getText().toString());
                }
            }
        });

        etUserName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only logs the editor action; returning false leaves the IME action to the
                // default handling.
                Log.d("loginAnim", "actionId=" + actionId);
                return false;
            }
        });

        etPassword.addTextChangedListener(loginBiz.setPasswordWatcher());
        // Installs a text-selection action-mode callback supplied by LoginBiz on the password
        // field.
        etPassword.setCustomSelectionActionModeCallback(loginBiz.setPasswordCannotCopy());
        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // If ActivityUtil.isFastClick() returns true, the focus change is ignored, and the
                // popup and clear icon are left as they were.
                if (ActivityUtil.isFastClick()) {
                    return;
                }
                if (hasFocus) {
                    popWindow.dismiss();
                    if (!etPassword.getText().toString().isEmpty()) {
                        ivPasswordClear.setVisibility(View.VISIBLE);
                    }
                } else {
                    ivPasswordClear.setVisibility(android.view.View.INVISIBLE);
                }
            }
        });

        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                return false;
            }
        });

        // Shows the identity-code clear icon only while the field has text, e.g. typing "a" shows
        // it and deleting back to "" hides it with GONE.
        etIdentityCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etIdentityCode.getText().toString().isEmpty()) {
                    ivClearCode.setVisibility(View.GONE);
                } else {
                    ivClearCode.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Follows the same pattern as the password listener: dismiss the popup on focus, and show
        // the clear icon only when there is text.
        etIdentityCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (ActivityUtil.isFastClick()) {
                    return;
                }
                if (hasFocus) {
                    popWindow.dismiss();
                    if (!etIdentityCode.getText().toString().isEmpty()) {
                        ivClearCode.setVisibility(View.VISIBLE);
                    }
                } else {
                    ivClearCode.setVisibility(android.view.View.INVISIBLE);
                }
            }
        });

        etIdentityCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                return false;
            }
        });

        // The touch listener does the navigation for this link; onClick has no case for its id, so
        // a click on it falls through to default.
        tvForgetPassword.setOnTouchListener(this);
        tvForgetPassword.setOnClickListener(this);
    }

    private void initPop() {
        // Picking a user name re-checks the identity-code need for the chosen account and closes
        // the list. Delete taps are not handled here; account removal is reported later as the
        // ACCOUNT_DELETE event.
        LoginAdapter adapter = new LoginAdapter(this, loginInfos, new LoginAdapter.OnClickListener() {
            @Override
            public void onClickUserName(View v) {
                changeIdentityCode(etUserName.getText().toString());
                popWindow.dismiss();
            }

            @Override
            public void onClickDelete(View v) {
            }
        }, null);

        // The popup is anchored to ivPop and shares the adapter bound to loginInfos;
        // ACCOUNT_DELETE later replaces its data through refreshData.
        popWindow = new LoginPopWindow(this, ivPop, adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // onResume()之前调用此方法
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Returning to an existing instance clears the password and undoes any in-progress login
        // UI, just as loginError does, so no stale spinner or overlay remains.
        etPassword.setText("");
        loginBiz.resetLoginClick();
        ivTurn.clearAnimation();
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
            view = null;
        }
        ivTurn.setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, but the extra is removed once it is used, so UpdateAppActivity is
        // opened only once per intent.
        processContinueUpdating();
    }

    private void processContinueUpdating() {
        if (getIntent().getBooleanExtra("continueUpdate", false)) {
            Intent it = new Intent();
            it.setClass(LoginActivity.this, UpdateAppActivity.class);
            it.putExtra("continue", true);
            // Removing "continueUpdate" keeps a later onStart on the same intent from launching
            // the update screen again.
            getIntent().removeExtra("continueUpdate");
            startActivity(it);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On the up action of the back key while a text field has focus, the event only clears
        // focus and closes the popup, and true is returned so the up action goes no further. The
        // down action still passes to super, so onKeyDown sees it.
        boolean eventResult = true;
        if (event.getAction() == android.view.KeyEvent.ACTION_UP &&
                event.getKeyCode() == android.view.KeyEvent.KEYCODE_BACK
                && (etPassword.hasFocus() || etUserName.hasFocus())) {
            Log.d("loginAnim", "dispatchKeyEvent");
            etPassword.clearFocus();
            etUserName.clearFocus();

            String popTag = (String) ivPop.getTag();
            if ("close".equals(popTag)) {
                ivPop.setImageResource(R.drawable.login_account_open_normal);
                ivPop.setTag("open");
                popWindow.dismiss();
            }
            return eventResult;
        } else {
            return super.dispatchKeyEvent(event);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back clears the pending-login flag, so a late version event will not start a login,
            // and then calls ActivityManager's exit.
            loginBiz.resetLoginClick();
            ActivityManager.getInstance().exit();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onEventMainThread(Event event) {

        switch (event) {
            case VERSIONCOMPARISON:
                Log.d(TAG, "VERSIONCOMPARISON");
                // The login waits for the update check: it starts only if the login button set the
                // flag. Both VERSIONCOMPARISON and UPDATE_VERSION_ERR continue with the login.
                if (loginBiz.isLoginClick()) {
                    new Thread() {
                        public void run() {
                            Log.d(TAG, "VERSIONCOMPARISON login");
                            // The flag is cleared before login, so a version event arriving after
                            // the reset is ignored rather than starting a second login.
                            loginBiz.resetLoginClick();// 重置loginClick为false
                            // After three or more status failures the identity code is sent; e.g.
                            // a count of 3 passes true, while 2 passes false.
                            loginBiz.login(loginStatusFailCount >= 3);
                        }
                    }.start();
                }
                break;
            case UPDATE_VERSION_ERR:
                Log.d(TAG, "UPDATE_VERSION_ERR");
                if (loginBiz.isLoginClick()) {
                    new Thread() {
                        public void run() {
                            Log.d(TAG, "UPDATE_VERSION_ERR login");
                            loginBiz.resetLoginClick();// 重置loginClick为false
                            loginBiz.login(loginStatusFailCount >= 3);
                        }
                    }.start();
                }
                break;
            case LOGIN_STATUS_SUCCESSFUL:
                Log.d(TAG, "LOGIN_STATUS_SUCCESSFUL");
                // A success resets the failure count, so a later failure starts counting from zero
                // again.
                loginStatusFailCount = 0;
                // 自动登陆是否失败
                SDKCallback.autoLoginFailed = false;
                // The account is recorded only after the server accepts it. The user id comes from
                // the application model, which the login has filled in.
                ManagerLoginInfo.setLoginInfo(this, etUserName.getText().toString(),
                        MTApplication.getModel().getUserId());
                // 跳转前，保存登陆状态。只在成功登陆后保存至本地
                PreferencesUtils.putString("account", etUserName.getText().toString().trim(),
                        "login_infos");
                PreferencesUtils.putString("userId", String.valueOf(
                        MTApplication.getModel()
                                .getUserId()),
                        "login_infos");
                PreferencesUtils.putString("password", etPassword.getText().toString(),
                        "login_infos");
                // The values saved above and this login flag all go to the "login_infos"
                // preferences file.
                PreferencesUtils.putBoolean("loginState", true, "login_infos");

                // 登陆成功， 跳转到主Activity
                intent = new Intent(this, MenuActivity.class);
                // MenuActivity opens at position 1 and is asked to fetch system notifications.
                // isLoginAutoRefresh tells it to reload data, and finish() removes the login
                // screen from the back stack.
                intent.putExtra("position", 1);
                intent.putExtra("getSysNty", true);
                // 设置刷新数据
                MTApplication.isLoginAutoRefresh = true;
                startActivity(intent);
                overridePendingTransition(R.anim.login_activity_fade_out,
                        R.anim.login_activity_fade_in);
                finish();
                break;
            case LOGIN_STATUS_FAIL:
                Log.d(TAG, "LOGIN_STATUS_FAIL");
                // Counting example: after the third LOGIN_STATUS_FAIL the count becomes 3, the
                // identity-code row appears and a new image is requested; the fourth attempt then
                // sends the code.
                loginStatusFailCount++;
                if (loginStatusFailCount >= 3) {
                    showAndRefreshIdentityCode();
                }
                loginError();
                DialogMessage.showToast(this, R.string.no_or_password_error);
                break;
            case LOGIN_FAILED:
                loginError();
                // A failure code of 0 or less shows no toast; LOGIN_TIME_OUT sets the code to 0 so
                // a timeout does not repeat an old code.
                int code = MTApplication.getModel().getLoginFailCode();
                if (code > 0) {
                    final String alert = String.format(Locale.getDefault(), "登录失败(code:%d)", code);
                    DialogMessage.showToast(this, alert);
                }
                break;
            case LOGIN_SYSTEM_NEED_IDENTIFY:
                // These three server replies all show the code row and ask for a fresh image,
                // whatever the local failure count, since the previous image can no longer be
                // used.
                loginError();
                DialogMessage.showToast(this, R.string.no_or_password_error);
                showAndRefreshIdentityCode();
                break;
            case LOGIN_SYSTEM_IDENTIFY_ERROR:
                loginError();
                DialogMessage.showToast(this, R.string.identify_code_error);
                showAndRefreshIdentityCode();
                break;
            case LOGIN_SYSTEM_IDENTIFY_EXPIRE:
                loginError();
                DialogMessage.showToast(this, R.string.identify_code_expire);
                showAndRefreshIdentityCode();
                break;
            case STUDENT_INFO_DELETE:
                loginError();
                DialogMessage.showToast(this, R.string.student_info_delete);
                break;
            case ACCOUNT_DELETE:
                // The saved list is re-read after a deletion and handed to the popup. The popup is
                // then closed and its arrow reset, and the user-name clear icon is hidden.
                loginInfos = loginBiz.getLoginInfos();
                // 刷新ivPop图标
                ivPop.setImageResource(R.drawable.login_account_open_normal);
                ivPop.setTag("open");
                popWindow.refreshData(loginInfos);
                popWindow.dismiss();
                ivClear.setVisibility(View.GONE);
                break;
            case LOGIN_TIME_OUT:
                MTApplication.getModel().setLoginFailCode(0);
                Log.d(TAG, "LOGIN_TIME_OUT");
                loginError();
                DialogMessage.showToast(this, R.string.time_out);
                break;
            // 获取登陆验证码失败
            case GAIN_LOGIN_IDENTITY_CODE_FAIL:
                // If the image request fails, the image view is replaced by a refresh label, and
                // tapping it calls gainIdentityCode again.
                ivGainCode.setVisibility(View.GONE);
                tvRefreshCode.setVisibility(View.VISIBLE);
                break;
            // 获取登陆验证码成功
            case GAIN_LOGIN_IDENTITY_CODE_SUCCESS:
                // LoginBiz holds the fetched bitmap until it is shown; it is cleared right after,
                // so a repeated event with no new image changes nothing. The typed code is cleared
                // because it belonged to the old image.
                if (loginBiz.getImageCode() != null) {
                    ivGainCode.setImageBitmap(loginBiz.getImageCode());
                    loginBiz.setImageCode(null);
                    ivGainCode.setVisibility(View.VISIBLE);
                    tvRefreshCode.setVisibility(View.GONE);
                    etIdentityCode.setText("");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 查询用户是否需要输入验证码，根据需要改变布局
     *
     * @param username
     */
    private void changeIdentityCode(String username) {
        // Hands the check to LoginBiz; any change to the layout comes back through LoginBiz or its
        // events rather than a return value.
        loginBiz.needChangeIdentityCode(username);
    }

    private void showAndRefreshIdentityCode() {
        // The old entry is cleared before the row is shown, and the image load runs
        // asynchronously, ending in GAIN_LOGIN_IDENTITY_CODE_SUCCESS or
        // GAIN_LOGIN_IDENTITY_CODE_FAIL.
        etIdentityCode.setText("");
        rlIdentityCode.setVisibility(View.VISIBLE);
        loginBiz.gainIdentityCode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rootLayout:
                Log.d("loginAnim", "click rootLayout");
                // A tap on the background hides the keyboard and clears field focus, which also
                // runs the user-name focus-loss check.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View decorViewview = getWindow().getDecorView();
                if (imm != null && decorViewview != null) {
                    if (etPassword.hasFocus() || etUserName.hasFocus()) {
                        etPassword.clearFocus();
                        etUserName.clearFocus();
                    }

                    imm.hideSoftInputFromWindow(v.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // Closes the popup only if the tag says it is showing, keeping the icon and tag
                // consistent with onClick's toggle.
                String popTag = (String) ivPop.getTag();
                if ("close".equals(popTag)) {
                    ivPop.setImageResource(R.drawable.login_account_open_normal);
                    ivPop.setTag("open");
                    popWindow.dismiss();
                }
                break;
            case R.id.iv_clear:
                etUserName.setText("");
                break;
            case R.id.iv_pop:
                // Taps are ignored while ActivityUtil.isFastClick() returns true, so a fast double
                // tap cannot toggle the popup open and shut again.
                if (ActivityUtil.isFastClick()) {
                    return;
                }
                // A null or unknown tag matches neither branch, so the tap does nothing;
                // initListener and others set the tag before it is read here.
                String pop = (String) ivPop.getTag();
                if ("open".equals(pop)) {
                    ivPop.setTag("close");
                    ivPop.setImageResource(R.drawable.login_account_close_normal);
                    popWindow.show(etUserName);
                } else if ("close".equals(pop)) {
                    ivPop.setImageResource(R.drawable.login_account_open_normal);
                    ivPop.setTag("open");
                    popWindow.dismiss();
                }
                break;
            case R.id.iv_password_clear:
                etPassword.setText("");
                break;
            case R.id.iv_identity_code_clear:
                etIdentityCode.setText("");
                break;
            // This case falls through to the next one, so tapping the captcha image and tapping
            // the refresh label both request a new code.
            case R.id.iv_gain_identity_code:

            case R.id.tv_refresh_icode:
                loginBiz.gainIdentityCode();
                break;
            case R.id.tv_login:
                // Nothing happens unless LoginBiz accepts the input. The flag set next is what
                // lets the later version event start the login.
                if (loginBiz.loginProving()) {
                    // 登陆点击
                    loginBiz.setLoginClick();

                    InputMethodManager immanager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    View vi = getWindow().getDecorView();

                    if (immanager != null && vi != null) {
                        immanager.hideSoftInputFromWindow(v.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        etPassword.clearFocus();
                        etUserName.clearFocus();
                    }
                    // The full-screen overlay gets a click listener, which makes it clickable, so
                    // it takes taps that would otherwise reach the form beneath while ivTurn
                    // spins.
                    view = inflater.inflate(R.layout.item_login_turn, null);
                    addContentView(view,
                            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                    view.setOnClickListener(this);
                    // The login itself is not started here: the update check below ends in a
                    // version event, and onEventMainThread then runs the login.
                    ivTurn.startAnimation(AnimationUtils.loadAnimation(this, R.anim.loading_rote));
                    ivTurn.setVisibility(View.VISIBLE);
                    // 检查升级文件是否存在
                    AboutBiz.checkFileExists(this);
                    // 检查升级的
                    AboutBiz.checkNewUpdate(this, true,
                            etUserName.getText().toString());

                }
                break;

            default:
                break;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result code 30 comes back from the screen started by the forget-password link and
        // carries the verified mobile number to use as the user name.
        if (resultCode == 30) {
            etUserName.setText(data.getStringExtra("mobile"));
        }
        switch (requestCode) {
            case Constants.INSTALL_REQUEST_CODE:
                switch (resultCode) {
                    // Install result 0 just undoes the login UI. Result 1 clears the stored
                    // download, then checks for updates again as if started by hand.
                    case 0:
                        loginError();
                        break;
                    case 1:
                        MTApplication.nowCancelDownload = 0;
                        // 重设下载路径设置
                        try {
                            // Deletes any file at the stored path. Errors such as an empty or bad
                            // path are swallowed, so the stored settings below are reset either
                            // way.
                            File apkFileexits = new File(SettingsAppBiz.getSharedSettingMode(
                                    LoginActivity.this,
                                    "download.filepath", ""));
                            if (apkFileexits.exists()) {
                                apkFileexits.delete();
                            }
                        } catch (Exception e) {
                        }
                        // Both the download path and version are emptied, so the next update check
                        // does not reuse the old download.
                        SettingsAppBiz.setSharedSettingMode(
                                LoginActivity.this,
                                "download.filepath", "");
                        SettingsAppBiz.setSharedSettingMode(
                                LoginActivity.this,
                                "download.version", "");
                        // 手动点击更新
                        AboutBiz.nowClickDown = true;
                        // 检查升级的
                        AboutBiz.checkNewUpdate(this, true, "");
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * 登陆失败
     */
    private void loginError() {
        // Shared cleanup for every failure path: clears the pending-login flag, stops the spinner,
        // and removes the overlay if one was added.
        loginBiz.resetLoginClick();
        ivTurn.clearAnimation();
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
            view = null;
        }
        ivTurn.setVisibility(View.GONE);
    }

    @Override
    protected void onShowKeyboard(int keyboardHeight) {
        // The null check is needed because the keyboard callbacks may fire before initPop creates
        // the popup.
        if (popWindow != null) {
            popWindow.dismiss();
        }
        // While the keyboard is up, the logo is GONE and the forget-password link is INVISIBLE,
        // which frees vertical room for the form.
        ivLogo.setVisibility(View.GONE);
        tvForgetPassword.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onHideKeyboard() {
        if (popWindow != null) {
            popWindow.dismiss();
        }
        // The popup tag and icon are reset to the hidden state, matching the dismiss just above.
        ivPop.setTag("open");
        ivPop.setImageResource(R.drawable.login_account_open_normal);
        ivLogo.setVisibility(View.VISIBLE);
        // The forget-password link comes back after 200 ms, with its layout params reset to
        // wrap_content on both axes.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tvForgetPassword.setLayoutParams(params);
                tvForgetPassword.setVisibility(View.VISIBLE);
            }
        }, 200);
    }

    @Override
    public String getName() {
        // The screen's display name returned to the base class.
        return "登陆";
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.tv_forget_password:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Pressing dims the link to alpha 125; releasing restores the normal color
                        // and opens ProvingMobileActivity with type "2", whose result is handled
                        // in onActivityResult.
                        tvForgetPassword.setTextColor(Color.argb(125, 102, 102, 102));
                        break;
                    case MotionEvent.ACTION_UP:
                        tvForgetPassword.setTextColor(getResources().getColor(R.color.text_666666));
                        intent = new Intent(LoginActivity.this, ProvingMobileActivity.class);
                        intent.putExtra("title", R.string.status_proving);
                        intent.putExtra("type", "2");
                        startActivityForResult(intent, 0);
                        break;
                }
                break;
        }
        // Returns false so the touch is not consumed and the view's own handling of the event
        // still runs.
        return false;
    }
}
