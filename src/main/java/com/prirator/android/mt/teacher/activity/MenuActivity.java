/*
 * Hosts the main four-tab screen and keeps each tab's fragment alive, switching between them by
 * hiding and showing. A tab index, its FRAGMENT_TAGS slot and the matching MenuBiz CLICK_*
 * constant all mean the same thing. Start-up builds the views, recovers fragments and shows the
 * requested tab. It then either starts auto-login through MenuBiz or, when a token already exists,
 * calls onLoginReady directly. After that, the activity is driven by EventBus events in
 * onEventMainThread and by MenuBiz count callbacks. These set the workbench badge, the launcher
 * icon count and the dynamic dot. onDestroy stops MenuBiz's scheduled upgrade check and its
 * callbacks.
 */
package com.prirator.android.mt.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.prirator.android.components.mt.sdk.MTRuntime;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseFragmentActivity;
import com.prirator.android.mt.teacher.activity.notice.NewNoticeActivity;
import com.prirator.android.mt.teacher.biz.AboutBiz;
import com.prirator.android.mt.teacher.biz.GetSysNtyBiz;
import com.prirator.android.mt.teacher.biz.MenuBiz;
import com.prirator.android.mt.teacher.biz.ReloginBiz;
import com.prirator.android.mt.teacher.biz.SettingsAppBiz;
import com.prirator.android.mt.teacher.biz.SettingsMySelfBiz;
import com.prirator.android.mt.teacher.biz.cachedatamanager.FTWorkbenchManager;
import com.prirator.android.mt.teacher.biz.interfaces.DynamicUnReadCountCallBack;
import com.prirator.android.mt.teacher.biz.interfaces.UnReadCountCallBack;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.fragment.DynamicFragment;
import com.prirator.android.mt.teacher.fragment.IMFragment;
import com.prirator.android.mt.teacher.fragment.MeFragment;
import com.prirator.android.mt.teacher.fragment.WorkbenchFragment;
import com.prirator.android.mt.teacher.log.LogUploadBundleFormat;
import com.prirator.android.mt.teacher.log.LogUploadService;
import com.prirator.android.mt.teacher.util.AppUpgradeUtils;
import com.prirator.android.mt.teacher.util.CacheUtil;
import com.prirator.android.mt.teacher.util.PreferencesUtils;
import com.prirator.android.mt.teacher.view.dialog.SFAlertDialog;

import de.greenrobot.event.EventBus;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 主界面：底部四个标签（工作台、消息、动态、我），顺序与 MenuBiz 的 CLICK_* 常量一致。
 * 负责 MenuBiz 的后台任务（自动登录重试、定时检查升级、上传客户端IP、动态未读数、桌面角标），
 * 以及登录过期、日志上传、强制升级、退出登录等全局事件。
 */
