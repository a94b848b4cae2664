/*
 * Shows one visit's detail as a web page in a BridgeWebView, loaded by visit id with the user's
 * token, with a native overlay for the loading, offline and failure states. Page-load callbacks
 * and JavaScript bridge calls do not change the UI directly; they post message codes to MyHandler.
 * MyHandler then switches the overlay, shows submit progress, and reloads after a posted
 * invitation. Once a page finishes, it registers the bridge handlers and marks the visit read. The
 * activity also observes FTWorkbenchManager and reloads when an INVITED notice for the same visit
 * id arrives. Opening from a notification clears notifications and changes where the back action
 * leads.
 */
package com.prirator.android.mt.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.biz.NotificationBiz;
import com.prirator.android.mt.teacher.biz.ReloginBiz;
import com.prirator.android.mt.teacher.biz.cachedatamanager.FTWorkbenchManager;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.event.WebViewFinishEvent;
import com.prirator.android.mt.teacher.index.Systemnotice.SystemNoticeType;
import com.prirator.android.mt.teacher.jsbridge.BridgeHandler;
import com.prirator.android.mt.teacher.jsbridge.BridgeWebView;
import com.prirator.android.mt.teacher.jsbridge.CallBackFunction;
import com.prirator.android.mt.teacher.jsbridge.DefaultHandler;
import com.prirator.android.mt.teacher.jsbridge.JsPageLoadListener;
import com.prirator.android.mt.teacher.model.SecurityMsg;
import com.prirator.android.mt.teacher.model.SecurityTypeMsg;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.util.ActivityManager;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.JSONHelper;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;
import com.prirator.android.mt.teacher.view.CustomView;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang.StringUtils;

/**
 * <p/>访问详情
 */
