/*
 * Builds the settings screen: createInit inflates the layout, then initViews binds the widgets,
 * initDatas fills the toggles and initListeners wires the clicks, in that order because each step
 * reads fields the earlier ones set. Sound, vibration and receiver-mode toggles are stored through
 * SettingsAppBiz under string keys such as "sound.reminder". The two validation toggles edit the
 * shared UserSettingData and send it as JSON through the SDK service. One onClick serves every
 * widget, including the password panel, cache clearing, logout and the system app-details page,
 * which only opens when initNotificationState has left the notification icon visible.
 */
package com.prirator.android.mt.teacher.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.UserSettingData;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.biz.ConfirmPasswordBiz;
import com.prirator.android.mt.teacher.biz.MenuBiz;
import com.prirator.android.mt.teacher.biz.SettingsAppBiz;
import com.prirator.android.mt.teacher.model.IMModel;
import com.prirator.android.mt.teacher.push.XiaoMiConfig;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.AlertUtil;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.NotificationPermissnionUtil;
import com.prirator.android.mt.teacher.util.PersonalView;
import com.prirator.android.mt.teacher.util.PreferencesUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsActivity extends AbstractBaseActivity implements View.OnClickListener {
    /**
     * Assigned first in createInit; initDatas is the only place that logs through it.
     */
    private Logger logger;

    private ToggleButton settingOnlyTeachContact;
    private ToggleButton settingSoundWarn;
    private ToggleButton settingVibrationWarn;
    private ToggleButton settingAddMeValidate;
    private ToggleButton settingAddGroupChatValidate;
    private ToggleButton settingReceiverMode;
    private RelativeLayout settingClearCache;
    private RelativeLayout settingUpdatePassword;
    private RelativeLayout mRlReceiveMsg;
    private LinearLayout settingCommunication;
    private LinearLayout leftMenuBtn;
    private TextView headerTitle;

    /**
     * Read from the application model in initDatas and stays null when the model or its data is
     * missing, in which case both validation cases in onClick do nothing; otherwise the same
     * object is changed and re-sent on each validation toggle.
     */
    private UserSettingData userSettingData;
    private AudioManager audioManager;

    private Button mLogoutBtn;
    // 修改密码功能。
    private PersonalView view;
    private ConfirmPasswordBiz confirmPasswordBiz;
    /**
     * Assigned only when the update-password panel is opened; the clear and confirm handlers of
     * that panel read it.
     */
    private EditText confirmPassword;

    /**
     * Shows the keyboard when the password panel opens and hides it when the panel is cancelled.
     */
    private InputMethodManager imm;

    private TextView mNotificationStateTv;
    /**
     * Its visibility also acts as the flag onClick checks before opening the app-details page:
     * visible when notifications are off or their state is unknown.
     */
    private ImageView mNotificationStateIv;
    private TextView mNotificationTv;

    @Override
    public void createInit(Bundle savedInstanceState) {
        logger = LoggerFactory.getLogger(SettingsActivity.class);

        setContentView(R.layout.activity_settings);

        confirmPasswordBiz = new ConfirmPasswordBiz(this);
        imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

        // initDatas and initListeners use the views found here, so this call must come first.
        initViews();
        initDatas();
        initListeners();
    }

    private void initViews() {
        mRlReceiveMsg = (RelativeLayout) findViewById(R.id.rl_receive_message);

        // 通知
        mNotificationStateTv = (TextView) findViewById(R.id.notification_state_tv);
        mNotificationStateIv = (ImageView) findViewById(R.id.notification_state_iv);

        leftMenuBtn = (LinearLayout) findViewById(R.id.left_back);
        leftMenuBtn.setOnClickListener(this);

        headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText(R.string.setting_title);

        settingClearCache = (RelativeLayout) findViewById(R.id.setting_clear_cache);
        settingClearCache.setOnClickListener(this);
        settingOnlyTeachContact = (ToggleButton) findViewById(R.id.setting_only_teach_contact);
        settingSoundWarn = (ToggleButton) findViewById(R.id.setting_sound_warn);
        settingVibrationWarn = (ToggleButton) findViewById(R.id.setting_vibration_warn);
        settingAddMeValidate = (ToggleButton) findViewById(R.id.setting_add_me_validate);
        settingAddGroupChatValidate = (ToggleButton) findViewById(R.id.setting_add_group_chat_validate);
        settingReceiverMode = (ToggleButton) findViewById(R.id.setting_receiver_mode);
        settingUpdatePassword = (RelativeLayout) findViewById(R.id.setting_update_password);
        settingCommunication = (LinearLayout) findViewById(R.id.setting_communication);
        mNotificationTv = (TextView) findViewById(R.id.notification_tv);

        mLogoutBtn = (Button) findViewById(R.id.quit_app_btn);
        mLogoutBtn.setOnClickListener(this);
    }

    /**
     * Handles three results: null (state unknown) empties the label and shows the hint and icon,
     * true shows the opened text and hides both, false shows the not-opened text with both
     * visible.
     */
    private void initNotificationState() {
        Boolean isOpenNotification = NotificationPermissnionUtil.isNotificationEnabled(this);
        if (isOpenNotification == null) {
            mNotificationStateTv.setText("");
            mNotificationTv.setVisibility(View.VISIBLE);
            mNotificationStateIv.setVisibility(View.VISIBLE);
        } else {
            if (isOpenNotification) {
                mNotificationStateTv.setText(R.string.has_open);
                mNotificationTv.setVisibility(View.GONE);
                mNotificationStateIv.setVisibility(View.GONE);
            } else {
                mNotificationStateTv.setText(R.string.un_open);

                mNotificationTv.setVisibility(View.GONE);
                mNotificationTv.setVisibility(View.VISIBLE);
                mNotificationStateIv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks on every resume, so the row reflects any change the user made on the system
        // page opened from onClick.
        initNotificationState();
    }

    private void initDatas() {
        initNotificationState();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        IMModel model = MTApplication.getModel();
        // With no model or no setting data, both validation toggles keep the state they were
        // inflated with.
        if (model != null) {
            userSettingData = model.getUserSettingData();
            if (userSettingData != null) {
                if (logger.isInfoEnabled()) {
                    logger.info("init settings");
                }

                Messages.ValidateRule friendRule = userSettingData.getFriendRule();
                Messages.ValidateRule groupRule = userSettingData.getGroupRule();

                // Only the two listed rules change a toggle; any other rule leaves it as it was.
                switch (friendRule) {
                case ALLOW_AFTER_VALIDATE:
                    settingAddMeValidate.setChecked(true);
                    break;
                case ALLOW_WITHOUT_VALIDATE:
                    settingAddMeValidate.setChecked(false);
                    break;
                }

                switch (groupRule) {
                case ALLOW_AFTER_VALIDATE:
                    settingAddGroupChatValidate.setChecked(true);
                    break;
                case ALLOW_WITHOUT_VALIDATE:
                    settingAddGroupChatValidate.setChecked(false);
                    break;
                }
            }
        }

        // 获取老师通讯录可见范围
        boolean teacherVisibleScope = SettingsAppBiz.getSharedSettingMode(this, "teacher.visible.scope", true);
        // The stored value defaults to true, so with nothing saved yet the toggle starts checked.
        if (teacherVisibleScope) {
            settingOnlyTeachContact.setChecked(true);// 只显示授课老师
        } else {
            settingOnlyTeachContact.setChecked(false);// 显示所有老师
        }

        // With nothing stored, sound and vibration default to on and receiver mode to off.
        settingSoundWarn.setChecked(SettingsAppBiz.getSharedSettingMode(this, "sound.reminder", true));
        settingVibrationWarn.setChecked(SettingsAppBiz.getSharedSettingMode(this, "vibration.reminder", true));
        settingReceiverMode.setChecked(SettingsAppBiz.getSharedSettingMode(this, "receiver.mode", false));

        // The toggle is handed to SettingsAppBiz with an empty value string; this runs after the
        // stored value was applied above, so anything it later writes to the toggle wins.
        SettingsAppBiz settingsAppBiz = new SettingsAppBiz(this, settingOnlyTeachContact, "");
        settingsAppBiz.getInfoVisibleScope();
    }

    /**
     * Clear-cache, back and logout were wired in initViews, and the password panel's buttons are
     * wired only when that panel opens.
     */
    private void initListeners() {
        settingOnlyTeachContact.setOnClickListener(this);
        settingSoundWarn.setOnClickListener(this);
        settingVibrationWarn.setOnClickListener(this);
        settingAddMeValidate.setOnClickListener(this);
        settingAddGroupChatValidate.setOnClickListener(this);
        settingReceiverMode.setOnClickListener(this);
        settingUpdatePassword.setOnClickListener(this);
        mRlReceiveMsg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Built for every click but only used by the receive-message and clear-cache cases.
        Intent intent = new Intent();
        switch (v.getId()) {
        // The listener for this id is attached only when the password panel opens, which is also
        // when confirmPassword is assigned.
        case R.id.ll_password_clear:
            confirmPassword.setText("");
            break;
        case R.id.rl_receive_message:
            // When notifications are known to be on, the icon is gone and tapping the row does
            // nothing.
            if (mNotificationStateIv.getVisibility() == View.VISIBLE) {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package URI with this app's package name makes the system open this app's
                // detail page.
                Uri uri = Uri.fromParts("package", "com.prirator.android.mt.teacher", null);
                intent.setData(uri);
                startActivity(intent);
            }

            break;
        case R.id.setting_sound_warn:
            // A ToggleButton flips its state before the click listener runs, so isChecked already
            // holds the value the user now sees and that value is what gets stored.
            SettingsAppBiz.setSharedSettingMode(this, "sound.reminder", settingSoundWarn.isChecked());
            // Called after the write, so anything it reads from the stored setting is already
            // current.
            XiaoMiConfig.setLocalNotificationType(this);
            break;
        case R.id.setting_vibration_warn:
            SettingsAppBiz.setSharedSettingMode(this, "vibration.reminder", settingVibrationWarn.isChecked());
            XiaoMiConfig.setLocalNotificationType(this);
            break;
        case R.id.setting_receiver_mode:
            /**
             * 开启或关闭扬声器模式
             */
            SettingsAppBiz.setSharedSettingMode(this, "receiver.mode", settingReceiverMode.isChecked());
            break;
        case R.id.setting_only_teach_contact:
            // A checked toggle sends "2" and an unchecked one "1"; checked is the case marked in
            // initDatas as showing only teaching teachers.
            if (settingOnlyTeachContact.isChecked()) {
                SettingsAppBiz setinfo = new SettingsAppBiz(this, settingOnlyTeachContact, "2");
                setinfo.setInfoVisibleScope();
            } else {
                SettingsAppBiz setinfo = new SettingsAppBiz(this, settingOnlyTeachContact, "1");
                setinfo.setInfoVisibleScope();
            }
            break;
        case R.id.setting_add_me_validate:
            // The rule is changed on the shared object first, then the whole object is serialized
            // with fastjson and sent asynchronously; a RemoteException is only printed and the
            // local change is kept.
            if (userSettingData != null) {
                if (settingAddMeValidate.isChecked()) {
                    userSettingData.setFriendRule(Messages.ValidateRule.ALLOW_AFTER_VALIDATE);
                } else {
                    userSettingData.setFriendRule(Messages.ValidateRule.ALLOW_WITHOUT_VALIDATE);
                }

                try {
                    MTApplication.getSdkService().asyncUpdateUserSetting(JSONObject.toJSONString(userSettingData));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            break;
        case R.id.setting_add_group_chat_validate:
            // Same flow as the friend rule, applied to the group rule.
            if (userSettingData != null) {
                if (settingAddGroupChatValidate.isChecked()) {
                    userSettingData.setGroupRule(Messages.ValidateRule.ALLOW_AFTER_VALIDATE);
                } else {
                    userSettingData.setGroupRule(Messages.ValidateRule.ALLOW_WITHOUT_VALIDATE);
                }

                try {
                    MTApplication.getSdkService().asyncUpdateUserSetting(JSONObject.toJSONString(userSettingData));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            break;
        case R.id.setting_update_password:
            // Opens the confirmation panel and routes its remove, confirm and clear buttons back
            // to this onClick; the text watcher comes from the same ConfirmPasswordBiz that checks
            // the password on tv_confirm.
            view = (PersonalView) confirmPasswordBiz.showConfirmPassword(3);
            view.setOnClickListener(this);
            view.findViewById(R.id.tv_remove).setOnClickListener(this);
            view.findViewById(R.id.tv_confirm).setOnClickListener(this);
            view.findViewById(R.id.ll_password_clear).setOnClickListener(this);
            confirmPassword = (EditText) view.findViewById(R.id.et_password);
            confirmPassword.addTextChangedListener(confirmPasswordBiz.setTextWatcher());
            // 自动弹出输入法
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
            break;
        case R.id.setting_clear_cache:
            intent.setClass(SettingsActivity.this, SettingClearCacheActivity.class);
            // The returned code is checked in onActivityResult under this same request code.
            startActivityForResult(intent, MenuBiz.CLEANCACHE_REQUEST);
            overridePendingTransition(R.anim.activity_fade_in, 0);
            break;
        case R.id.quit_app_btn:
            // 防止快速双击
            if (ActivityUtil.isFastClick()) {
                break;
            }
            AlertUtil.alertOKAndCancel(this, getString(R.string.sure_exit_login_question),
                    new AlertUtil.AlertCallback() {
                        @Override
                        public void onOKClicked() {
                            // On OK, notifications are cleared, the login state reset and the
                            // alias for the stored userId removed before the SDK logout; if
                            // asyncLogout throws a RemoteException, finish is skipped and the
                            // screen stays open.
                            try {
                                clearNotification();
                                MTApplication.setLoginState(false);
                                //退出登录，解除对应推送账号的绑定.
                                XiaoMiConfig.unsetAlias(SettingsActivity.this, PreferencesUtils.getString("login_infos", "userId"));
                                MTApplication.getSdkService().asyncLogout();
                                SettingsActivity.this.finish();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancelClicked() {
                        }

                    });
            break;
        case R.id.left_back:
            finish();
            break;
        case R.id.tv_remove:// 取消该操作。
            // Uses the focused view's window token to hide the keyboard, then removes the panel.
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            confirmPasswordBiz.deleteConfirmPassword();
            break;
        case R.id.tv_confirm:// 确定该操作。
            // 判断输入密码是否为空。
            if (confirmPassword.getText().toString().isEmpty()) {
                DialogMessage.showToast(this, R.string.input_password);
            } else {
                // Only a non-empty entry reaches provingPassword.
                confirmPasswordBiz.provingPassword();
            }
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The static isView flag decides whether Back closes the password panel or the whole
        // screen; other keys are not handled and return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 监听back键
            if (ConfirmPasswordBiz.isView) {
                confirmPasswordBiz.deleteConfirmPassword();
            } else {
                finish();
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case MenuBiz.CLEANCACHE_REQUEST:
            // Passes the clear-cache result on to the screen that started this one, so that caller
            // sees the same code.
            if (resultCode == MenuBiz.CLEANCACHE_RESULT) {
                Log.d("SettingActivity", "CLEANCACHE_REQUEST");
                setResult(MenuBiz.CLEANCACHE_RESULT);
            }
            break;
        default:
            break;

        }
    }

    /**
     * 清除通知弹窗
     */
    private void clearNotification() {
        // cancelAll removes every notification this app has posted, not only the latest one.
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    @Override
    public String getName() {
        return "设置";
    }
}
