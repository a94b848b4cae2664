/*
 * Shows the progress of the app upgrade download and lets the user cancel it unless the stored
 * upgrade action is a mandatory upgrade. initData reads version, description and action from
 * shared settings, registers this activity as the progress callback of the AppUpgradeUtils
 * singleton and starts or resumes the download. updateProgress renders each callback value.
 * Cancelling stops and deletes the download before closing, any install result closes the page,
 * and onDestroy unregisters the callback only if it still points here.
 */
package com.prirator.android.mt.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseSimpleActivity;
import com.prirator.android.mt.teacher.biz.SettingsAppBiz;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.util.AppUpgradeUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 升级包下载进度页面。下载由 AppUpgradeUtils 完成，进度通过 DownLoadCallBack 回调；
 * 下载完成后 AppUpgradeUtils 以本页面启动安装（请求码 101），安装页面返回后关闭本页。
 * 额外参数 continue=true 表示重新登录后继续之前未完成的下载，不再开始新的下载线程。
 */
public class UpdateAppActivity extends AbstractBaseSimpleActivity implements AppUpgradeUtils.DownLoadCallBack {

    private final Logger logger = LoggerFactory.getLogger(UpdateAppActivity.class);

    private TextView mVersionTv;
    private TextView mDescTv;
    private ProgressBar mProgressPb;
    private TextView mPercentTv;
    private Button mCancelBtn;

    /** 强制升级时不允许取消 */
    private boolean mCanCancel = true;

    @Override
    public int getContentView() {
        return R.layout.activity_update_app;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mVersionTv = (TextView) findViewById(R.id.update_app_version_tv);
        mDescTv = (TextView) findViewById(R.id.update_app_desc_tv);
        mProgressPb = (ProgressBar) findViewById(R.id.update_app_progress_pb);
        mPercentTv = (TextView) findViewById(R.id.update_app_percent_tv);
        mCancelBtn = (Button) findViewById(R.id.update_app_cancel_btn);
        mCancelBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {
        String version = SettingsAppBiz.getSharedSettingMode(this, SettingsAppBiz.UPDATE_UPGRADE_VERSION, "");
        String desc = SettingsAppBiz.getSharedSettingMode(this, SettingsAppBiz.UPDATE_UPGRADE_DESC, "");
        String action = SettingsAppBiz.getSharedSettingMode(this, SettingsAppBiz.UPDATE_UPGRADE_ACTION, "");
        mVersionTv.setText(getString(R.string.act_update_version, version));
        mDescTv.setText(desc);
        // Any action other than MUST_UPGRADE, including an empty one, counts as cancellable; a
        // mandatory upgrade hides the cancel button and passes GONE to setBackLlVisiablity.
        mCanCancel = !Constants.UpgradeMode.MUST_UPGRADE.toString().equals(action);
        mCancelBtn.setVisibility(mCanCancel ? View.VISIBLE : View.GONE);
        setBackLlVisiablity(mCanCancel ? View.VISIBLE : View.GONE);

        AppUpgradeUtils upgrade = AppUpgradeUtils.getInstatnce();
        // The callback is registered before downloadApk runs, so progress can reach this page from
        // the start.
        upgrade.setmProCallBack(this);
        boolean continued = getIntent().getBooleanExtra("continue", false);
        logger.info("start apk download, continued: " + continued);
        // continued comes from the continue extra and defaults to false, which starts a new
        // download.
        upgrade.downloadApk(continued);
    }

    @Override
    public void updateProgress(int progress) {
        // Out-of-range values are clamped, for example -5 shows 0% and 120 shows 100%, keeping the
        // bar and text within 0 to 100.
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        mProgressPb.setProgress(progress);
        mPercentTv.setText(progress + "%");
    }

    @Override
    public void onClick(int viewId) {
        if (viewId == R.id.update_app_cancel_btn) {
            cancelDownload();
        }
    }

    @Override
    public void back() {
        // During a mandatory upgrade back does nothing, so the page cannot be left before
        // installing.
        if (mCanCancel) {
            cancelDownload();
        }
    }

    /**
     * 停止下载并删除已下载的升级包
     */
    private void cancelDownload() {
        AppUpgradeUtils upgrade = AppUpgradeUtils.getInstatnce();
        upgrade.setInterceptDownload(true);
        upgrade.cancelAndDeleteDownloadVersion();
        // super.back is used because this class's back calls cancelDownload and would loop.
        super.back();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 安装页面返回
        if (requestCode == Constants.INSTALL_REQUEST_CODE) {
            // Any result code from the install request closes the page.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        AppUpgradeUtils upgrade = AppUpgradeUtils.getInstatnce();
        // The callback is cleared only if it is still this instance, so a newer UpdateAppActivity
        // that registered itself is not detached.
        if (upgrade.getmProCallBack() == this) {
            upgrade.setmProCallBack(null);
        }
        super.onDestroy();
    }

    @Override
    public String getName() {
        return getString(R.string.act_update_title);
    }
}
