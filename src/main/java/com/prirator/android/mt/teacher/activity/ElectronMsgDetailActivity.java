/*
 * Shows one electronic message in a bridge WebView, loading a URL built from the message id and
 * the session token, while an overlay in llMessage shows the loading, no-network or failure state.
 * It opens from an intent or, if already running, from onNewIntent; both read the same extras,
 * clear or cancel notifications, then reload. WebView page callbacks are passed as messages to
 * MyHandler, which shows the failure view or hides the overlay and, on the first successful load
 * of an unread message, posts a read event and lowers the unread count. The activity also observes
 * FTWorkbenchManager and reloads when a new electronic message with the same id arrives; it
 * registers in initData and unregisters in onDestroy.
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
import com.prirator.android.mt.teacher.event.WebViewFinishEvent;
import com.prirator.android.mt.teacher.index.Systemnotice.SystemNoticeType;
import com.prirator.android.mt.teacher.jsbridge.BridgeHandler;
import com.prirator.android.mt.teacher.jsbridge.BridgeWebView;
import com.prirator.android.mt.teacher.jsbridge.CallBackFunction;
import com.prirator.android.mt.teacher.jsbridge.DefaultHandler;
import com.prirator.android.mt.teacher.jsbridge.JsPageLoadListener;
import com.prirator.android.mt.teacher.model.ElectronMsgTransmission;
import com.prirator.android.mt.teacher.model.SecurityTypeMsg;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.util.ActivityManager;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.view.CustomView;

import de.greenrobot.event.EventBus;

import java.util.Observable;
import java.util.Observer;

public class ElectronMsgDetailActivity extends AbstractBaseActivity implements View.OnClickListener, JsPageLoadListener,
        Observer
{
    private LinearLayout llBack;
    private TextView mTitle;
    private BridgeWebView mWebView;
    private LinearLayout llMessage;
    /**
     * Created when the activity is constructed, so its messages run on that thread's looper; the
     * page callbacks below only send messages, and the overlay is changed in handleMessage.
     */
    private MyHandler handler = new MyHandler();
    public String messageId;
    /**
     * 0 means unread and is also the default when the extra is missing; it becomes 1 after the
     * first finished load, so later reloads post no second read event or decrement.
     */
    private int mReadStatus;
    private boolean isFromNotification;

    /**
     * 作用: 处理观察到的新电子通知，若为当前消息则刷新页面 <br/>
     * 
     * @param data
     */
    @Override
    public void update(Observable observable, Object data)
    {
        if (data instanceof SecurityTypeMsg)
        {
            SystemNoticeType type = ((SecurityTypeMsg) data).getType();
            // Other notice types and other message ids are ignored; only a matching electronic
            // message reloads the page.
            if (type.equals(SystemNoticeType.ELECTRONMESSAGE))
            {
                String msgId = ((ElectronMsgTransmission) ((SecurityTypeMsg) data).getMsg()).getId();
                if (msgId.equals(messageId))
                {

                    showLoadingLayout();
                    refreshWebView();
                }
            }
        }

    }

    @Override
    public void createInit(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_electron_msg_detail);
        // initView must run first because initData already uses mTitle, mWebView and llMessage.
        initView();
        initData();
    }

    private void initView()
    {
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mWebView = (BridgeWebView) findViewById(R.id.web_view);
        llMessage = (LinearLayout) findViewById(R.id.layout_message);
        llBack.setOnClickListener(this);

    }

    private void initData()
    {
        // 添加观察者
        FTWorkbenchManager.getInstance().addObserver(this);
        Bundle bundle = getIntent().getExtras();
        messageId = bundle.getString("electron_msg_id");
        mReadStatus = bundle.getInt("status_unread", 0);

        isFromNotification = bundle.getBoolean("isFromNotification", false);
        if (isFromNotification)
        {
            // 直接清空所有已显示的通知
            NotificationBiz.clearAllNotifications();
        }
        else
        {
            // 取消该条消息的通知
            NotificationBiz.cancelNotificationById(this, messageId.hashCode());

        }

        mTitle.setText(R.string.electron_message_detail_title);
        // Sets the page listener and bridge handler before the first loadUrl, so the first page's
        // callbacks and its setTitleHeight request are handled.
        createWebView();
        // 检测网络状态
        if (!NetworkUtil.isNetworkAvailable(this))
        {
            showNetworkNullLayout();
        }
        else
        {
            // 有网络才显示正在加载
            showLoadingLayout();
            refreshWebView(); // 加载数据
        }
    }

    /**
     * 作用:处理来自通知栏新消息的点击 <br/>
     * 
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new message's extras.
        this.setIntent(intent);

        // 再一次打开,也清空所有通知
        NotificationBiz.clearAllNotifications();
        // 更新当前页面
        Bundle bundle = intent.getExtras();
        // Without extras the page stays on the message already shown.
        if (bundle != null)
        {
            messageId = bundle.getString("electron_msg_id");
            isFromNotification = bundle.getBoolean("isFromNotification", false);
            mReadStatus = bundle.getInt("status_unread", 0);

            if (isFromNotification)
            {
                // 直接清空所有已显示的通知
                NotificationBiz.clearAllNotifications();
            }
            else
            {
                // 取消该条消息的通知
                NotificationBiz.cancelNotificationById(this, messageId.hashCode());

            }
            showLoadingLayout();
            refreshWebView(); // 加载数据
        }
    }

    private void showNetworkNullLayout()
    {
        // Each show method clears llMessage first, so it holds at most one state view at a time.
        llMessage.removeAllViews();
        llMessage.addView(CustomView.addWifiOffView(this, llMessage, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showLoadingLayout();
                refreshWebView(); // 加载数据
            }
        }));
        llMessage.setVisibility(View.VISIBLE);
    }

    private void showDataNullLayout()
    {
        llMessage.removeAllViews();
        llMessage.addView(CustomView.addDataNullView(this, llMessage, getString(R.string.electron_no_message)));
        llMessage.setVisibility(View.VISIBLE);
    }

    private void showFailedLayout()
    {
        llMessage.removeAllViews();
        llMessage.addView(CustomView.addLoadDataFailView(this, llMessage, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 重新加载
                showLoadingLayout();
                refreshWebView();

            }

        }));
        llMessage.setVisibility(View.VISIBLE);
    }

    private void showLoadingLayout()
    {
        llMessage.removeAllViews();
        llMessage.addView(CustomView.addLoaddingView(this, llMessage));
        llMessage.setVisibility(View.VISIBLE);
    }

    private void showLoadSuccess()
    {
        // Hiding the overlay reveals the WebView underneath.
        llMessage.setVisibility(View.GONE);
    }

    private void refreshWebView()
    {
        // Checked again here because the retry buttons and update call this directly, not only
        // initData.
        if (!NetworkUtil.isNetworkAvailable(this))
        {
            showNetworkNullLayout();
        }
        else
        {
            // For message id "abc" the URL is the configured base, then "/abc?token=" and the
            // current token.
            String url = APPConfiguration.getElectronMessageDetail() + "/" + messageId + "?token="
                    + MTApplication.getModel().getEduToken();
            mWebView.loadUrl(url);
        }
    }

    private void createWebView()
    {
        mWebView.setJsPageLoadListener(this);
        mWebView.setDefaultHandler(new DefaultHandler());
        registTitleHeight();
    }

    private void registTitleHeight()
    {
        // 48 dp converted to pixels and halved; if dip2px returns 96, the page receives 48.0.
        final float height = ActivityUtil.dip2px(this, 48.0F) / 2.0F;
        mWebView.registerHandler("setTitleHeight", new BridgeHandler()
        {
            @Override
            public void handler(String data, CallBackFunction function)
            {
                // String concatenation turns the float into text such as "48.0" for the JavaScript
                // callback.
                function.onCallBack("" + height);
            }
        });
    }

    @Override
    public String getName()
    {
        return getString(R.string.electron_message_detail);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ll_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // When opened from a notification and the message list activity is not in the stack, the
        // stack is popped back to MenuActivity and its first fragment is shown; in every case the
        // result is then set to RESULT_OK and this activity finishes.
        if (isFromNotification)
        {
            // 当前是点击通知栏进来的
            boolean listExist = ActivityManager.getInstance()
                    .IsActivityExist(ElectronMsgManagerActivity.class.getName());
            if (!listExist)
            {
                // 返回到主界面
                ActivityManager.getInstance().popToActivity(MenuActivity.class.getName());
                Activity mLastActivity = ActivityManager.getInstance().getLastActivity();
                if ((mLastActivity != null) && mLastActivity instanceof MenuActivity)
                {
                    ((MenuActivity) mLastActivity).showFragment(0);
                }
            }
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Unregisters so the manager stops calling update on a destroyed activity.
        FTWorkbenchManager.getInstance().deleteObserver(this);

        releaseWebView();
        if (handler != null)
        {
            // The null token drops every pending page message, so handleMessage does not touch
            // views after destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void releaseWebView()
    {
        if (mWebView != null)
        {
            mWebView.stopLoading();
            mWebView.destroy();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
    }

    @Override
    public void onPageFailed(WebView wv)
    {
        handler.sendEmptyMessage(Constants.JS_PAGE_ERROR);
    }

    @Override
    public void onPageFinished(WebView wv, String url)
    {
        handler.sendEmptyMessage(Constants.JS_PAGE_FINISH);
    }

    @Override
    public void onTokenFailed()
    {
    	// A rejected token starts a relogin through ReloginBiz.
    	new ReloginBiz().reloginAfterTokenFailed();
    }

    public class MyHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case Constants.JS_PAGE_ERROR:
                    showFailedLayout();
                    break;
                case Constants.JS_PAGE_FINISH:
                    // The read event and the count decrement happen together, once, and only when
                    // the message arrived unread.
                    if (mReadStatus == 0)
                    {
                        // 通知已读，并减少未读数
                        EventBus.getDefault().post(
                                new WebViewFinishEvent(SystemNoticeType.ELECTRONMESSAGE, true, messageId));
                        mReadStatus = 1;
                        FTWorkbenchManager.getInstance().unReadElectronMsgCountDec();
                    }
                    showLoadSuccess();
                    break;
            }
        }
    }
}
