/*
 * Shows the about screen: the app name and version, a link whose underline is removed, and an
 * upgrade row whose look and tap behaviour follow upgrade values kept in shared settings.
 * createInit flags the AppUpgradeUtils singleton as being on this screen, and onDestroy clears
 * that flag. initViews must run before initDatas, because initDatas may call changeUpdateView,
 * which touches the views. Tapping the upgrade row either installs an APK that was already
 * downloaded or asks AboutBiz to check again. The public changeUpdateView, changeNoUpdateView and
 * noNetworkView let code outside this class switch the row between its two states.
 */
package com.prirator.android.mt.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.biz.AboutBiz;
import com.prirator.android.mt.teacher.biz.SettingsAppBiz;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.AppUpgradeUtils;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.view.NoUnderlineSpan;

import java.io.File;

public class AboutActivity extends AbstractBaseActivity implements View.OnClickListener {

    private TextView            headerTitle;                       // 中间标题
    private LinearLayout        leftMenuBtn;                      // 左菜单
    private RelativeLayout      aboutNewVersion;                       // 新版本更新
    private RelativeLayout      aboutLicenseAgreement;                       // 许可协议
    private RelativeLayout      aboutFeedback;                       // 意见反馈
    private ImageView           aboutNewIcon;                             // 新版新图标
    private TextView            aboutNewRightTxt;                       // 已是新版
    private ImageView           aboutNewRight;                       // 右打开
    private TextView            aboutTxtVersion;                       // 版本号和名称
    private TextView            aboutLink;                       // 链接
    /**
     * Set to false by changeUpdateView and to true by changeNoUpdateView; while it is true, taps
     * on the upgrade row do nothing.
     */
    private boolean             alreadNewVersion = false;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about);
        // Stays true for the life of this screen and is reset to false in onDestroy.
        AppUpgradeUtils.getInstatnce().mInAboutAct = true;

        initViews();
        initDatas();
    }

    private void initDatas() {

        // The "has new" state is shown only when a stored upgrade version exists, differs from the
        // installed version name, and the action is neither NONE nor PRE_DOWNLOAD. For example,
        // with 1.2 installed, 1.3 stored and an empty action, changeUpdateView runs.
        String strUpgradeVersion = SettingsAppBiz.getSharedSettingMode(this, "upgradeVersion", "");
        String strUpgradeAction = SettingsAppBiz.getSharedSettingMode(this, "upgradeAction", "");
        if (!"".equals(strUpgradeVersion)) {
            if (!MTApplication.getVersionName(this).equals(strUpgradeVersion)) {
                if ((!"NONE".equals(strUpgradeAction)) && (!"PRE_DOWNLOAD".equals(strUpgradeAction))) {
                    changeUpdateView();
                }
            }
        }

        // Stamps the shared field with the current time before the check with a false flag; the
        // tap handler instead sets it to 0 before its own checks.
        MTApplication.nowCancelDownload = System.currentTimeMillis();
        AboutBiz.checkNewUpdate(this, false, "");

    }

    // 初始化界面
    private void initViews() {
        leftMenuBtn = (LinearLayout)findViewById(R.id.left_back);
        leftMenuBtn.setOnClickListener(this);
        headerTitle = (TextView)findViewById(R.id.header_title);
        headerTitle.setText(R.string.about_title);
        aboutNewVersion = (RelativeLayout)findViewById(R.id.about_new_rl);
        aboutNewVersion.setOnClickListener(this);
        aboutLicenseAgreement = (RelativeLayout)findViewById(R.id.about_license_agreement_rl);
        aboutLicenseAgreement.setOnClickListener(this);
        aboutFeedback = (RelativeLayout)findViewById(R.id.about_feedback_rl);
        aboutFeedback.setOnClickListener(this);
        aboutNewIcon = (ImageView)findViewById(R.id.about_new_icon);
        aboutNewRightTxt = (TextView)findViewById(R.id.about_new_right_txt);
        aboutNewRight = (ImageView)findViewById(R.id.about_new_right);
        aboutTxtVersion = (TextView)findViewById(R.id.about_txt_version);
        // Concatenated without spaces: an app name "App" with version "2.0" shows as "AppV2.0".
        aboutTxtVersion.setText(getResources().getString(R.string.app_name) + "V" + MTApplication.getVersionName(this));
        aboutLink = (TextView)findViewById(R.id.about_link);
        // 将链接去掉下划线
        NoUnderlineSpan mNoUnderlineSpan = new NoUnderlineSpan();
        // The span is applied only when the layout text is already Spannable, and it covers the
        // whole text from 0 to length; plain text is left as it is.
        if (aboutLink.getText() instanceof Spannable) {
            Spannable s = (Spannable)aboutLink.getText();
            s.setSpan(mNoUnderlineSpan, 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 点击新版本
            case R.id.about_new_rl:
                if (!alreadNewVersion) {
                    // Repeated rapid taps are dropped, so a single tap cannot start two checks or
                    // installs.
                    if (!ActivityUtil.isFastClick()) {
                        // Zeroed here, unlike the timestamp set in initDatas.
                        MTApplication.nowCancelDownload = 0;
                        // 是否存在文件
                        AboutBiz.checkFileExists(this);
                        // Installs only when download.version is non-empty, differs from the
                        // installed version, equals upgradeVersion, and download.filepath names an
                        // existing file. Every other branch resets mHasShowNotice and re-runs
                        // checkNewUpdate with true. Example: with 1.0 installed, 1.1 downloaded
                        // and upgradeVersion 1.1, an existing file is installed; if upgradeVersion
                        // is 1.2, a new check runs.
                        if (!MTApplication.getVersionName(this).equals(SettingsAppBiz.getSharedSettingMode(this, "download.version", ""))) {
                            if (!"".equals(SettingsAppBiz.getSharedSettingMode(this, "download.version", ""))) {
                                if (SettingsAppBiz.getSharedSettingMode(this, "download.version", "").equals(SettingsAppBiz.getSharedSettingMode(this, "upgradeVersion",
                                                                                                                                                            ""))) {
                                    String filePath = SettingsAppBiz.getSharedSettingMode(this, "download.filepath", "");
                                    if (!"".equals(filePath)) {
                                        File apkfile = new File(filePath);
                                        if (!apkfile.exists()) {
                                            AppUpgradeUtils.getInstatnce().mHasShowNotice = false;
                                            AboutBiz.checkNewUpdate(this, true, "");
                                        } else {
                                            AboutBiz.installApk(this, filePath);
                                        }
                                    } else {
                                        AppUpgradeUtils.getInstatnce().mHasShowNotice = false;
                                        AboutBiz.checkNewUpdate(this, true, "");
                                    }
                                } else {
                                    AppUpgradeUtils.getInstatnce().mHasShowNotice = false;
                                    AboutBiz.checkNewUpdate(this, true, "");
                                }
                            } else {
                                AppUpgradeUtils.getInstatnce().mHasShowNotice = false;
                                AboutBiz.checkNewUpdate(this, true, "");
                            }
                        } else {
                            AppUpgradeUtils.getInstatnce().mHasShowNotice = false;
                            AboutBiz.checkNewUpdate(this, true, "");
                        }
                    }
                }
                break;
        // 点击许可协议
            case R.id.about_license_agreement_rl:
                Intent intent = new Intent(this, ProtocolActivity.class);
                startActivity(intent);
                break;
        // 返回按钮
            case R.id.left_back:
                finish();
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only INSTALL_REQUEST_CODE with resultCode 1 is handled; any other combination is
        // ignored.
        switch (requestCode) {
            case Constants.INSTALL_REQUEST_CODE:
                switch (resultCode) {
                    // 取消更新
                    case 1:
                        MTApplication.nowCancelDownload = 0;
                        // 删除已下载的文件
                        try {
                            File apkFileexits = new File(SettingsAppBiz.getSharedSettingMode(this, "download.filepath", ""));
                            if (apkFileexits.exists()) {
                                apkFileexits.delete();
                            }
                        } catch (Exception ex) {}
                        // Clearing the path and version makes the next tap on the upgrade row skip
                        // the install branch and run a fresh check.
                        SettingsAppBiz.setSharedSettingMode(this, "download.filepath", "");
                        SettingsAppBiz.setSharedSettingMode(this, "download.version", "");
                        AboutBiz.nowClickDown = true;
                        AboutBiz.checkNewUpdate(this, true, "");
                        break;
                }
                break;
        }
    }

    /**
     * 
     * 有新版更新显示视图
     */
    public void changeUpdateView() {
        // Makes the row clickable-looking and shows the new icon, the text and the arrow.
        alreadNewVersion = false;
        aboutNewVersion.setBackgroundResource(R.drawable.common_item_click);
        aboutNewIcon.setVisibility(View.VISIBLE);
        aboutNewRightTxt.setVisibility(View.VISIBLE);
        aboutNewRight.setVisibility(View.VISIBLE);
        aboutNewRightTxt.setText(R.string.about_has_new);
    }

    /**
     * 
     * 没有新版更新显示视图
     */
    public void changeNoUpdateView() {
        alreadNewVersion = true;
        // Gives the row a plain white background, hides the new icon, and makes the arrow
        // INVISIBLE so it still keeps its space in the layout.
        aboutNewVersion.setBackgroundColor(getResources().getColor(R.color.white));
        aboutNewRightTxt.setVisibility(View.VISIBLE);
        aboutNewIcon.setVisibility(View.GONE);
        aboutNewRight.setVisibility(View.INVISIBLE);
        aboutNewRightTxt.setText(R.string.update_alread_new);
    }

    /**
     * 
     * 网络请求失败
     */
    public void noNetworkView() {
        Log.d(AboutActivity.class.getSimpleName(), "noNetworkView");
        // An empty stored upgradeVersion also differs from the installed name, so the outcome then
        // depends on the action check alone. Unlike initDatas, an empty action here leads to the
        // no-update view.
        if (!MTApplication.getVersionName(this).equals(SettingsAppBiz.getSharedSettingMode(this, "upgradeVersion", ""))) {
            // 有更新
            if ((!"PRE_DOWNLOAD".equals(SettingsAppBiz.getSharedSettingMode(this, "upgradeAction", ""))) && (!"NONE".equals(SettingsAppBiz.getSharedSettingMode(this, "upgradeAction", ""))) && (!"".equals(SettingsAppBiz.getSharedSettingMode(this, "upgradeAction", "")))) {
                changeUpdateView();
                // The failure toast is shown only when the stored values point to an update;
                // otherwise the row quietly shows "already new".
                DialogMessage.showToast(AboutActivity.this, R.string.connect_service_fail);
            } else {
                changeNoUpdateView();
            }
        } else {
            changeNoUpdateView();
        }

    }

    @Override
    public String getName() {
        return "关于";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag set in createInit once this screen is destroyed.
        AppUpgradeUtils.getInstatnce().mInAboutAct = false;
    }

}
