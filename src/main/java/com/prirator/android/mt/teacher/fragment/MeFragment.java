/*
 * Shows the signed-in teacher's profile summary (nickname, signature, avatar and a seed-teacher
 * badge) and sends taps to the personal data, settings and about screens. On view creation it
 * binds the views, builds a SettingsMySelfBiz around the name and badge views, and fills the UI
 * once from the account cached in the application model. It then asks the biz for fresh personal
 * info. That fetch repeats when the personal data screen returns and on info-changed or
 * login-success events, while the fill from the cached account runs only that first time.
 */
package com.prirator.android.mt.teacher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.AboutActivity;
import com.prirator.android.mt.teacher.activity.PersonalDataActivity;
import com.prirator.android.mt.teacher.activity.SettingsActivity;
import com.prirator.android.mt.teacher.biz.SettingsMySelfBiz;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.model.IMModel;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.ImgLoaderUtil;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import org.apache.commons.lang.StringUtils;

/**
 * 个人信息界面
 */
public class MeFragment extends AbstractBaseFragment implements View.OnClickListener {
    private static final String TAG = MeFragment.class.getSimpleName();
    private RelativeLayout settingMyProfileRl;
    private RelativeLayout settingSettingRl;
    private RelativeLayout settingAboutRl;
    private LinearLayout mBackLl;
    private TextView mTitle;
    private LinearLayout mRightLl;
    private ImageView profileImage;
    private ImageView seedTeacherIv;
    private TextView settingMyName;
    private TextView settingMyRemark;
    /**
     * Snapshot of the model's account taken in initUserBaseToUI. It may be null, and then name,
     * signature and avatar keep their inflated state.
     */
    private UserBase account;
    /**
     * Created in initDatas with the name and badge views, and must exist before refreshDatas runs.
     */
    private SettingsMySelfBiz biz;

