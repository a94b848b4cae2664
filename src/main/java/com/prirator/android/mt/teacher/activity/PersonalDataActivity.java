/*
 * Shows the user's profile (name, avatar, signature, masked mobile, seed-teacher badge) through
 * PersonalDataBiz and routes to the screens that change each part. Signature edits go to
 * PersonalAutographActivity and mobile changes to ProvingMobileActivity. Avatar changes go through
 * a pop-up that leads to CameraActivity or NewPhotosActivity. A photo taken by the camera comes
 * back as a broadcast, and its path is handed to PersonalPhotoActivity for cropping. Results from
 * child screens are told apart by result code in onActivityResult, and one shared Intent field is
 * reused for most navigation. The receiver registered during setup is unregistered in onDestroy.
 */
package com.prirator.android.mt.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.activity.camera.BroadcastCallback;
import com.prirator.android.mt.teacher.activity.camera.CameraActivity;
import com.prirator.android.mt.teacher.activity.camera.CameraFileBroadcast;
import com.prirator.android.mt.teacher.biz.ConfirmPasswordBiz;
import com.prirator.android.mt.teacher.biz.PersonalDataBiz;
import com.prirator.android.mt.teacher.model.AddFriendRule;
import com.prirator.android.mt.teacher.util.BombBoxAnim;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.PersonalView;
import com.prirator.android.mt.teacher.util.PhotoHelper;
import com.prirator.android.mt.teacher.util.SecurityUtil;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 个人资料
 */
public class PersonalDataActivity extends AbstractBaseActivity implements View.OnClickListener, BroadcastCallback {

    private ImageView ivAccountNumber;// 帐号~
    private TextView tvDiver;// 分隔线
    private LinearLayout llTitleContainer;// 标题的布局
    private ImageView ivBack;// 返回
    private TextView tvTitle;
    private LinearLayout llBack;// 标题左边点击区域
    private ImageView ivAutograph;// 个性签名的箭头
    private RoundedImageView profileImage;// 头像
    private TextView tvAccountNumber;//帐号
    private TextView tvUserName;// 用户名
    private LinearLayout llAutograph;// 个性签名
    private TextView tvAutograph;// 个性签名
    private PersonalDataBiz biz;
    private TextView tvMobile;
    private RelativeLayout rlMobile;
    private LinearLayout llAddBaby;
    private InputMethodManager imm;
    private EditText confirmPassword;
    private ConfirmPasswordBiz confirmPasswordBiz;
    private LayoutInflater inflater;
    /**
     * Holds the avatar pop-up, inflated again on each avatar tap; being static, it outlives this
     * activity instance and is also read by onKeyDown.
     */
    public static PersonalView view;
    /**
     * Camera file path from the last broadcast; onActivityResult reuses it for a RESULT_OK result,
     * and it stays null until a broadcast arrives.
     */
    private String path;
    private ImageView mSeedTeacherIv;// 种子老师

    private Logger logger;
    private final String TAG = getClass().getSimpleName();
    /**
     * Shared by most launches below; extras put on it stay for later launches unless the field is
     * replaced, as the mobile branch does.
     */
    private Intent intent = new Intent();

