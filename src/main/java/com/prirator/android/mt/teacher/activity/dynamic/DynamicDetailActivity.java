/*
 * Shows one dynamic item as a page in a JS-bridge WebView and lets the user share it to WeChat.
 * createInit binds the views, reads the Intent extras and calls loadData, which either shows a
 * loading placeholder and loads the URL built from id, or shows an offline placeholder whose click
 * retries. Page callbacks and bridge handlers post messages to MyHandler, which swaps the
 * placeholder in mLayoutContainer and registers the bridge handlers only after a page has
 * finished. The share callbacks build a webpage share from the title, an icon chosen by type, and
 * a summary parsed from the JSON content extra.
 */
package com.prirator.android.mt.teacher.activity.dynamic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.DownloadImgActivity;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.biz.ReloginBiz;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.jsbridge.BridgeHandler;
import com.prirator.android.mt.teacher.jsbridge.BridgeWebView;
import com.prirator.android.mt.teacher.jsbridge.CallBackFunction;
import com.prirator.android.mt.teacher.jsbridge.DefaultHandler;
import com.prirator.android.mt.teacher.jsbridge.JsPageLoadListener;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.model.dynamic.DynamicEditorBean;
import com.prirator.android.mt.teacher.model.dynamic.DynamicMasterHomeWork;
import com.prirator.android.mt.teacher.model.dynamic.DynamicMasterNotice;
import com.prirator.android.mt.teacher.model.dynamic.DynamicMoralBean;
import com.prirator.android.mt.teacher.model.dynamic.DynamicTeacherHomeWork;
import com.prirator.android.mt.teacher.model.dynamic.DynamicTeacherNotice;
import com.prirator.android.mt.teacher.model.dynamic.DynamicType;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.AlertUtil;
import com.prirator.android.mt.teacher.util.GeneralUtils;
import com.prirator.android.mt.teacher.util.JSONHelper;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;
import com.prirator.android.mt.teacher.view.CustomView;
import com.prirator.android.mt.teacher.view.dialog.SFProgressDialog;
import com.prirator.android.mt.teacher.view.dialog.SFShareDialog;
import com.prirator.android.mt.teacher.view.wechatshare.WechatShareManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * @描述：动态详情
 */