@SuppressWarnings("all")
public class VisitDetailActivity extends AbstractBaseActivity implements
        View.OnClickListener, JsPageLoadListener, Observer {

    /**
     * 接收数据
     */
    public String id = "";

    // 显示部分
    private LinearLayout mBackLl;
    private TextView mTitleTv;
    /**
     * Overlay container for the state views. Each show method empties it and adds one view;
     * showLoadFinish empties and hides it.
     */
    private LinearLayout mLayoutContainer;

    // 访问详情
    private BridgeWebView mWebView;

    /**
     * Set from the "isFromNotification" extra in initData or onNewIntent. When true, notifications
     * are cleared and onBackPressed may route back to MenuActivity.
     */
    private boolean mFromNotification = false;
    // 0 = unread, 1 = read
    private int mReadStatus = 0;
    /**
     * Created in initData before the web view starts loading, because page and bridge callbacks
     * post to it.
     */
    private MyHandler myHandler;

    @Override
    public void update(Observable observable, Object data) {
        // Only INVITED notices whose SecurityMsg id equals the shown id reload the page. refresh
        // skips the network check and loading overlay that loadData adds.
        if (data instanceof SecurityTypeMsg) {
            SystemNoticeType type = ((SecurityTypeMsg) data).getType();
            if (type.equals(SystemNoticeType.INVITED)) {
                String visitId = ((SecurityMsg) ((SecurityTypeMsg) data).getMsg()).getId();
                if (visitId.equals(id)) {
                    //通过Web请求重新加载数据
                    refresh();
                }
            }
        }
    }

    @Override
    public void createInit(Bundle savedInstanceState) {
        // initView must run before initData, since initData writes the title and loadData fills
        // the overlay container.
        setContentView(R.layout.activity_visit_detail);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mBackLl = (LinearLayout) findViewById(R.id.ll_back);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mLayoutContainer = (LinearLayout) findViewById(R.id.layout_message);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent keeps getIntent consistent with the new visit. The id and
        // notification flag are then read from the new extras before reloading.
        this.setIntent(intent);
        id = intent.getExtras().getString("visit_detail_id");
        mFromNotification = intent.getExtras().getBoolean("isFromNotification");
        if (mFromNotification) {
            NotificationBiz.clearAllNotifications();
        }
        loadData();
    }

    private void loadData() {
        // With a network, the loading overlay stays until MyHandler receives JS_PAGE_FINISH or
        // JS_PAGE_ERROR. Without one, the offline view is shown, and its retry click calls
        // loadData again.
        if (NetworkUtil.isNetworkAvailable(this)) {
            showLoadAnimator();
            refresh();
        } else {
            showNetNullLayout();
        }
    }

    private void createWebView() {
        mWebView = (BridgeWebView) findViewById(R.id.web_view);
        // The activity is its own page-load listener, so onPageFailed, onPageFinished and
        // onTokenFailed receive this web view's events.
        mWebView.setJsPageLoadListener(this);
        mWebView.setDefaultHandler(new DefaultHandler());
    }

    //js通知原生加载信息
    private void initJsBridge() {

        //formLoading  开始提交表单
        mWebView.registerHandler("formLoading", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Bridge callbacks only post a message code. The UI work runs in
                // MyHandler.handleMessage, on the looper of the thread that created the handler in
                // initData.
                myHandler.sendEmptyMessage(Constants.WHAT_DEAL_VISIT_ING);
            }
        });

        //postInvitedSuccess 邀请访问成功
        mWebView.registerHandler("postInvitedSuccess", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // MyHandler answers this by broadcasting REFRESH_LOACAL_VISIT and reloading this
                // page.
                myHandler.sendEmptyMessage(Constants.WHAT_DEAL_VISIT_SUCCESS);
            }
        });

        //postInvitedError 邀请访问 失败
        mWebView.registerHandler("postInvitedError", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                myHandler.sendEmptyMessage(Constants.WHAT_DEAL_VISIT_ERROR);
            }
        });

        //告诉页面外面titlebar height
        registTitleHeight();

        //查看访问者头像
        mWebView.registerHandler("openVisitorPhoto", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Expects JSON with a "fileId" key; empty data or an empty fileId opens nothing.
                // The image viewer gets a one-element list holding that id, the same id as the
                // first file, and show_img_type 1.
                if (StringUtils.isNotEmpty(data)) {
                    String fileId = JSONHelper.parseObject(data).getString("fileId");
                    if (StringUtils.isNotEmpty(fileId)) {
                        ArrayList<String> fileList = new ArrayList<String>();
                        fileList.add(fileId);
                        Bundle bd = new Bundle();
                        bd.putString("firstFileId", fileId);
                        bd.putStringArrayList("fileIds", fileList);
                        bd.putInt("show_img_type", 1);
                        openActivity(DownloadImgActivity.class, bd);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            }
        });
    }

    private void registTitleHeight() {
        // Half of 48 dp converted to pixels. If dip2px returns 96, height is 48.0 and the page
        // receives the string "48.0". The value is computed once per registration and captured by
        // the handler.
        final float height = ActivityUtil.dip2px(this, 48.0F) / 2.0F;

        mWebView.registerHandler("setTitleHeight", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(height + "");
            }
        });
    }

    private void initData() {
        // Paired with deleteObserver in onDestroy, so the manager drops its reference to this
        // activity when it is destroyed.
        FTWorkbenchManager.getInstance().addObserver(this);
        myHandler = new MyHandler(this);
        createWebView();
        mTitleTv.setText(getName());
        id = getIntent().getStringExtra("visit_detail_id");
        mReadStatus = getIntent().getIntExtra("status_unread", 0);
        mFromNotification = getIntent().getBooleanExtra("isFromNotification", false);
        if (mFromNotification) {
            NotificationBiz.clearAllNotifications();
        } else if (mReadStatus == 0) {
            NotificationBiz.cancelNotificationById(this, id.hashCode());
        }
        loadData();
    }

    @SuppressWarnings("deprecation")
    private void refreshUnreadCount() {
        if (mReadStatus == 0) {
            EventBus.getDefault().post(
                    new WebViewFinishEvent(SystemNoticeType.INVITED, true, id));
            FTWorkbenchManager.getInstance().unReadVisitCountDec();
            mReadStatus = 1;
        }
    }

    private void refresh() {
        // The URL is the visit-detail address for id followed by "?token=" and the current edu
        // token.
        mWebView.loadUrl(APPConfiguration.getVisitDetail(id) + "?token=" + MTApplication.getModel().getEduToken());
    }

    private void initListener() {
        mBackLl.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Removing all pending messages stops queued page or bridge codes from running handler
        // logic against the destroyed web view.
        super.onDestroy();
        releaseWebView();
        FTWorkbenchManager.getInstance().deleteObserver(this);
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
        }
    }

    private void releaseWebView() {
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // From a notification with no VisitManagerActivity on the stack, back pops to MenuActivity
        // and shows its fragment at index 0, so the user returns to the menu.
        if (mFromNotification) {
            boolean listExist = ActivityManager.getInstance().IsActivityExist(VisitManagerActivity.class.getName());
            if (!listExist) {
                ActivityManager.getInstance().popToActivity(MenuActivity.class.getName());
                Activity mLastActivity = ActivityManager.getInstance().getLastActivity();
                if (mLastActivity != null && mLastActivity instanceof MenuActivity) {
                    ((MenuActivity) mLastActivity).showFragment(0);
                }
            }
        }
        // -1 equals Activity.RESULT_OK.
        setResult(-1);
        finish();
    }

    @Override
    public String getName() {
        return getString(R.string.visit_detail);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
        }
    }

    private void showLoadAnimator() {
        // Made visible again because showLoadFinish sets the container to GONE after each
        // successful load.
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addLoaddingView(this, mLayoutContainer));
    }

    private void showNoDataLayout() {
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addDataNullView(this, mLayoutContainer,
                getString(R.string.sub_msg_null)));
    }

    private void showNetNullLayout() {
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        // The offline view's retry click runs loadData, which checks the network again before
        // loading.
        mLayoutContainer.addView(CustomView.addWifiOffView(this, mLayoutContainer,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                }));

    }

    private void showLoadDataFail() {
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        // Shown for JS_PAGE_ERROR; retrying goes through loadData, so a lost connection leads to
        // the offline view instead.
        mLayoutContainer.addView(CustomView.addLoadDataFailView(this, mLayoutContainer,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                }));

    }

    private void showLoadFinish() {
        // Clears and hides the overlay once MyHandler reports a finished page.
        mLayoutContainer.removeAllViews();
        mLayoutContainer.setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onPageFailed(WebView wv) {
        // Posted instead of handled inline so the failure view is always set on the handler's
        // thread.
        myHandler.sendEmptyMessage(Constants.JS_PAGE_ERROR);
    }

    @Override
    public void onPageFinished(WebView wv, String url) {
        myHandler.sendEmptyMessage(Constants.JS_PAGE_FINISH);
    }

    @Override
    public void onTokenFailed() {
        // An expired or rejected token is handed to ReloginBiz.
        new ReloginBiz().reloginAfterTokenFailed();
    }

    /**
     * Static and holding only a WeakReference, so queued messages do not keep a finished activity
     * reachable. Messages that arrive after the activity is collected return early.
     */
    public static class MyHandler extends Handler {
        private WeakReference<VisitDetailActivity> mActRef;

        public MyHandler(VisitDetailActivity activity) {
            mActRef = new WeakReference<VisitDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VisitDetailActivity activity = mActRef.get();
            if (activity == null) {
                return;
            }
            // The codes come from bridge handlers and page-load callbacks, so each one changes UI
            // state on the handler's thread.
            switch (msg.what) {
                case Constants.WHAT_DEAL_VISIT_ING: // form submitting
                    TurnMessageUtil.showTurnMessage(R.string.notice_questionnaire_submitting, activity);
                    break;
                case Constants.WHAT_DEAL_VISIT_SUCCESS: // invitation posted
                    EventBus.getDefault().post(Event.REFRESH_LOACAL_VISIT);
                    TurnMessageUtil.hideTurnMessage();
                    // loadData rechecks the network and shows the loading overlay again before the
                    // page reloads.
                    activity.loadData();
                    break;
                case Constants.WHAT_DEAL_VISIT_ERROR: // invitation post failed
                    TurnMessageUtil.hideTurnMessage();
                    DialogMessage.showToast(activity, R.string.common_commit_fail);
                    break;
                case Constants.JS_PAGE_ERROR: // page load failed
                    activity.showLoadDataFail();
                    break;
                case Constants.JS_PAGE_FINISH: // page load finished
                    // The overlay is hidden first, then bridge handlers are registered, then the
                    // unread count is updated. This happens on every finished load, including
                    // reloads from refresh.
                    activity.showLoadFinish();
                    activity.initJsBridge();
                    activity.refreshUnreadCount();
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
