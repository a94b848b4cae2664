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
import com.prirator.android.mt.teacher.util.TurnMessageUtil;
import com.prirator.android.mt.teacher.view.CustomView;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

/**
 * Detail screen for one leave request, rendered as a web page in a BridgeWebView. It observes
 * FTWorkbenchManager so that a leave push for the same id reloads the page.
 */
public class LeaveDetailActivity  extends AbstractBaseActivity implements View.OnClickListener, JsPageLoadListener, Observer {

    private LinearLayout mBackLl;
    private TextView mTitleTv;
    public String id = "";
    private LinearLayout mLayoutContainer;
    private BridgeWebView mWebView;
    private boolean mFromNotification = false;
    /**
     * Starts at 0 (unread). refreshUnreadCount sets it to 1 so the unread counter is decremented
     * at most once per open request.
     */
    private int mReadStatus = 0; //0未读；1已读
    private MyHandler myHandler;

    @Override
    public void update(Observable observable, Object data) {
        // Only a LEAVE notice whose message id equals the shown id triggers a reload. The cast to
        // SecurityMsg assumes LEAVE notices always carry one.
        if (data instanceof SecurityTypeMsg) {
            SystemNoticeType type = ((SecurityTypeMsg) data).getType();
            if (type.equals(SystemNoticeType.LEAVE)) {
                String leaveId = ((SecurityMsg) ((SecurityTypeMsg) data).getMsg()).getId();
                if (leaveId.equals(id)) {
                    refresh();
                }
            }
        }
    }

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_leave_detail);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mBackLl = (LinearLayout) findViewById(R.id.ll_back);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mLayoutContainer = (LinearLayout) findViewById(R.id.layout_message);
    }

    /**
     * Reuses this instance for a new request. The id comes from extras, so an intent without
     * extras throws here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        id = intent.getExtras().getString("leave_detail_id");
        mFromNotification = intent.getExtras().getBoolean("isFromNotification");
        // mReadStatus is not reset from the new intent here, so the unread decrement only happens
        // if the previous request was still unread.
        if (mFromNotification) {
            NotificationBiz.clearAllNotifications();
            refreshUnreadCount();
        }
        if (NetworkUtil.isNetworkAvailable(this)) {
            showLoadAnimator();
            refresh();
        } else {
            showNetNullLayout();
        }
    }


    /**
     * The page listener must be set before the first loadUrl, because page finish and failure
     * reach this screen only through it.
     */
    private void createWebView() {
        mWebView = (BridgeWebView) findViewById(R.id.web_view);
        mWebView.setJsPageLoadListener(this);
        mWebView.setDefaultHandler(new DefaultHandler());
    }

    /**
     * Called on every page finish (message 122), so the handlers are registered again after each
     * reload.
     */
    private void initJsBridge() {
        mWebView.registerHandler("formLoading", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // 提交表单时跳转加载框
                myHandler.sendEmptyMessage(Constants.WHAT_DEAL_LEAVE_ING);
            }
        });
        mWebView.registerHandler("postLeaveSuccess", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // 提交表单并且服务器返回成功
                myHandler.sendEmptyMessage(Constants.WHAT_DEAL_LEAVE_SUCCESS);
            }
        });
        mWebView.registerHandler("postLeaveError", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // 表单提交服务器返回失败
                myHandler.sendEmptyMessage(Constants.WHAT_DEAL_LEAVE_ERROR);
            }
        });
        registTitleHeight();
    }

    private void registTitleHeight() {
        // Half of 48dp in pixels. For example, with a density of 2.0 this is 96 / 2 = 48.0,
        // returned to the page as "48.0".
        final float height=ActivityUtil.dip2px(this,48f)/2f;
         mWebView.registerHandler("setTitleHeight", new BridgeHandler() {
             @Override
             public void handler(String data, CallBackFunction function) {
                 // 设置webview标题栏高度
                 function.onCallBack(""+height);
             }
         });
    }

    /**
     * Order matters. The handler must exist before createWebView and loadData, because page
     * callbacks post to it, and id must be read before notifications are cancelled or the page is
     * loaded.
     */
    private void initData() {
        FTWorkbenchManager.getInstance().addObserver(this);
        myHandler = new MyHandler(this);
        createWebView();
        mTitleTv.setText(getName());
        id = getIntent().getStringExtra("leave_detail_id");
        mReadStatus = getIntent().getIntExtra("status_unread", 0);
        mFromNotification = getIntent().getBooleanExtra("isFromNotification", false);
        if (mFromNotification) {
            NotificationBiz.clearAllNotifications();
        } else {
            // A notification for this leave is assumed to use id.hashCode() as its notification
            // id, so only an unread item cancels its own notification.
            if (mReadStatus == 0) {
                NotificationBiz.cancelNotificationById(this, id.hashCode());
            }
        }
        loadData();
    }
    private void loadData() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            showLoadAnimator();
            refresh();
        } else {
            showNetNullLayout();
        }
    }

    /**
     * Tells the list screen to mark the item read and decrements the cached unread count. It runs
     * only after a successful page load (message 122), so a failed load leaves the item unread.
     */
    private void refreshUnreadCount() {
        if (mReadStatus == 0) {
            EventBus.getDefault().post(new WebViewFinishEvent(SystemNoticeType.LEAVE, true, id));
            FTWorkbenchManager.getInstance().unReadLeaveCountDec();
            mReadStatus = 1;
        }
    }

    private void refresh() {
        // The token is appended as a query parameter. An empty id or token still loads, and the
        // server decides the result.
        mWebView.loadUrl(APPConfiguration.getLeaveDetail(id) + "?token=" + MTApplication.getModel().getEduToken());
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
        // The observer and pending handler messages are cleared so that late page callbacks or
        // pushes do not touch a destroyed WebView.
        super.onDestroy();
        releaseWebView();
        FTWorkbenchManager.getInstance().deleteObserver(this);
        if(myHandler!=null)
            myHandler.removeCallbacksAndMessages(null);
    }

    private void releaseWebView() {
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from a notification with no leave list below it in the stack, back goes to
        // the menu and shows its first tab instead of leaving the app.
        if (mFromNotification) {
            boolean listExist = ActivityManager.getInstance().IsActivityExist(LeaveManagerActivity.class.getName());
            if (!listExist) {
                ActivityManager.getInstance().popToActivity(MenuActivity.class.getName());
                // 回到菜单页时显示第一个fragment
                Activity mLastActivity = ActivityManager.getInstance().getLastActivity();
                if(null != mLastActivity && mLastActivity  instanceof MenuActivity){
                    ((MenuActivity) mLastActivity).showFragment(0);
                }
            }
        }
        // Always RESULT_OK, so the list screen refreshes after every return from this screen.
        this.setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public String getName() {
        return getString(R.string.leave_detail);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
        }
    }

    /** 加载等待动画 */
    private void showLoadAnimator() {
        // The overlay covers the web view until message 122 hides it, or message 121 replaces it
        // with a retry view.
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addLoaddingView(this,mLayoutContainer));
    }

    /** 没有数据 */
    private void showNoDataLayout() {
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addDataNullView(this,mLayoutContainer,getString(R.string.sub_msg_null)));
    }

    /** 无网络状态 */
    private void showNetNullLayout() {
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addWifiOffView(this,mLayoutContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        }));
    }

    /** 加载失败 */
    private void showLoadDataFail() {
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addLoadDataFailView(this,mLayoutContainer,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        }));
    }
    /** 加载成功 */
    private void showLoadFinish() {
        mLayoutContainer.removeAllViews();
        mLayoutContainer.setVisibility(View.GONE);
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    /**
     * webview加载失败
     */
    @Override
    public void onPageFailed(WebView wv) {
        myHandler.sendEmptyMessage(Constants.JS_PAGE_ERROR);
    }

    @Override
    public void onPageFinished(WebView wv, String url) {
        myHandler.sendEmptyMessage(Constants.JS_PAGE_FINISH);
    }

    @Override
    public void onTokenFailed() {
        new ReloginBiz().reloginAfterTokenFailed();
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
    }

    /**
     * Static handler with a weak reference so queued messages don't keep a finished activity
     * alive. Message codes 118 to 122 are posted by the JS bridge handlers and the page callbacks.
     */
    public static class MyHandler extends Handler {

        private WeakReference<LeaveDetailActivity> mActRef;

        public MyHandler(LeaveDetailActivity act) {
            mActRef = new WeakReference<LeaveDetailActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LeaveDetailActivity act = mActRef.get();

            if (act == null) {
                return;
            }


            switch (msg.what) {

                case Constants.WHAT_DEAL_LEAVE_ING:
                    TurnMessageUtil.showTurnMessage(R.string.notice_questionnaire_submitting,act);
                    break;
                case Constants.WHAT_DEAL_LEAVE_SUCCESS:
                    EventBus.getDefault().post(Event.REFRESH_LOACAL_LEAVE);  // 提交成功
                    TurnMessageUtil.hideTurnMessage();
                    // After a successful submit, the page is reloaded and the list is told through
                    // EventBus to refresh.
                    act.loadData();
                    break;
                case Constants.WHAT_DEAL_LEAVE_ERROR:
                    TurnMessageUtil.hideTurnMessage();
                    DialogMessage.showToast(act, R.string.common_commit_fail); //提交失败
                    break;
                case Constants.JS_PAGE_ERROR:
                    act.showLoadDataFail(); //网页加载失败
                    break;
                case Constants.JS_PAGE_FINISH:
                    act.showLoadFinish(); //加载完成
                    act.initJsBridge();
                    act.refreshUnreadCount(); //页面加载完成后再刷新未读数
                    break;

                default:
                    break;
            }
        }

    }
}
