/*
 * Hosts a bridge-enabled web page for composing an electronic notice and links it to the native
 * title bar, status overlays and a receiver picker. Page load events are posted to a Handler,
 * which swaps the overlay in llMessage between loading, failed and hidden states, and re-registers
 * the bridge handlers after each finished load. The page switches the submit button on and off and
 * asks for receivers; the picker's result returns through onActivityResult to the stored page
 * callback. Submitting and leaving both call back into the page, through its createMessage and
 * saveMessageDraft handlers.
 */
package com.prirator.android.mt.teacher.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.biz.ReloginBiz;
import com.prirator.android.mt.teacher.chooseRec.ChooseRecDataUtil;
import com.prirator.android.mt.teacher.chooseRec.bean.H5FormSelector;
import com.prirator.android.mt.teacher.chooseRec.bean.RecGroupEntity;
import com.prirator.android.mt.teacher.chooseRec.bean.RecPersonEntity;
import com.prirator.android.mt.teacher.chooseRec.ui.ChooseRecActivity;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.jsbridge.BridgeHandler;
import com.prirator.android.mt.teacher.jsbridge.BridgeWebView;
import com.prirator.android.mt.teacher.jsbridge.CallBackFunction;
import com.prirator.android.mt.teacher.jsbridge.DefaultHandler;
import com.prirator.android.mt.teacher.jsbridge.JsPageLoadListener;
import com.prirator.android.mt.teacher.model.Clazz;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.JSONHelper;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;
import com.prirator.android.mt.teacher.util.UserBaseUtil;
import com.prirator.android.mt.teacher.view.CustomView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Handles the back and submit clicks itself and receives page start, finish, failure and
 * token-failure events from the BridgeWebView.
 */