    private CameraFileBroadcast broadcast;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_teacher_personal_data);
        logger = LoggerFactory.getLogger(PersonalDataActivity.class);
        inflater = LayoutInflater.from(this);
        /** 标题的布局 */
        llTitleContainer = (LinearLayout) findViewById(R.id.common_title_container);
        /** 返回图标 */
        ivBack = (ImageView) findViewById(R.id.iv_back);
        /** 标题 */
        tvTitle = (TextView) findViewById(R.id.tv_title);
        /** 标题 */
        tvTitle.setText(R.string.personal_data);
        /** 分隔线 */
        tvDiver = (TextView) findViewById(R.id.divider);
        /** tvDiver默认不可见 */
        tvDiver.setVisibility(View.GONE);

        /** 种子老师 */
        mSeedTeacherIv = (ImageView) findViewById(R.id.seed_teacher_iv);

        /** 个性签名内容 */
        tvAutograph = (TextView) findViewById(R.id.tv_autograph);
        /** 返回区域 */
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        /** 用户名 */
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        /** 修改个性签名 */
        llAutograph = (LinearLayout) findViewById(R.id.ll_autograph);
        /** 个性签名小箭头 */
        ivAutograph = (ImageView) findViewById(R.id.iv_autograph);
        /** 头像 */
        profileImage = (RoundedImageView) findViewById(R.id.profile_image);
        /** 用户手机号 */
        tvMobile = (TextView) findViewById(R.id.tv_mobile);
        /** 手机号 */
        rlMobile = (RelativeLayout) findViewById(R.id.rl_mobile);
        /** 手机号点击条*/
        rlMobile.setOnClickListener(this);
        llBack.setOnClickListener(this);
        llAutograph.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

        llTitleContainer.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.common_bg));
        ivBack.setImageResource(R.drawable.me_profile_nav_bt_back_normal);
        tvTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        biz = new PersonalDataBiz(this, tvUserName, profileImage, tvAutograph, tvMobile, mSeedTeacherIv);
        // Both run at setup; initInfo is called again when a child returns result code 600.
        biz.initInfo();
        biz.getPersonalInfo();

        confirmPasswordBiz = new ConfirmPasswordBiz(this);

        // On press, the signature text, hint and arrow switch to their pressed look
        // (semi-transparent white). On release they revert, and the signature editor starts with
        // request code 3. Returning false leaves the event to the view's own handling.
        llAutograph.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //设置个性签名内容
                        tvAutograph.setTextColor(Color.parseColor("#80ffffff"));
                        tvAutograph.setHintTextColor(Color.parseColor("#80ffffff"));
                        //设置个性签名箭头
                        ivAutograph.setImageResource(R.drawable.profile_icon_edit_pressed);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        tvAutograph.setTextColor(Color.parseColor("#FFFFFF"));
                        tvAutograph.setHintTextColor(Color.parseColor("#FFFFFF"));
                        ivAutograph.setImageResource(R.drawable.profile_icon_edit_normal);
                        intent.setClass(PersonalDataActivity.this, PersonalAutographActivity.class);
                        // The editor prefills from this extra; while only the hint is showing,
                        // getText is empty, so an empty string is passed.
                        intent.putExtra("autograph", tvAutograph.getText().toString());
                        startActivityForResult(intent, 3);
                        break;
                }
                return false;
            }
        });

        // Camera results arrive as this broadcast action; the receiver is given this activity as
        // its BroadcastCallback.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.prirator.android.mt.teacher.camera_action");
        broadcast = new CameraFileBroadcast(this);
        registerReceiver(broadcast, filter);
    }

    @Override
    public void onReceive(Intent intent) {
        try {
            logger.info("--------------------拍照成功，点击确认");
            path = intent.getStringExtra("camera_path");
            // 传递到下一个Activity界面
            intent.setClass(PersonalDataActivity.this, PersonalPhotoActivity.class);
            intent.putExtra("path", path);
            PhotoHelper.insertNewPic(PersonalDataActivity.this, new File(path));
            logger.info("--------------------拍照成功，扫描手机数据库");
            startActivityForResult(intent, 0);
        } catch (Throwable e) {
            Log.i("personal", "--------------resultActivity------------" + e.getMessage());
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    final Intent data) {
        // Branches on resultCode alone, so requestCode does not matter. -1 is Activity.RESULT_OK
        // and repeats the onReceive steps with the stored path. 100 and 200 carry number and
        // mobile extras, 300 comes from PersonalAutographActivity, and 600 reloads the info. Codes
        // with no case, such as 400 and 500 from PersonalPhotoActivity, do nothing here.
        switch (resultCode) {
            case -1:
                try {
                    logger.info("--------------------拍照成功，点击确认");
                    // 传递到下一个Activity界面
                    intent.setClass(PersonalDataActivity.this, PersonalPhotoActivity.class);
                    intent.putExtra("path", path);
                    PhotoHelper.insertNewPic(PersonalDataActivity.this, new File(path));
                    logger.info("--------------------拍照成功，扫描手机数据库");
                    startActivityForResult(intent, 0);
                } catch (Throwable e) {
                    Log.i("personal", "--------------resultActivity------------" + e.getMessage());
                }
                break;
            case 100:
                tvAccountNumber.setText(data.getStringExtra("number"));
                ivAccountNumber.setVisibility(View.INVISIBLE);
                break;
            case 200:
                // The raw mobile from the result is shown masked by SecurityUtil.hidePhoneNumber.
                tvMobile.setText(SecurityUtil.hidePhoneNumber(data.getStringExtra("mobile")));
                break;
            case 300:
                // The editor returns no text, so the new signature is read back from the account
                // model. A null or empty one shows the prompt hint instead, and the hint is
                // cleared when text is present, so the two never show together.
                String autograph = MTApplication.getModel().getAccount().getUserSignature();
                if (autograph != null && !"".equals(autograph)) {
                    tvAutograph.setHint("");
                    tvAutograph.setText(autograph);
                } else {
                    tvAutograph.setHint(getResources().getString(R.string.update_autograph));
                    tvAutograph.setText("");
                }
                break;
            case 600:
                biz.initInfo();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws the avatar from the account model each time the screen returns from a stopped
        // state, for example after the crop screen finishes with 500, a code onActivityResult does
        // not handle.
        biz.setHeadSculpture(MTApplication.getModel().getAccount());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_password_clear:
                confirmPassword.setText("");
                break;
            case R.id.profile_image://个人头像
                // A fresh pop-up is inflated on each tap; tapping its background closes it with
                // the top-to-down animation, and its three buttons route back into this onClick.
                view = (PersonalView) inflater.inflate(R.layout.item_personal_data_selected_head_sculpture, null);
                BombBoxAnim.getAnimDownToTop(PersonalDataActivity.this, view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BombBoxAnim.getAnimTopToDown(view);
                    }
                });
                LinearLayout llTran = (LinearLayout) view.findViewById(R.id.ll_selected_head_sculpture_bg);
                // An alpha of 100 out of 255 lets the screen below show through the pop-up
                // background.
                llTran.getBackground().setAlpha(100);
                view.findViewById(R.id.tv_photograph).setOnClickListener(this);//拍照
                view.findViewById(R.id.tv_album_selected).setOnClickListener(this);//相册
                view.findViewById(R.id.tv_cancel).setOnClickListener(this);//取消
                break;
            case R.id.rl_mobile:
                // A new Intent replaces the shared field here, dropping extras left by earlier
                // launches; the title resource id and type "4" are passed to
                // ProvingMobileActivity.
                intent = new Intent(this, ProvingMobileActivity.class);
                intent.putExtra("title", R.string.proving_mobile);
                intent.putExtra("type", "4");
                startActivityForResult(intent, 0);
                break;
            case R.id.tv_remove://删除确认密码框的内容
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                confirmPasswordBiz.deleteConfirmPassword();
                break;
            case R.id.tv_confirm://弹出框， 确认密码框
                // An empty password only shows a toast; provingPassword runs for any non-empty
                // input.
                if (confirmPassword.getText().toString().isEmpty()) {
                    DialogMessage.showToast(this, R.string.input_password);
                } else {
                    confirmPasswordBiz.provingPassword();
                }
                break;
            case R.id.tv_cancel:
                BombBoxAnim.getAnimTopToDown(view);
                break;
            case R.id.tv_photograph:
                // The camera opens only when biz.isAllowCamera() returns true, and the pop-up is
                // removed first; the photo later comes back through the broadcast, not through
                // onActivityResult.
                if (biz.isAllowCamera()) {
                    BombBoxAnim.clearView(view);
                    openActivity(CameraActivity.class, null);
                }
                break;
            case R.id.tv_album_selected:
                BombBoxAnim.clearView(view);
                intent.setClass(PersonalDataActivity.this, NewPhotosActivity.class);
                // Selector type -1 and start source "from_avatar" are passed to NewPhotosActivity;
                // its result reaches onActivityResult, where only the listed codes take effect.
                intent.putExtra("pic_selector_type", -1);
                intent.putExtra("pic_selector_start_from", "from_avatar");
                startActivityForResult(intent, 0);
                break;
        }
    }


    /**
     * Both allowing rules open AddFriendActivity with the target user id and validateRule 1
     * (without validation) or 2 (after validation). DENY only shows a toast.
     */
    public void onEventMainThread(AddFriendRule friendRule) {
        switch (friendRule.getValidateRule()) {
            case ALLOW_WITHOUT_VALIDATE:
                intent.putExtra("userId", friendRule.getTargetUserId());
                intent.putExtra("validateRule", 1);
                intent.setClass(this, AddFriendActivity.class);
                startActivity(intent);
                break;
            case ALLOW_AFTER_VALIDATE:
                intent.putExtra("userId", friendRule.getTargetUserId());
                intent.putExtra("validateRule", 2);
                intent.setClass(this, AddFriendActivity.class);
                startActivity(intent);
                break;
            case DENY:
                DialogMessage.showToast(this, R.string.friend_deny_add);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the innermost open layer first: the avatar pop-up while BombBoxAnim.isView
        // is set, else the password box while ConfirmPasswordBiz.isView is set, else the screen.
        // super is not called, so the default back behaviour does not run from here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (BombBoxAnim.isView) {
                // 拍照上传头像信息
                BombBoxAnim.getAnimTopToDown(view);
            } else if (ConfirmPasswordBiz.isView) {
                // 检测密码信息
                confirmPasswordBiz.deleteConfirmPassword();
            } else {
                // 返回操作
                finish();
            }
        }
        return false;
    }

    @Override
    public String getName() {
        return "个人资料";
    }

    /**
     * Handles every message the same way, by showing an avatar-update failure toast and hiding the
     * progress message.
     */
    class MyHandler extends Handler {
        WeakReference<Activity> weakReference;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DialogMessage.showToast(PersonalDataActivity.this, "更新头像失败");
            TurnMessageUtil.hideTurnMessage();
        }
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the error is printed and destruction continues.
        try {
            unregisterReceiver(broadcast);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }
}