public class MenuActivity extends AbstractBaseFragmentActivity implements View.OnClickListener,
        UnReadCountCallBack, DynamicUnReadCountCallBack, MenuBiz.GetServerUnreadCountCallBack {

    private final Logger logger = LoggerFactory.getLogger(MenuActivity.class);

    /** 每个标签的 Fragment tag，下标即 MenuBiz 的 CLICK_* 常量 */
    private static final String[] FRAGMENT_TAGS = {"WorkbenchFragment", "IMFragment", "DynamicFragment", "MeFragment"};

    private MenuBiz mBiz;

    /**
     * The slots follow FRAGMENT_TAGS and stay null until a tab is first shown, unless
     * initFragments recovered that fragment.
     */
    private Fragment[] mFragments = new Fragment[FRAGMENT_TAGS.length];
    private View[] mTabs = new View[FRAGMENT_TAGS.length];
    private TextView[] mTabTexts = new TextView[FRAGMENT_TAGS.length];
    /**
     * The value -1 before the first showFragment call means nothing is hidden on that call.
     */
    private int mCurrentIndex = -1;

    /** 工作台未读数 */
    private TextView mOperationCountTv;
    /** 工作台未读红点（只有红点、没有数字的模块） */
    private View mOperationDotV;
    /** 动态未读红点 */
    private View mDynamicDotV;
    /** 有新版本的红点（在“我”标签上，关于页面在其下） */
    private View mNewVersionDotV;
    /** 网络不可用提示条 */
    private TextView mNetworkTipTv;

    /** 登录过期（设备已停止服务）提示框 */
    private SFAlertDialog mOverdueDialog;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_menu);
        // The views must exist before showFragment, which recolors every tab text.
        initView();

        mBiz = new MenuBiz(this, this);
        // 从本地缓存取得自己的用户信息
        mBiz.getMyUserBase();

        // Fragments are recovered before showFragment so that an existing one is shown instead of
        // a duplicate being added.
        initFragments();
        // A missing or out-of-range position falls back to the workbench inside showFragment.
        showFragment(getIntent().getIntExtra("position", MenuBiz.CLICK_OPERATION));

        // 没有登录态（例如冷启动时从本地登录状态直接进入），由 MenuBiz 向 SDK 发起自动登录
        if (StringUtils.isEmpty(MTApplication.getModel().getEduToken())) {
            // When that login succeeds, the LOGIN_STATUS_SUCCESSFUL event calls onLoginReady, so
            // both branches end up there.
            mBiz.login();
        } else {
            onLoginReady();
        }
        // 从登录页进入时拉取系统通知
        if (getIntent().getBooleanExtra("getSysNty", false)) {
            GetSysNtyBiz.fetchSysNty();
        }
        // 定时检查升级
        mBiz.autoDownload();
        refreshNetworkTip();
    }

    private void initView() {
        mTabs[MenuBiz.CLICK_OPERATION] = findViewById(R.id.menu_tab_operation);
        mTabs[MenuBiz.CLICK_MESSAGE] = findViewById(R.id.menu_tab_message);
        mTabs[MenuBiz.CLICK_DYNAMIC] = findViewById(R.id.menu_tab_dynamic);
        mTabs[MenuBiz.CLICK_ME] = findViewById(R.id.menu_tab_me);
        mTabTexts[MenuBiz.CLICK_OPERATION] = (TextView) findViewById(R.id.menu_tab_operation_tv);
        mTabTexts[MenuBiz.CLICK_MESSAGE] = (TextView) findViewById(R.id.menu_tab_message_tv);
        mTabTexts[MenuBiz.CLICK_DYNAMIC] = (TextView) findViewById(R.id.menu_tab_dynamic_tv);
        mTabTexts[MenuBiz.CLICK_ME] = (TextView) findViewById(R.id.menu_tab_me_tv);
        mOperationCountTv = (TextView) findViewById(R.id.menu_tab_operation_count);
        mOperationDotV = findViewById(R.id.menu_tab_operation_dot);
        mDynamicDotV = findViewById(R.id.menu_tab_dynamic_dot);
        mNewVersionDotV = findViewById(R.id.menu_tab_me_dot);
        mNetworkTipTv = (TextView) findViewById(R.id.menu_network_tip);
        // Every tab reports to onClick, which picks the page by view id.
        for (View tab : mTabs) {
            tab.setOnClickListener(this);
        }
    }

    /**
     * 找回系统重建时保存的 Fragment，没有则新建，并全部隐藏
     */
    private void initFragments() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Recovered fragments are hidden so none of them shows until showFragment picks one.
        for (int i = 0; i < FRAGMENT_TAGS.length; i++) {
            Fragment fragment = fm.findFragmentByTag(FRAGMENT_TAGS[i]);
            if (fragment != null) {
                ft.hide(fragment);
            }
            mFragments[i] = fragment;
        }
        // This commit is not executed right away; the executePendingTransactions call in
        // showFragment runs it together with its own transaction.
        ft.commitAllowingStateLoss();
    }

    private Fragment createFragment(int index) {
        // Unknown indexes fall through to the workbench, which matches the range check in
        // showFragment.
        switch (index) {
            case MenuBiz.CLICK_MESSAGE:
                return new IMFragment();
            case MenuBiz.CLICK_DYNAMIC:
                return new DynamicFragment();
            case MenuBiz.CLICK_ME:
                return new MeFragment();
            case MenuBiz.CLICK_OPERATION:
            default:
                return WorkbenchFragment.newInstance();
        }
    }

    /**
     * 显示指定标签页
     *
     * @param index 0 工作台，1 消息，2 动态，3 我
     */
    public void showFragment(int index) {
        // For example, 7 or -1 becomes tab 0, the workbench.
        if (index < 0 || index >= FRAGMENT_TAGS.length) {
            index = MenuBiz.CLICK_OPERATION;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Only the previously shown page is hidden here, since initFragments already hid the rest.
        if (mCurrentIndex >= 0 && mCurrentIndex != index && mFragments[mCurrentIndex] != null) {
            ft.hide(mFragments[mCurrentIndex]);
        }
        if (mFragments[index] == null) {
            mFragments[index] = createFragment(index);
            ft.add(R.id.menu_content, mFragments[index], FRAGMENT_TAGS[index]);
        } else {
            ft.show(mFragments[index]);
        }
        ft.commitAllowingStateLoss();
        // The transaction is applied now so the fragment is attached before the tabs are recolored
        // and before callers such as onClick post events to it.
        fm.executePendingTransactions();

        mCurrentIndex = index;
        // The tag of the front tab is published in a static field of MenuBiz.
        MenuBiz.NOW_FRAGMENT = FRAGMENT_TAGS[index];
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(i == index);
            mTabTexts[i].setTextColor(getResources().getColor(i == index ? R.color.act_tab_selected : R.color.act_tab_normal));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_tab_operation:
                showFragment(MenuBiz.CLICK_OPERATION);
                break;
            case R.id.menu_tab_message:
                showFragment(MenuBiz.CLICK_MESSAGE);
                break;
            case R.id.menu_tab_dynamic:
                // 有未读动态时切换过去即刷新列表，刷新后动态页会把未读数清零
                boolean hasUnread = mDynamicDotV.getVisibility() == View.VISIBLE;
                // This is read before showFragment changes mCurrentIndex. Tapping the dynamic tab
                // while it is already in front also triggers a refresh.
                boolean wasShowing = mCurrentIndex == MenuBiz.CLICK_DYNAMIC;
                showFragment(MenuBiz.CLICK_DYNAMIC);
                if (hasUnread || wasShowing) {
                    EventBus.getDefault().post(Event.REFRESH_DYNAMIC_LIST);
                }
                break;
            case R.id.menu_tab_me:
                showFragment(MenuBiz.CLICK_ME);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only extras present in the new intent take effect; without a position, the current tab
        // stays in front.
        setIntent(intent);
        if (intent.hasExtra("position")) {
            showFragment(intent.getIntExtra("position", MenuBiz.CLICK_OPERATION));
        }
        if (intent.getBooleanExtra("getSysNty", false)) {
            GetSysNtyBiz.fetchSysNty();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 回到主界面时更新动态未读数和新版本提示
        mBiz.getDynamicUnreadCount();
        checkNewVersionFlag();
    }

    /**
     * 上次检查升级保存的版本比当前版本新，并且需要升级时，显示新版本红点
     */
    private void checkNewVersionFlag() {
        // These are the values saved by the last upgrade check, and they are empty when no check
        // has saved anything.
        String upgradeVersion = SettingsAppBiz.getSharedSettingMode(this, "upgradeVersion", "");
        String upgradeAction = SettingsAppBiz.getSharedSettingMode(this, "upgradeAction", "");
        // The dot shows only when a version was saved, the action is non-empty and is neither NONE
        // nor PRE_DOWNLOAD, and the saved version is newer than the running one.
        boolean hasNew = StringUtils.isNotEmpty(upgradeVersion)
                && !"NONE".equals(upgradeAction) && !"PRE_DOWNLOAD".equals(upgradeAction)
                && StringUtils.isNotEmpty(upgradeAction)
                && AppUpgradeUtils.getInstatnce().isAppNewVersion(MTApplication.getVersionName(this), upgradeVersion);
        showDownloadView(hasNew);
    }

    /**
     * 是否显示有新版本的提示
     */
    public void showDownloadView(boolean show) {
        if (mNewVersionDotV != null) {
            mNewVersionDotV.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 登录过期提示框是否正在显示（显示时升级提示不再弹出）
     */
    public boolean isShowingOverdue() {
        // The NETWORK_CONNECTED handler also uses this to hold back login retries.
        return mOverdueDialog != null && mOverdueDialog.isShowing();
    }

    /**
     * 已经登录后的初始化：上传IP、动态未读数、系统通知
     */
    private void onLoginReady() {
        mBiz.asyUploadClientIpToServer();
        mBiz.getDynamicUnreadCount();
        // the teacher's details (TeacherExt: domainId for the class-brand QR login) without waiting for the 我 tab
        new SettingsMySelfBiz(this, null, null).getPersonalInfo();
    }

    private void refreshNetworkTip() {
        // A null network from MTRuntime is treated like Network.NULL, meaning offline.
        boolean noNetwork = MTRuntime.getNetwork() == null || MTRuntime.getNetwork() == MTRuntime.Network.NULL;
        mNetworkTipTv.setVisibility(noNetwork ? View.VISIBLE : View.GONE);
    }

    /**
     * 刷新底部工作台未读数
     */
    private void refreshOperationUnread() {
        // Element 0 is passed on as count and element 1 as total.
        int[] count = FTWorkbenchManager.getInstance().getUnreadSum();
        updateOpeFlagStatus(count[0], count[1]);
    }

    @Override
    public void updateOpeFlagStatus(final long count, final long total) {
        // 工作台的观察者回调可能来自后台线程
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            // This calls itself again on the UI thread with the same values and returns, so the
            // view code below runs only on the main looper.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateOpeFlagStatus(count, total);
                }
            });
            return;
        }
        // There are three states. A positive count shows a number, and for example 120 shows
        // "99+". If only total is positive, a dot shows alone. Otherwise both are hidden.
        if (count > 0) {
            mOperationCountTv.setText(count > 99 ? "99+" : String.valueOf(count));
            mOperationCountTv.setVisibility(View.VISIBLE);
            mOperationDotV.setVisibility(View.GONE);
        } else if (total > 0) {
            mOperationCountTv.setVisibility(View.GONE);
            mOperationDotV.setVisibility(View.VISIBLE);
        } else {
            mOperationCountTv.setVisibility(View.GONE);
            mOperationDotV.setVisibility(View.GONE);
        }
        // 桌面角标与工作台未读数一致
        if (count > 0) {
            // The long count is cast to int for the launcher badge, and a count of zero or less
            // removes the badge instead.
            mBiz.updateIconCount((int) count);
        } else {
            mBiz.removeIconCount();
        }
    }

    @Override
    public void updateDynamicReadFlagStatus(int unReadCount) {
        // Any positive count shows the dot; zero or less hides it.
        mDynamicDotV.setVisibility(unReadCount > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onGetCount(final int count) {
        // 网络线程回调
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateDynamicReadFlagStatus(count);
            }
        });
    }

    @Override
    public void onEventMainThread(Event event) {
        super.onEventMainThread(event);
        switch (event) {
            case LOGIN_STATUS_SUCCESSFUL:
                // MenuBiz 的自动登录成功
                MTApplication.setLoginState(true);
                // After auto-login succeeds, this clears MenuBiz's pending callbacks and reloads
                // the user data. It then runs the same post-login setup as a start with a saved
                // token, plus a fetch of system notices.
                mBiz.removeCallback();
                mBiz.getMyUserBase();
                mBiz.changeNetWorkLogin();
                onLoginReady();
                GetSysNtyBiz.fetchSysNty();
                break;
            case LOGIN_FAILED:
            case LOGIN_TIME_OUT:
                // 有网络但没有登录上，等网络重新连上后再登录
                mBiz.changeNetWorkNoLogin();
                break;
            case LOGIN_STATUS_FAIL:
                // 保存的密码已失效，回到登录页
                new ReloginBiz().reloginAfterTokenFailed();
                break;
            case LOGIN_OVERDUE:
                showOverdueDialog();
                break;
            case NETWORK_CONNECTED:
                // 登录过期提示显示时不再重试登录（服务端每次都会拒绝）
                if (StringUtils.isEmpty(MTApplication.getModel().getEduToken()) && !isShowingOverdue()) {
                    // Pending MenuBiz callbacks are removed before login is called again.
                    mBiz.removeCallback();
                    mBiz.login();
                }
                refreshNetworkTip();
                break;
            case NETWORK_CHANGED:
                // netWorkChange only receives a non-null network, while the tip is refreshed in
                // either case.
                if (MTRuntime.getNetwork() != null) {
                    mBiz.netWorkChange(MTRuntime.getNetwork());
                }
                refreshNetworkTip();
                break;
            case NETWORK_DISCONNECTED:
                refreshNetworkTip();
                break;
            case HTTP_OK:
                // 服务端有正常回包，说明网络可用
                mNetworkTipTv.setVisibility(View.GONE);
                break;
            case UPLOAD_USER_LOG:
                uploadUserLog();
                break;
            case MUST_UPGRADE_TO_USE_THIS:
                // 服务端拒绝当前版本，立即检查升级（强制升级提示由 AppUpgradeUtils 弹出）
                AboutBiz.checkNewUpdate(this, true, "");
                break;
            case LOGOUT_SUCCESSFUL:
                logout();
                break;
            case HAS_SUB_MSG:
            case REFRESH_WORKBENCH_UNREAD_COUNT:
                // 重置工作台未读数和桌面角标
                refreshOperationUnread();
                break;
            case WORKBENCH_GOTO_NOTICE_ACTIVITY:
                // 转发校内公告为通知后，回到工作台并打开通知列表
                showFragment(MenuBiz.CLICK_OPERATION);
                // The notice list is opened after the tab switch, so returning from it lands on
                // the workbench.
                openActivity(NewNoticeActivity.class, new Bundle());
                break;
            case GROUPS_CHANGED:
            case GROUP_USER_CHANGED:
                // 会话列表中显示群组名称，群组变化时刷新会话列表
                EventBus.getDefault().post(Event.CONVERSATION_CHANGED);
                break;
            case MENU_AVTIVITY_FINISHED:
                // This lets other code close the main screen through the bus.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 登录过期（当前设备已经停止服务）提示，确认后回到登录页
     */
    private void showOverdueDialog() {
        // This guards against stacking a second dialog and against showing one on a finishing
        // activity.
        if (isShowingOverdue() || isFinishing()) {
            return;
        }
        mOverdueDialog = new SFAlertDialog(this, getString(R.string.act_login_overdue_tip),
                SFAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        // Back and outside touches cannot close the dialog, so the OK button, which leads to
        // login, is the only way out.
        mOverdueDialog.setCancelable(false);
        mOverdueDialog.setCanceledOnTouchOutside(false);
        mOverdueDialog.show();
        mOverdueDialog.setOKText(getString(R.string.dialog_text_sure));
        mOverdueDialog.setSFAlertDialogListener(new SFAlertDialog.SFAlertDialogListener() {
            // Both OK variants lead back to login, and cancel does nothing.
            @Override
            public void singleOk(String inputValue, int dialogId) {
                backToLogin();
            }

            @Override
            public void clickOk(String inputValue, int dialogId) {
                backToLogin();
            }

            @Override
            public void clickCancel(int dialogId) {
            }
        });
    }

    private void backToLogin() {
        // The dialog is dismissed before the relogin flow starts.
        if (mOverdueDialog != null) {
            mOverdueDialog.dismiss();
        }
        new ReloginBiz().reloginAfterTokenFailed();
    }

    /**
     * SDK 要求上传用户日志
     */
    private void uploadUserLog() {
        try {
            // The bundle is built from the upload URL, the pull-log id from the app model and the
            // app version name.
            Bundle bundle = LogUploadBundleFormat.fetchUserLog(APPConfiguration.getUploadUserLogURL(),
                    MTApplication.getModel().getPullLogId(), MTApplication.getVersionName(this));
            Intent intent = new Intent(this, LogUploadService.class);
            intent.putExtras(bundle);
            startService(intent);
        } catch (RuntimeException e) {
            // A RuntimeException thrown while building or starting the upload is logged and
            // dropped instead of reaching the event handler.
            logger.warn("upload user log skipped: " + e.getMessage());
        }
    }

    /**
     * 退出登录成功：清除登录状态和当前帐号的缓存，回到登录页
     */
    private void logout() {
        // The persistent login flag, the in-memory login state, the launcher badge and the cached
        // data are cleared before the login screen starts and this activity finishes.
        PreferencesUtils.putBoolean("loginState", false, "login_infos");
        MTApplication.setLoginState(false);
        mBiz.removeIconCount();
        CacheUtil.releaseAllDataWhenExit();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 设置页清除缓存后（由“我”页面启动），刷新动态和工作台
        if ((requestCode & 0xffff) == MenuBiz.CLEANCACHE_REQUEST && resultCode == MenuBiz.CLEANCACHE_RESULT) {
            EventBus.getDefault().post(Event.REFRESH_DYNAMIC_LIST);
            refreshOperationUnread();
        }
    }

    @Override
    public void onBackPressed() {
        // 主界面返回键不结束应用，退到后台
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed so its window does not outlive the activity.
        if (mOverdueDialog != null && mOverdueDialog.isShowing()) {
            mOverdueDialog.dismiss();
        }
        if (mBiz != null) {
            // This stops the scheduled upgrade check and the MenuBiz callbacks, then releases
            // MenuBiz's data before the activity is torn down.
            mBiz.removeAutoDownload();
            mBiz.removeCallback();
            mBiz.releaseData();
        }
        super.onDestroy();
    }

    @Override
    public String getName() {
        return getString(R.string.app_name);
    }
}