public class DynamicDetailActivity extends AbstractBaseActivity implements
        OnClickListener, JsPageLoadListener, SFShareDialog.SFShareDialogItemSelected {

    /**
     * Assigned in createWebView; stays null until then, which is why releaseWebView checks it.
     */
    private BridgeWebView mWebView;
    /**
     * Set from the extra "dynamic_detail_type", with 0 as the default; it picks both the share
     * icon and the share summary text.
     */
    private int mDynamicType;
    /**
     * Starts as "" but is replaced by the "dynamic_detail_id" extra, so it is null when the
     * launching Intent omits that extra; getUrl builds the page URL from it.
     */
    public String id = "";
    private String mTitle = "";
    /**
     * Raw JSON from the "dynamic_detail_content" extra; getContentContentByType parses it into a
     * different bean for each type.
     */
    private String mContent = "";

    private TextView mTitleTv;
    private TextView mRightTv;
    /**
     * Holds at most one placeholder view at a time, because every show* method calls
     * removeAllViews before adding its own view.
     */
    private LinearLayout mLayoutContainer;
    private LinearLayout mBackLl;

    private SFShareDialog mShareDialog;
    private SFProgressDialog mProgressDialog;
    /**
     * Created in initData before createWebView and loadData, so page callbacks always find a
     * handler to post to.
     */
    private MyHandler myHandler;

    /**
     * The order matters: initData uses the views that initView binds, and initListener attaches
     * click listeners to the same views.
     */
    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dynamic_detail);
        initView();
        initData();
        initListener();
    }

    /**
     * Hides a progress dialog left showing by the share callbacks when the user comes back to this
     * activity.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        dismissProgress();
    }

    private void initView() {
        mBackLl = (LinearLayout) findViewById(R.id.ll_back);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mRightTv = (TextView) findViewById(R.id.tv_right);
        mLayoutContainer = (LinearLayout) findViewById(R.id.layout_message);

    }

    /**
     * Rechecks the network on every call, including retries from placeholders and the reload
     * triggered by message 116.
     */
    private void loadData() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            showLoadAnimator();
            refresh();
        } else {
            showNetNullLayout();
        }
    }

    /**
     * Makes this activity the page listener, so onPageFinished and onPageFailed drive the
     * placeholder state.
     */
    private void createWebView() {
        mWebView = (BridgeWebView) this.findViewById(R.id.web_view);
        mWebView.setJsPageLoadListener(this);
        mWebView.setDefaultHandler(new DefaultHandler());
    }

    /**
     * JS交互
     */
    private void initJsBridge() {
        // JS给本地的交互
        mWebView.registerHandler("formLoading", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The bridge data and callback are ignored; only message 115 is posted, and it
                // goes through the message queue rather than running inline.
                DynamicDetailActivity.this.myHandler.sendEmptyMessage(115);

            }

        });

        mWebView.registerHandler("postInvitedSuccess", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                DynamicDetailActivity.this.myHandler.sendEmptyMessage(116);

            }
        });

        mWebView.registerHandler("postInvitedError", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                DynamicDetailActivity.this.myHandler.sendEmptyMessage(117);

            }
        });

        registTitleHeight();

        mWebView.registerHandler("openVisitorPhoto", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Expects JSON with a "fileId" field and opens the image viewer on a one-element
                // list, so that id is both the first and the only image; empty data or an empty id
                // does nothing.
                if (StringUtils.isNotEmpty(data)) {
                    JSONObject object = JSONHelper.parseObject(data);
                    String fileId = object.getString("fileId");

                    if (StringUtils.isNotEmpty(fileId)) {

                        List<String> list = new ArrayList<String>();
                        list.add(fileId);

                        Bundle bd = new Bundle();
                        bd.putString("firstFileId", fileId);
                        bd.putStringArrayList("fileIds",
                                (ArrayList<String>) list);
                        bd.putInt("show_img_type", 1);
                        DynamicDetailActivity.this.openActivity(DownloadImgActivity.class, bd);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            }
        });

    }

    private void registTitleHeight() {
        // Half the pixel height of a 48dp bar: if dip2px returns 96, height is 48.0.
        final float height = ActivityUtil.dip2px(this, 48.0F) / 2.0F;
        mWebView.registerHandler("setTitleHeight", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Float concatenation sends text such as "48.0" back to the page through the
                // bridge callback.
                function.onCallBack(height + "");

            }

        });

        mWebView.registerHandler("openPhoto", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {

                // Expects "currentIndex" as a numeric string and "imgIds" as a JSON array of file
                // ids; for example, index "1" with ["a","b"] opens the viewer on "b" with both ids
                // listed. A missing field or an empty list returns without doing anything.
                if (StringUtils.isNotEmpty(data)) {
                    JSONObject object = JSONHelper.parseObject(data);
                    String currentIndex = object.getString("currentIndex");
                    String imgIds = object.getString("imgIds");
                    if (GeneralUtils.isNullOrEmpty(currentIndex)
                            || GeneralUtils.isNullOrEmpty(imgIds)) {
                        return;
                    }
                    List<String> fileIds = JSONHelper.parseArray(imgIds, String.class);
                    if (!GeneralUtils.isNotNullOrZeroSize(fileIds)) {
                        return;
                    }
                    Bundle bd = null;
                    bd = new Bundle();
                    // currentIndex must parse as an int that lies within fileIds.
                    int current_index = Integer.parseInt(currentIndex);
                    bd.putString("firstFileId", fileIds.get(current_index));
                    bd.putStringArrayList("fileIds",
                            (ArrayList<String>) fileIds);

                    bd.putInt("show_img_type", 1);
                    DynamicDetailActivity.this.openActivity(DownloadImgActivity.class, bd);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }

            }

        });

    }

    /**
     * Replacing the layout params with wrap_content, vertical centering, no margins and zero
     * weight lets the share icon background keep its own size; when the flag is false the button
     * is removed from the layout.
     */
    private void refreshRightBtn(boolean showShareEntrance) {
        if (showShareEntrance) {
            mRightTv.setBackgroundResource(R.drawable.common_nav_bt_share_selector);
            LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mParam.gravity = Gravity.CENTER_VERTICAL;
            mParam.setMargins(0, 0, 0, 0);
            mParam.weight = 0;
            mRightTv.setLayoutParams(mParam);
            mRightTv.setVisibility(View.VISIBLE);
        } else {
            mRightTv.setVisibility(View.GONE);
        }
    }

    /**
     * All values come from the launching Intent; the share flag defaults to false, which hides the
     * share button. loadData runs last because it needs id.
     */
    private void initData() {
        myHandler = new MyHandler(this);
        createWebView();
        mTitleTv.setText(getName());
        id = getIntent().getStringExtra("dynamic_detail_id");
        mDynamicType = getIntent().getExtras().getInt("dynamic_detail_type", 0);
        mTitle = getIntent().getStringExtra("dynamic_detail_title");
        mContent = getIntent().getStringExtra("dynamic_detail_content");
        boolean mShowShareEntrance = getIntent().getBooleanExtra("dynamic_show_share_entrance",
                false);
        refreshRightBtn(mShowShareEntrance);
        loadData();

    }

    /**
     * The URL depends only on id; the share callbacks reuse it as the shared web link.
     */
    private String getUrl(boolean isNeedToken) {
        return APPConfiguration.getDynamicDetail(id);
    }

    private void refresh() {
        mWebView.loadUrl(getUrl(true));
    }

    private void initListener() {
        mBackLl.setOnClickListener(this);
        mRightTv.setOnClickListener(this);

    }

    /**
     * The WebView is destroyed before pending messages are removed, so no queued page-finish
     * message later touches it or the placeholder views.
     */
    @Override
    protected void onDestroy() {
        releaseWebView();

        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }

    private void releaseWebView() {
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    /**
     * The caller always receives RESULT_OK, both from the system back key and from the on-screen
     * back button in onClick.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public String getName() {
        return getString(R.string.dynamic_detail);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // The progress dialog only spans the synchronous WeChat-installed check and is
                // dismissed immediately afterwards.
                showProgress();
                boolean isMobileQQInstall = ActivityUtil.isWeixinAvilible(this);
                dismissProgress();
                if (!isMobileQQInstall) {
                    // Both alert callbacks do nothing, so the dialog only informs the user.
                    AlertUtil.alertOk(this, getString(R.string.wechat_not_install),
                            new AlertUtil.AlertCallback() {
                                @Override
                                public void onOKClicked() {
                                }

                                @Override
                                public void onCancelClicked() {

                                }
                            });
                } else {
                    // The dialog is created once and reused; the selection listener is set again
                    // on each show, which routes the share choice to onSharedByCircle or
                    // onSharedBySession.
                    if (mShareDialog == null) {
                        mShareDialog = new SFShareDialog(this);
                    }
                    mShareDialog.show();
                    mShareDialog.setOnItemSelectedListener(this);
                }
                break;

        }
    }

    /**
     * The loading, no-data, offline and failure views all share this container and replace one
     * another.
     */
    private void showLoadAnimator() {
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

    /**
     * The retry click calls loadData, which checks the network again and picks either the loading
     * or the offline view.
     */
    private void showNetNullLayout() {
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addWifiOffView(this, mLayoutContainer,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                }));
    }

    private void showLoadDataFail() {
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addLoadDataFailView(this, mLayoutContainer,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                }));
    }

    /**
     * Clears the container before hiding it, so the next show* call starts from an empty
     * container.
     */
    private void showLoadFinish() {
        mLayoutContainer.removeAllViews();
        mLayoutContainer.setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    /**
     * Posts a message instead of acting directly, so placeholder changes and handler registration
     * run on MyHandler's looper in queue order.
     */
    @Override
    public void onPageFinished(WebView wv, String url) {
        myHandler.sendEmptyMessage(Constants.JS_PAGE_FINISH);
    }

    @Override
    public void onPageFailed(WebView wv) {
        myHandler.sendEmptyMessage(Constants.JS_PAGE_ERROR);
    }

    /**
     * Static, holding only a WeakReference, so queued messages do not keep a finished activity
     * reachable; messages are dropped once the activity has been collected.
     */
    public static class MyHandler extends Handler {
        private WeakReference<DynamicDetailActivity> mActRef;

        public MyHandler(DynamicDetailActivity act) {
            mActRef = new WeakReference<DynamicDetailActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DynamicDetailActivity dynamicDetailActivity = mActRef.get();
            if (dynamicDetailActivity == null) {
                return;
            }
            switch (msg.what) {
                // Hides the TurnMessageUtil message and reloads the page, which leads to another
                // JS_PAGE_FINISH and another round of bridge registration.
                case 116:
                    TurnMessageUtil.hideTurnMessage();
                    dynamicDetailActivity.loadData();
                    break;
                case 117:
                    TurnMessageUtil.hideTurnMessage();
                    break;
                case Constants.JS_PAGE_ERROR://加载失败
                    dynamicDetailActivity.showLoadDataFail();
                    break;

                case Constants.JS_PAGE_FINISH:// 加载完成，初始化JSbridge
                    dynamicDetailActivity.showLoadFinish();
                    dynamicDetailActivity.initJsBridge();

                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Token failures are passed to ReloginBiz; this activity keeps no login state of its own.
     */
    @Override
    public void onTokenFailed() {
        new ReloginBiz().reloginAfterTokenFailed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Uses scene 1 for shareByWebchat, while onSharedBySession uses 0; the progress shown here
     * stays up until onRestart hides it.
     */
    @Override
    public void onSharedByCircle() {
        showProgress();
        String webUrl = getUrl(false);
        int resId = getResIdByType(mDynamicType);
        String content = getContentContentByType(mDynamicType);

        WechatShareManager.ShareContentWebpage shareBean = (WechatShareManager.ShareContentWebpage) WechatShareManager
                .getInstance(this).getShareContentWebpag(mTitle, content, webUrl, resId);

        // 分享到朋友圈
        WechatShareManager.getInstance(this).shareByWebchat(shareBean, 1);

    }

    @Override
    public void onSharedBySession() {
        showProgress();
        String webUrl = getUrl(false);
        int resId = getResIdByType(mDynamicType);
        String content = getContentContentByType(mDynamicType);

        WechatShareManager.ShareContentWebpage shareBean = (WechatShareManager.ShareContentWebpage) WechatShareManager
                .getInstance(this).getShareContentWebpag(mTitle, content, webUrl, resId);

        // 分享到会话
        WechatShareManager.getInstance(this).shareByWebchat(shareBean, 0);
    }

    /**
     * NOTICE, HOMEWORK and unknown types fall through to the home-school icon, the same icon as
     * the initial value.
     */
    private int getResIdByType(int type) {
        int resId = R.drawable.dynamic_share_icon_pic_home_school;
        switch (type) {
            case DynamicType.MORALITY:
                resId = R.drawable.dynamic_share_icon_pic_moral_education;
                break;
            case DynamicType.EDITOR:
                resId = R.drawable.dynamic_share_icon_pic_prepare_lessons;
                break;
            case DynamicType.ATTENDANCE:
                resId = R.drawable.dynamic_share_icon_pic_security;
                break;

            default:
                resId = R.drawable.dynamic_share_icon_pic_home_school;
                break;
        }

        return resId;
    }

    /**
     * Returns "" for ATTENDANCE and unknown types, and when parsing returns null. For NOTICE and
     * HOMEWORK, mContent must be non-null because contains is called on it directly.
     */
    private String getContentContentByType(int type) {
        String content = "";
        switch (type) {
            case DynamicType.MORALITY:
                DynamicMoralBean bean = JSONHelper.parseObject(mContent, DynamicMoralBean.class);
                if (bean != null) {
                    content = bean.getContent();
                }
                break;
            case DynamicType.EDITOR:
                DynamicEditorBean editorBean = JSONHelper.parseObject(mContent,
                        DynamicEditorBean.class);
                if (editorBean != null) {
                    int createTeachDesign = editorBean.getCreateTeachDesign();
                    int createClassWork = editorBean.getCreateClassWork();
                    int useClassWork = editorBean.getUseClassWork();
                    int uploadCourseware = editorBean.getUploadCourseware();
                    int useCourseware = editorBean.getUseCourseware();
                    int rank = editorBean.getRank();
                    // A positive rank selects the teacher template followed by a rank sentence:
                    // counts 3,2,5,1,4 with rank 7 format both strings, the second with "7". A
                    // rank of 0 or below selects the master template with the same five counts.
                    if (rank > 0) {
                        String currentMonthInfo = this.getString(R.string.current_month_editor_data_teacher, createTeachDesign, createClassWork, useClassWork, uploadCourseware, useCourseware);
                        content = currentMonthInfo + getString(R.string.editor_data_rank, rank + "");
                    } else {
                        content = this.getString(R.string.current_month_editor_data_master, createTeachDesign, createClassWork, useClassWork, uploadCourseware, useCourseware);

                    }
                }
                break;

            case DynamicType.NOTICE:
                // The bean class is chosen by whether the raw JSON text contains the substring
                // "perNoticeCnt", not by a parsed field.
                if (mContent.contains("perNoticeCnt")) {
                    DynamicMasterNotice masterNotice = JSONHelper.parseObject(mContent, DynamicMasterNotice.class);
                    if (masterNotice != null) {
                        content = this.getString(R.string.master_send_notice, masterNotice.getPerNoticeCnt());
                    }
                } else {
                    DynamicTeacherNotice teacherNotice = JSONHelper.parseObject(mContent,
                            DynamicTeacherNotice.class);
                    if (teacherNotice != null) {
                        // "%" is appended after formatting, so the template itself carries no
                        // percent sign.
                        content = this.getString(R.string.teacher_send_notice, teacherNotice.getTotalSendCnt(), teacherNotice.getAverViewRate()) + "%";
                    }
                }

                break;
            case DynamicType.HOMEWORK:
                // Uses the same substring test as NOTICE, here keyed on "perHomeworkCnt", to
                // choose between the master and teacher beans.
                if (mContent.contains("perHomeworkCnt")) {

                    DynamicMasterHomeWork masterHomeWork = JSONHelper.parseObject(mContent, DynamicMasterHomeWork.class);
                    if (masterHomeWork != null) {
                        content = this.getString(R.string.master_send_homework, masterHomeWork.getPerHomeworkCnt());
                    }
                } else {
                    DynamicTeacherHomeWork teacherHomeWork = JSONHelper.parseObject(mContent,
                            DynamicTeacherHomeWork.class);
                    if (teacherHomeWork != null) {
                        content = this.getString(R.string.teacher_send_homework, teacherHomeWork.getTotalHomeworkCnt(), teacherHomeWork.getAverHomeworkRate()) + "%";
                    }
                }

                break;

            case DynamicType.ATTENDANCE:
                break;
            default:
                break;
        }
        return content;
    }

    /**
     * The dialog is created lazily and shown only when it is not already showing; the back key can
     * cancel it, but a touch outside cannot.
     */
    private void showProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = new SFProgressDialog(this, "");
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(true);
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so onRestart and
     * onClick can call it at any time.
     */
    private void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

}