public class AddNewElectronMsgActivity extends AbstractBaseActivity implements View.OnClickListener,
        JsPageLoadListener {
    private TextView mTitle;
    private LinearLayout llBack;
    private TextView tvRight;
    private BridgeWebView mWebView;
    private List<RecGroupEntity> mRecGroupEntities = null;// 选择的部门接收人
    private List<RecPersonEntity> mRecTeachEntities = null;// 选择的老师接收人
    private ArrayList<Clazz> clazzs = new ArrayList<Clazz>();
    /**
     * Callback from the page's latest newSelectVisitor request, kept so the picker result can be
     * answered later in onActivityResult.
     */
    private CallBackFunction mSelectReceiverFun;
    /**
     * Created on the thread that builds the activity, so the page events it receives are handled
     * on that thread's looper.
     */
    private MyHandler handler = new MyHandler();
    private LinearLayout llMessage;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_create_message);
        initView();
        initData();
    }

    @Override
    public String getName() {
        return getString(R.string.electron_create_message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_back:
            onBackPressed();
            break;
        case R.id.tv_right:
            // The fast-click guard keeps a double tap from starting two createMessage calls to the
            // page.
            if (!ActivityUtil.isFastClick()) {
                submit();
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Asks the page to store a draft before the activity closes; the empty callback means
        // nothing waits for or checks the reply.
        saveDraft();
        super.onBackPressed();
    }

    /**
     * 保存草稿
     */
    private void saveDraft() {
        mWebView.callHandler("saveMessageDraft", "saveLeaveDraft", new CallBackFunction() {

            @Override
            public void onCallBack(String data) {

            }

        });
    }

    /**
     * 提交电子通知
     */
    private void submit() {
        // 隐藏软件盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tvRight.getWindowToken(), 0);
        if (!NetworkUtil.isNetworkAvailable(this)) {// 无网络连接，给出提示并终止请求
            TurnMessageUtil.hideTurnMessage();
            DialogMessage.showToast(this, R.string.common_commit_fail);
        } else {
            // Hands submission to the page; the progress overlay is shown by the page through
            // formLoading and hidden here once a reply arrives.
            mWebView.callHandler("createMessage", "createMessage", new CallBackFunction() {
                @Override
                public void onCallBack(String data) {// 请求相应后的回调
                    TurnMessageUtil.hideTurnMessage();
                    // An empty reply only dismisses the progress overlay and keeps the screen
                    // open.
                    if (StringUtils.isEmpty(data)) {
                        return;
                    }
                    JSONObject resultJson = JSONHelper.parseObject(data);
                    String resultText = resultJson.getString("result");
                    // Only "success" closes the screen with RESULT_OK and only "error" shows a
                    // toast; any other result text leaves the form open with no message.
                    if (resultText.equals("success")) {// 提交电子通知成功
                        TurnMessageUtil.hideTurnMessage();
                        AddNewElectronMsgActivity.this.setResult(RESULT_OK);
                        finish();
                    }
                    else if (resultText.equals("error")) {// 提交电子通知失败，给出提示
                        TurnMessageUtil.hideTurnMessage();
                        DialogMessage.showToast(AddNewElectronMsgActivity.this,
                                AddNewElectronMsgActivity.this.getString(R.string.common_commit_fail));
                    }
                }

            });
        }
    }

    @Override
    public void onPageFailed(WebView wv) {
        // Page callbacks only post a message, and MyHandler then performs the overlay changes.
        handler.sendEmptyMessage(Constants.JS_PAGE_ERROR);
    }

    @Override
    public void onPageFinished(WebView wv, String url) {
        handler.sendEmptyMessage(Constants.JS_PAGE_FINISH);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onTokenFailed() {
        new ReloginBiz().reloginAfterTokenFailed();
    }


    private void initView() {
        mTitle = (TextView)findViewById(R.id.tv_title);
        llBack = (LinearLayout)findViewById(R.id.ll_back);
        tvRight = (TextView)findViewById(R.id.tv_right);
        mWebView = (BridgeWebView)findViewById(R.id.web_view);
        llMessage = (LinearLayout)findViewById(R.id.layout_message);
        llBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);
    }

    private void initData() {
        mTitle.setText(getName());
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.electron_message_commit);
        // 初始化提交电子通知按钮，无内容时为disable状态
        tvRight.setEnabled(false);
        // The load listener and bridge handlers are set before the first loadUrl, so events from
        // the first load are not missed.
        createWebView();
        if (!NetworkUtil.isNetworkAvailable(this)) {// 无网络
            showNetworkNullLayout();
        }
        else {// 网页加载
            showLoadingLayout();
            refreshWebView();
        }
    }

    /**
     * 创建电子通知的webview
     */
    private void createWebView() {
        mWebView.setJsPageLoadListener(this);
        mWebView.setDefaultHandler(new DefaultHandler());
        initWebViewfunction();
    }

    /**
     * 初始化webview功能 包括 1.标题高度 2.高亮按钮 3.选择接收人按钮 4.接收人显示按钮 5.disable按钮 6.表单提交中
     */
    private void initWebViewfunction() {
        // 注册标题高度，标题高度为电子通知页面的padding-top
        registTitleHeight();
        // 注册高亮按钮，用来操作右上角的提交电子通知按钮的可点击和不可点击状态
        mWebView.registerHandler("submitHighlight", new BridgeHandler() {

            // data 是submitHighlight 的 value
            @Override
            public void handler(String data, CallBackFunction function) {
                // Incoming data is ignored; the call only enables the submit button.
                tvRight.setEnabled(true);
            }

        });
        // 注册选择接收人按钮，用来选择电子通知的接收人
        mWebView.registerHandler("newSelectVisitor", new BridgeHandler() {

            // data 是newSelectVisitor 的 value
            @Override
            public void handler(String data, CallBackFunction function) {
                // Only the latest request's callback is kept, so an earlier pending request is
                // replaced.
                mSelectReceiverFun = function;
                selectElectronMsgReader();
            }

        });
        // 注册接收人显示按钮，用来显示电子通知的接收人
        mWebView.registerHandler("hasNewSelectVisitor", new BridgeHandler() {

            // data 是hasNewSelectVisitor 的 value
            @Override
            public void handler(String data, CallBackFunction function) {
                // Always answers "true" to the page, whatever data it sends.
                function.onCallBack("true");
            }

        });
        // 注册disable按钮，用来设置提交按钮的可点击和不可点击状态
        mWebView.registerHandler("submitDisabled", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                tvRight.setEnabled(false);
            }

        });
        // 注册表单提交中按钮
        mWebView.registerHandler("formLoading", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                TurnMessageUtil.showTurnMessage(R.string.notice_questionnaire_submitting,
                        AddNewElectronMsgActivity.this);
            }

        });
    }

    /**
     * 回调js中设置的titleheight参数
     */
    private void registTitleHeight() {
        // Half of 48dp converted to pixels: if dip2px returns 144 for 48dp, the page receives the
        // string "72.0", because a float is concatenated with "".
        final float height =
                ActivityUtil.dip2px(AddNewElectronMsgActivity.this, 48.0F) / 2.0F;
        mWebView.registerHandler("setTitleHeight", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(height + ""); // 从数值单位转成像素单位
            }

        });
    }

    /**
     * 没有网络时显示无网络连接界面，并设置重新链接按钮点击事件
     */
    private void showNetworkNullLayout() {
        // Each overlay method clears llMessage first, so only one state view is shown at a time.
        llMessage.removeAllViews();
        llMessage.addView(CustomView.addWifiOffView(this, llMessage, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry shows the loading view and calls refreshWebView, which checks the network
                // again and falls back to this layout if it is still offline.
                showLoadingLayout();
                refreshWebView();
            }
        }));
        llMessage.setVisibility(View.VISIBLE);
    }

    /**
     * 没有数据时显示数据为空时的界面
     */
    @SuppressWarnings("unused")
    private void showDataNullLayout() {
        llMessage.removeAllViews();
        llMessage.addView(CustomView.addDataNullView(this, llMessage, getString(R.string.electron_no_message)));
        llMessage.setVisibility(View.VISIBLE);
    }

    /**
     * 数据加载失败界面
     */
    private void showFailedLayout() {
        llMessage.removeAllViews();
        llMessage.addView(CustomView.addLoadDataFailView(this, llMessage, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLoadingLayout();
                refreshWebView();
            }
        }));
        llMessage.setVisibility(View.VISIBLE);
    }

    /**
     * 加载页面的时候显示加载页面
     */
    private void showLoadingLayout() {
        llMessage.removeAllViews();
        llMessage.addView(CustomView.addLoaddingView(this, llMessage));
        llMessage.setVisibility(View.VISIBLE);
    }

    /**
     * 加载成功后隐藏多状态
     */
    private void showLoadSuccess() {
        // Hiding the overlay reveals the web view underneath; the overlay views stay in llMessage
        // until the next state replaces them.
        llMessage.setVisibility(View.GONE);
    }

    /**
     * 刷新网页
     */
    private void refreshWebView() {
        if (!NetworkUtil.isNetworkAvailable(this)) {// 无网络
            showNetworkNullLayout();
        }
        else {// 加载webview
            // The page address gets the current edu token as a query parameter; a token rejected
            // by the page leads to onTokenFailed and the relogin flow.
            mWebView.loadUrl(APPConfiguration.getCreateElectronMessage() + "?token=" +
                    MTApplication.getModel().getEduToken());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is stopped and destroyed, and queued page messages are then dropped, so no
        // overlay update runs against a destroyed activity.
        releaseWebView();
        if (handler != null) {
            // 释放所有的handler并抛掉所有消息
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 释放webview
     */
    private void releaseWebView() {
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
        }
    }

    /**
     * 选择电子通知的接收人
     */
    public void selectElectronMsgReader() {
        hideInputSoft(mTitle);
        Bundle mBundle = new Bundle();
        // teacher_type is 1 when UserBaseUtil.OwnBySchool("postSendInform") holds and 0 otherwise,
        // and is passed to the picker unchanged.
        if (UserBaseUtil.OwnBySchool("postSendInform")) {
            mBundle.putInt("teacher_type", 1);
        }
        else {
            mBundle.putInt("teacher_type", 0);
        }

        mBundle.putSerializable("rec_choose_type", false);
        // The current selections are passed in so the picker opens with them; both are null before
        // the first pick.
        mBundle.putSerializable("rec_group_entity", (ArrayList<RecGroupEntity>)mRecGroupEntities);
        mBundle.putSerializable("rec_teach", (ArrayList<RecPersonEntity>)mRecTeachEntities);
        mBundle.putSerializable("rec_service_type", 3);

        // The request code must match the case in onActivityResult, or the picker result is never
        // sent to the page.
        openActivityForResult(ChooseRecActivity.class, mBundle, Constants.REQUEST_CODE_OPEN_CHOOSE_SELECTOR);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case Constants.REQUEST_CODE_OPEN_CHOOSE_SELECTOR:
            // Results are taken when the picker returns a list and either the user confirmed, or
            // nothing had been chosen yet. A cancel therefore still seeds the first selection but
            // never overwrites an existing one. A null Intent keeps everything as it is.
            if (data == null) {
                break;
            }
            if (data.getSerializableExtra("re_choose_result") != null && (resultCode != RESULT_CANCELED || mRecGroupEntities == null)) {
                mRecGroupEntities = (List<RecGroupEntity>)data.getSerializableExtra("re_choose_result");
                // The teacher list is replaced only when the picker returns one, so a missing
                // extra keeps the previous teachers.
                if (data.getSerializableExtra("rec_teach") != null) {
                    mRecTeachEntities = (List<RecPersonEntity>)data.getSerializableExtra("rec_teach");
                }
                // Only a confirmed pick answers the page; a cancel can seed the stored lists, but
                // the page is not told.
                if (resultCode != RESULT_CANCELED) {
                    // The filtered copy holds only chosen entries; userId carries them wrapped in
                    // H5FormSelector and userName carries their display text, and the JSON goes
                    // back through the stored callback.
                    List<RecGroupEntity> recGroupEntities = ChooseRecDataUtil.filterHadChoose(mRecGroupEntities);
                    H5FormSelector h5FormSelector = new H5FormSelector(recGroupEntities);
                    JSONObject child = new JSONObject();
                    child.put("userId", h5FormSelector);
                    child.put("userName", ChooseRecDataUtil.getShowReceivers(recGroupEntities, 3));
                    mSelectReceiverFun.onCallBack(child.toJSONString());
                }
            }
            break;
        }

    }

    /**
     * 过滤面向班级的
     * 
     * @param mRecGroupEntities
     * @return
     */
    private List<RecGroupEntity> filterHadChoose(List<RecGroupEntity> mRecGroupEntities) {
        // Works on a copy made by serialising to JSON and parsing back, so removals never touch
        // mRecGroupEntities.
        List<RecGroupEntity> temp =
                com.alibaba.fastjson.JSONObject.parseArray(
                        com.alibaba.fastjson.JSONObject.toJSONString(mRecGroupEntities), RecGroupEntity.class);
        Iterator<RecGroupEntity> ite = temp.iterator();
        while (ite.hasNext()) {
            RecGroupEntity entity = ite.next();
            // A top-level group stays if it is selected itself, has a kept person or has a kept
            // child group; because of short-circuiting, a selected group's persons and children
            // are not filtered.
            if (!entity.isSelect() && !filterAndCalIsChoose(entity.getPersonEntities())
                    && !filterGroupAndCalIsChoose(entity.getChildren())) {
                ite.remove();
            }
        }
        return temp;
    }

    /**
     * 过滤和计算群组接收人类型
     * 
     * @param children
     * @return
     */
    private boolean filterGroupAndCalIsChoose(List<RecGroupEntity> children) {
        boolean isHasChoose = false;
        if (children == null || children.isEmpty()) {
            isHasChoose = false;
        }
        else {
            Iterator<RecGroupEntity> ite = children.iterator();
            while (ite.hasNext()) {
                RecGroupEntity entity = ite.next();
                // Persons are filtered before child groups, and when any person survives the child
                // groups of that entry are left unfiltered.
                if (!entity.isSelect() && !filterAndCalIsChoose(entity.getPersonEntities())
                        && !filterGroupAndCalIsChoose(entity.getChildren())) {
                    ite.remove();
                }
                else {
                    isHasChoose = true;
                }
            }
        }
        return isHasChoose;
    }

    /**
     * 如果是面向班级的 过滤的时候同时计算
     * 
     * @param recPersonEntities
     */
    private boolean filterAndCalIsChoose(List<RecPersonEntity> recPersonEntities) {
        boolean isHaveChoose = false;
        if (recPersonEntities == null || recPersonEntities.isEmpty()) {
            isHaveChoose = false;
        }
        else {
            Iterator<RecPersonEntity> ite = recPersonEntities.iterator();
            while (ite.hasNext()) {
                RecPersonEntity entity = ite.next();
                // 只保留已勾选且类型不为0、1的接收人
                if (entity.isSelect() && entity.getType() != 0 &&
                        entity.getType() != 1) {
                    isHaveChoose = true;
                }
                else {
                    ite.remove();
                }
            }
        }
        return isHaveChoose;
    }

    /**
     * Runs the page-state messages posted by onPageFailed and onPageFinished on this handler's
     * looper.
     */
    public class MyHandler extends Handler {

        public void handleMessage(Message msg) {
            switch (msg.what) {
            case Constants.JS_PAGE_ERROR:// 请求失败
                // Shows a failed view whose retry button reloads through showLoadingLayout and
                // refreshWebView.
                showFailedLayout();
                break;
            case Constants.JS_PAGE_FINISH:// 请求成功
                showLoadSuccess();
                // 请求成功后重新初始化webview功能
                initWebViewfunction();
                break;
            }
        }
    }
}