    private ImageView unreadSubMsgIv;
    private RelativeLayout mySubMessageRl;
    /**
     * Asset folder prefix for system avatars; setProfileImg appends a numbered png name to it.
     */
    private static final String avatarUrl = "avatar/";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me,container,false);
    }

    @Override
    public void onViewCreated(View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound first, because initDatas hands settingMyName and seedTeacherIv to
        // the biz and writes to the other views. refreshDatas needs the biz that initDatas
        // creates.
        initViews(view);
        initDatas();
        refreshDatas();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initDatas() {
        biz = new SettingsMySelfBiz(getActivity(), settingMyName, seedTeacherIv);
        biz.getMyUserBase();
        initUserBaseToUI();
    }

    private void refreshDatas() {
        // Only asks the biz for personal info; this method does not refill the views from the
        // model.
        biz.getPersonalInfo();
    }

    /**
     * Synchronized on the fragment, so two fills cannot interleave. The name view is made visible
     * even when the account or nickname is null, and then it keeps its layout text.
     */
    private synchronized void initUserBaseToUI() {
        IMModel model = MTApplication.getModel();
        account = model.getAccount();
        settingMyName.setVisibility(View.VISIBLE);
        if (account != null && account.getUserNickName() != null) {
            settingMyName.setText(account.getUserNickName());
            // Only ever shows the badge; nothing in this method hides it for a non-seed account.
            if (account.getTeacherType() == Messages.TeacherType.SEED) { // 种子老师
                seedTeacherIv.setVisibility(View.VISIBLE);
            }
        }

        if (account != null) {
            String remark = account.getUserSignature();
            // StringUtils.isEmpty treats null and "" alike, so both hide the signature line; a
            // string of spaces is still shown.
            if (!StringUtils.isEmpty(remark)) {
                settingMyRemark.setVisibility(View.VISIBLE);
                settingMyRemark.setText(remark);
            } else {
                settingMyRemark.setVisibility(View.GONE);
            }
        }
        setProfileImg(account);
    }

    /**
     * 设置图像
     */
    private void setProfileImg(UserBase account) {
        if (account != null) {
            // 判断自定义类型
            if (account.getUserHeadType() == Messages.HeadType.SYSTEM) {
                // A SYSTEM head id of "0" loads nothing, so the image view keeps what it already
                // shows.
                if (!account.getUserHeadId().equals("0")) {
                    try {
                        // Ids map one up to asset names: head id "4" gives "avatar/5.png". A
                        // non-numeric id throws NumberFormatException, which is caught and
                        // printed, and the image stays unchanged.
                        String assertName = avatarUrl + (Integer.parseInt(account.getUserHeadId()) + 1) + ".png";
                        ImgLoaderUtil.loadAssertBitmap(assertName, R.drawable.common_default_head_sculpture_teacher, profileImage, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Any other head type is loaded as a network image whose URL APPConfiguration
                // builds from the head id, with the default teacher head as placeholder.
                String imageURL = APPConfiguration.getHeadImgUrl(account.getUserHeadId());
                ImgLoaderUtil.loadNetImgWithDefaultId(imageURL, R.drawable.common_default_head_sculpture_teacher, profileImage, true);
            }
        }
    }

    private void initViews(View view) {
        mBackLl = (LinearLayout) view.findViewById(R.id.ll_back);
        mTitle = (TextView) view.findViewById(R.id.tv_title);
        mRightLl = (LinearLayout) view.findViewById(R.id.ll_right);
        mySubMessageRl = (RelativeLayout) view.findViewById(R.id.subscription_message_rl);
        settingMyProfileRl = (RelativeLayout) view.findViewById(R.id.setting_my_profile_rl);
        settingSettingRl = (RelativeLayout) view.findViewById(R.id.setting_setting_rl);
        settingAboutRl = (RelativeLayout) view.findViewById(R.id.setting_about_rl);
        profileImage = (ImageView) view.findViewById(R.id.profile_image);
        seedTeacherIv = (ImageView) view.findViewById(R.id.seed_teacher_iv);
        unreadSubMsgIv = (ImageView) view.findViewById(R.id.unread_sub_msg_iv);
        settingMyName = (TextView) view.findViewById(R.id.setting_my_name);
        settingMyRemark = (TextView) view.findViewById(R.id.setting_my_remark);
        settingSettingRl.setOnClickListener(this);
        settingAboutRl.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        settingMyName.setOnClickListener(this);
        settingMyProfileRl.setOnClickListener(this);
        // The my_name view has no field here; it is only wired to this click listener.
        view.findViewById(R.id.my_name).setOnClickListener(this);

        // In the shared title bar the back and right areas are hidden and only the title is set.
        mBackLl.setVisibility(View.GONE);
        mTitle.setText(R.string.me);
        mRightLl.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // One Intent is built per click, and its target class is set only in the branch that
        // launches.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.profile_image:
                // Guarded by ActivityUtil.isFastClick so rapid taps do not open the screen twice.
                // Request code 6 makes onActivityResult refetch personal info on return.
                if (!ActivityUtil.isFastClick()) {
                    intent.setClass(getActivity(), PersonalDataActivity.class);
                    startActivityForResult(intent, 6);
                }
                break;
            case R.id.setting_my_profile_rl:
                if (!ActivityUtil.isFastClick()) {
                    intent.setClass(getActivity(), PersonalDataActivity.class);
                    startActivityForResult(intent, 6);
                }
                break;
            case R.id.my_name:
            case R.id.setting_my_name:
            case R.id.setting_my_remark:
                // Forwarded to the profile row, so these taps share its fast-click guard and
                // request code.
                settingMyProfileRl.performClick();
                break;
            case R.id.setting_setting_rl:
                if (!ActivityUtil.isFastClick()) {
                    intent.setClass(getActivity(), SettingsActivity.class);
                    // Request code 105 is not handled in onActivityResult, so returning from
                    // settings triggers no refetch here.
                    startActivityForResult(intent, 105);
                }
                break;
            case R.id.setting_about_rl:
                if (!ActivityUtil.isFastClick()) {
                    intent.setClass(getActivity(), AboutActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 6 is acted on and the result code is ignored, so any return from the
        // personal data screen refetches, a cancel included.
        switch (requestCode) {
            case 6:
                refreshDatas();
                break;
            default: {
            }
        }
    }

    @Override
    public void onEventMainThread(Event event) {
        // Both handled events refetch through the biz; any other event is ignored.
        switch (event) {
            case MYINFOCHANED:
                refreshDatas();
                break;
            case LOGIN_STATUS_SUCCESSFUL:
                refreshDatas();
                break;
        }
    }

    @Override
    public String getName() {
        return getString(R.string.me);
    }
}
