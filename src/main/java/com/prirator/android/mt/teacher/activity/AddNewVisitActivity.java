/*
 * Hosts the web form for adding a new visit inside a BridgeWebView and gives that form native
 * pickers, a submit button and draft saving. The page is loaded with the session token appended.
 * Page-load callbacks post to MyHandler, which hides the loading layout and only then registers
 * the JavaScript handlers. Each picker handler stores the page's callback in a field and opens a
 * native chooser; the choice comes back later through that stored callback. Submitting asks the
 * page to run createInvited and turns its JSON reply into handler messages that either finish with
 * RESULT_OK or show a toast.
 */
package com.prirator.android.mt.teacher.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseFragmentActivity;
import com.prirator.android.mt.teacher.adapter.interfaces.OnSelectDateListener;
import com.prirator.android.mt.teacher.biz.ReloginBiz;
import com.prirator.android.mt.teacher.chooseRec.ChooseRecDataUtil;
import com.prirator.android.mt.teacher.chooseRec.bean.H5FormSelector;
import com.prirator.android.mt.teacher.chooseRec.bean.RecGroupEntity;
import com.prirator.android.mt.teacher.chooseRec.bean.RecPersonEntity;
import com.prirator.android.mt.teacher.chooseRec.ui.ChooseRecActivity;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.fragment.CalendarDialogFragment;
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
import com.prirator.android.mt.teacher.util.TimeHelper;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;
import com.prirator.android.mt.teacher.util.UserBaseUtil;
import com.prirator.android.mt.teacher.view.CustomView;
import com.prirator.android.mt.teacher.view.pickerview.RangeTimePickView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 新增来访
 */

public class AddNewVisitActivity extends AbstractBaseFragmentActivity implements View.OnClickListener,
        OnSelectDateListener, JsPageLoadListener, RangeTimePickView.TimePickListener {
    private LinearLayout mBackLl;
    private TextView mTitleTv;
    private TextView mRightTv;
    private LinearLayout mLayoutContainer;
    private BridgeWebView mWebView;
    /**
     * Stored by the newSelectVisitor, selectDate and selectTimeRange bridge handlers and answered
     * once the matching native picker reports a choice; each request overwrites the earlier
     * callback.
     */
    private CallBackFunction mSelectDateFun, mSelectVisitFun, mSelectTimeRangeFun;

    private CalendarDialogFragment mCalDialogFragment;
    private RangeTimePickView mRangeTimePickView;//时间段选取控件

    private ArrayList<Clazz> clazzs = new ArrayList<Clazz>();
    /**
     * The current recipient selection is passed into the chooser and replaced by its result, so
     * reopening the chooser starts from the previous choice.
     */
    private List<RecGroupEntity> mRecGroupEntities = new ArrayList<RecGroupEntity>();
    private List<RecPersonEntity> mRecTeachEntities = new ArrayList<RecPersonEntity>();

    /**
     * Created in initData before the page starts loading, because page callbacks and bridge
     * handlers post to it.
     */
    private MyHandler myHandler;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_new_visit);
        initView();
        initData();
        initListener();

    }

    private void initView() {
        mBackLl = (LinearLayout) findViewById(R.id.ll_back);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mRightTv = (TextView) findViewById(R.id.tv_right);
        mLayoutContainer = (LinearLayout) findViewById(R.id.layout_message);
    }

    /**
     * Registers this activity as the page-load listener, so onPageFinished and onPageFailed reach
     * MyHandler.
     */
    private void createWebView() {
        mWebView = (BridgeWebView) findViewById(R.id.web_view);
        mWebView.setJsPageLoadListener(this);
        mWebView.setDefaultHandler(new DefaultHandler());
    }

    /**
     * Called from MyHandler on each JS_PAGE_FINISH, so the handlers exist only after the page has
     * loaded, and a reload registers them again under the same names.
     */
    private void initJsBridge() {
        mWebView.registerHandler("newSelectVisitor", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The callback is kept so that onActivityResult can answer the page after the
                // chooser returns.
                mSelectVisitFun = function;
                selectVisitor();
            }
        });
        mWebView.registerHandler("selectDate", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                mSelectDateFun = function;
                selectDate();
            }
        });
        mWebView.registerHandler("hasNewSelectVisitor", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Answers the page's query with the string "true" at once and opens nothing.
                function.onCallBack("true");
            }
        });

        mWebView.registerHandler("selectTimeRange", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                mSelectTimeRangeFun = function;
                selectTimeRange();
            }
        });


        mWebView.registerHandler("submitHighlight", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                //提交按钮可用
                mRightTv.setEnabled(true);
            }
        });

        mWebView.registerHandler("submitDisabled", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                //提交按钮不可用
                mRightTv.setEnabled(false);
            }
        });

        // Only posts a message, and MyHandler shows the progress prompt; it stays up until
        // submit's reply or a failure message hides it.
        mWebView.registerHandler("formLoading", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                //显示提交中提示
                myHandler.sendEmptyMessage(Constants.WHAT_ADD_VISIT_ING);

            }
        });

        mWebView.registerHandler("showError", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The payload must be a JSON object with a non-empty "error" string, or else
                // nothing is shown. For example, {"error":"Time is required"} reaches MyHandler as
                // WHAT_ADD_VISIT_OTHER_STATUS and is shown as a toast with that text.
                if (!TextUtils.isEmpty(data)) {
                    JSONObject jsonObject = JSONHelper.parseObject(data);
                    String resultText = jsonObject.getString("error");
                    if (!TextUtils.isEmpty(resultText)) {
                        Message msg = myHandler.obtainMessage();
                        msg.what = Constants.WHAT_ADD_VISIT_OTHER_STATUS; //失败
                        msg.obj = resultText;
                        myHandler.sendMessage(msg);
                    }
                }
            }
        });
        // These two handlers are registered together with the others, so they too exist only after
        // the page has finished loading.
        registTitleHeight();
        registSetRangeWidget();

    }

    /**
     * Submit starts disabled and is enabled only when the page calls submitHighlight.
     */
    private void initData() {
        myHandler = new MyHandler(this);
        createWebView();
        mTitleTv.setText(getName());
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setText(R.string.task_commit);
        //提交按钮不可用
        mRightTv.setEnabled(false);
        loadData();
    }

    /**
     * Also used as the retry action of the offline and load-failure layouts, so a retry checks the
     * network again before reloading.
     */
    private void loadData() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            showLoadAnimator();
            refresh();
        } else {
            showNetNullLayout();
        }
    }

    private void refresh() {
        // The page address comes from configuration, with the current edu token appended as the
        // token query parameter.
        mWebView.loadUrl(APPConfiguration.getInvitedNew() + "?token=" + MTApplication.getModel().getEduToken());
    }

    private void initListener() {
        mBackLl.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseWebView();
        // Dropping pending messages means that no page or submit result is handled after the
        // activity and its web view are gone.
        if (myHandler != null)
            myHandler.removeCallbacksAndMessages(null);
    }

    private void releaseWebView() {
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Runs on every back press, including one that only closes the time picker, so the page is
        // asked to save its draft each time.
        cancelSubmit();
        if (mRangeTimePickView != null && mRangeTimePickView.isDialogShowing()) {
            mRangeTimePickView.dismissPickDialog();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public String getName() {
        return getString(R.string.add_new_visit);
    }

    /**
     * The back area and the submit text are the only views given this listener in initListener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // The isFastClick check keeps rapid repeated taps from calling submit again.
                if (!ActivityUtil.isFastClick()) {
                    submit();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Static, and it holds the activity only weakly, so queued messages do not keep a finished
     * activity alive; messages that arrive after the activity has been collected are dropped.
     */
    public static class MyHandler extends Handler {
        private WeakReference<AddNewVisitActivity> mActRef;

        public MyHandler(AddNewVisitActivity activity) {
            this.mActRef = new WeakReference<AddNewVisitActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            AddNewVisitActivity activity = mActRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case Constants.WHAT_ADD_VISIT_ING:
                        TurnMessageUtil.showTurnMessage(R.string.notice_questionnaire_submitting, activity);
                        break;
                    case Constants.WHAT_ADD_VISIT_SUCCESS:
                        //提交成功
                        TurnMessageUtil.hideTurnMessage();
                        activity.setResult(RESULT_OK);
                        activity.finish();
                        break;
                    case Constants.WHAT_ADD_VISIT_ERROR:
                    // Both failure codes carry their toast text in msg.obj as a String, set by
                    // submit or by the showError handler.
                    case Constants.WHAT_ADD_VISIT_OTHER_STATUS:
                        //提交失败
                        TurnMessageUtil.hideTurnMessage();
                        String text = (String) msg.obj;
                        DialogMessage.showToast(activity, text);
                        break;
                    case Constants.JS_PAGE_ERROR:
                        //页面加载失败
                        activity.showLoadDataFail();
                        break;
                    case Constants.JS_PAGE_FINISH:
                        //页面加载成功
                        activity.showLoadFinish();
                        activity.initJsBridge();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Asks the page to run saveInvitedDraft; the page's reply is ignored.
     */
    private void cancelSubmit() {
        mWebView.callHandler("saveInvitedDraft", "saveInvitedDraft", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {

            }
        });
    }

    private void registTitleHeight() {
        // The page gets half the pixel height of a 48dp title bar. At a display density of 2.0,
        // 48dp is 96px, so the page receives "48.0".
        final float height = ActivityUtil.dip2px(this, 48.0F) / 2.0F;
        mWebView.registerHandler("setTitleHeight", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(height + "");
            }
        });
    }

    private void registSetRangeWidget() {
        // Answers the page's query with "true", which the page receives together with the other
        // handlers once loading has finished.
        mWebView.registerHandler("hasTimeRangeWidget", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack("true");
            }
        });
    }

    /**
     * The soft keyboard is hidden first. Offline, only a commit-failure toast is shown and the
     * page is not called. Online, the page's reply decides the outcome: "success" finishes the
     * activity with RESULT_OK, "error" shows the generic failure text, and any other non-empty
     * result is shown as the toast text itself.
     */
    private void submit() {
        hideInputSoft(mTitleTv);
        if (NetworkUtil.isNetworkAvailable(this)) {
            mWebView.callHandler("createInvited", "createInvited", new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    // Hidden before parsing, so the prompt goes away on every reply, including an
                    // empty one, which then does nothing else.
                    TurnMessageUtil.hideTurnMessage();
                    if (!StringUtils.isEmpty(data)) {
                        JSONObject jsonObject = JSONHelper.parseObject(data);
                        String resultText = jsonObject.getString("result");
                        if (!TextUtils.isEmpty(resultText)) {
                            if (resultText.equals("success")) {
                                myHandler.sendEmptyMessage(Constants.WHAT_ADD_VISIT_SUCCESS);

                            } else if (resultText.equals("error")) {
                                Message msg = myHandler.obtainMessage();
                                msg.what = Constants.WHAT_ADD_VISIT_ERROR; //失败
                                msg.obj = getString(R.string.common_commit_fail);
                                myHandler.sendMessage(msg);
                            } else {
                                Message msg = myHandler.obtainMessage();
                                msg.what = Constants.WHAT_ADD_VISIT_OTHER_STATUS; //失败
                                msg.obj = resultText;
                                myHandler.sendMessage(msg);
                            }

                        }
                    }

                }
            });
        } else {
        	DialogMessage.showToast(this, R.string.common_commit_fail);
        }
    }


    /**
     * Fills the shared message container with a loading view; showLoadFinish hides the container
     * when the page is ready.
     */
    private void showLoadAnimator() {
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addLoaddingView(this, mLayoutContainer));
    }

    private void showNoDataLayout() {
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addDataNullView(this, mLayoutContainer, getString(R.string.sub_msg_null)));
    }

    /**
     * Unlike showLoadAnimator, this does not change the container's visibility; its retry button
     * calls loadData.
     */
    private void showNetNullLayout() {
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addWifiOffView(this, mLayoutContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        }));
    }

    /**
     * Reached through JS_PAGE_ERROR, and its retry button reloads the page through loadData.
     */
    private void showLoadDataFail() {
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addLoadDataFailView(this, mLayoutContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        }));
    }

    private void showLoadFinish() {
        mLayoutContainer.setVisibility(View.GONE);
    }


    /**
     * The listener callbacks post messages rather than touching views, so all view changes happen
     * inside MyHandler.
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
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    /**
     * An expired token is handed to ReloginBiz, and the form itself is left as it is.
     */
    @Override
    public void onTokenFailed() {
        ReloginBiz reloginBiz = new ReloginBiz();
        reloginBiz.reloginAfterTokenFailed();
    }


    /**
     * teacher_type is 1 when the school owns "getVisitingManagement" and 0 otherwise. The current
     * selections are passed so the chooser can show them again, and its result arrives in
     * onActivityResult under REQUEST_CODE_OPEN_CHOOSE_SELECTOR.
     */
    public void selectVisitor() {
        hideInputSoft(mTitleTv);
        Bundle bundle = new Bundle();
        if (UserBaseUtil.OwnBySchool("getVisitingManagement")) {
            bundle.putInt("teacher_type", 1);
        } else {
            bundle.putInt("teacher_type", 0);
        }
        bundle.putSerializable("rec_choose_type", false);
        // The casts need both lists to be ArrayList: the starting values are, and later values
        // come from the chooser's serializable extras.
        bundle.putSerializable("rec_group_entity", (ArrayList<RecGroupEntity>) mRecGroupEntities);
        bundle.putSerializable("rec_teach", (ArrayList<RecPersonEntity>) mRecTeachEntities);
        // Service type 4 is also passed to getShowReceivers in onActivityResult, so the chooser
        // and the display text use the same type.
        bundle.putSerializable("rec_service_type", 4);

        openActivityForResult(ChooseRecActivity.class, bundle, Constants.REQUEST_CODE_OPEN_CHOOSE_SELECTOR);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    /**
     * Opens the calendar dialog with calendar_type 2; the chosen date comes back through
     * onDateSelected.
     */
    private void selectDate() {
        hideInputSoft(mTitleTv);
        Bundle bundle = new Bundle();
        bundle.putInt("calendar_type", 2);
        mCalDialogFragment = CalendarDialogFragment.getInstance();
        mCalDialogFragment.setArguments(bundle);
        mCalDialogFragment.show(getSupportFragmentManager(), CalendarDialogFragment.TAG);
    }

    /**
     * A single picker is created once and then reused; the listener is set again on each open, and
     * setCycle(false) is applied after the dialog is shown.
     */
    private void selectTimeRange() {
        hideInputSoft(mTitleTv);
        if (mRangeTimePickView == null)
            mRangeTimePickView = new RangeTimePickView(this);
        mRangeTimePickView.setmListener(this);
        mRangeTimePickView.showPickDialog();
        mRangeTimePickView.setCycle(false);
    }

    /**
     * Pads each part to two digits before joining them with a colon, so 9 and 5 become "09:05" and
     * 14 and 30 become "14:30". Nothing is sent if the page never asked for a time range.
     */
    @Override
    public void getTimeString(int toHour, int toMin) {
        if (mSelectTimeRangeFun != null) {
            String toHourString;
            if (toHour < 10)
                toHourString = "0" + toHour;
            else
                toHourString = "" + toHour;
            String toMinString;
            if (toMin < 10)
                toMinString = "0" + toMin;
            else
                toMinString = "" + toMin;
            mSelectTimeRangeFun.onCallBack(toHourString + ":" + toMinString);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constants.REQUEST_CODE_OPEN_CHOOSE_SELECTOR:
                // Only code 292 is handled; a chooser that returns no Intent leaves the earlier
                // choice as it is, and resultCode is not checked. Each
                // list is replaced only when its extra is present, so an absent extra keeps the
                // earlier choice.
                if (data == null) {
                    break;
                }
                if (data.getSerializableExtra("re_choose_result") != null) {
                    mRecGroupEntities = (List<RecGroupEntity>) data.getSerializableExtra("re_choose_result");
                }
                if (data.getSerializableExtra("rec_teach") != null) {
                    mRecTeachEntities = (List<RecPersonEntity>) data.getSerializableExtra("rec_teach");
                }
                // The page receives a JSON object with two fields: userId holds the filtered
                // groups wrapped in H5FormSelector, and userName holds the display text built from
                // the whole selection.
                List<RecGroupEntity> recGroupEntities = ChooseRecDataUtil.filterHadChoose(mRecGroupEntities);
                H5FormSelector h5FormSelector = new H5FormSelector(recGroupEntities);
                com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
                jsonObject.put("userId", h5FormSelector);
                jsonObject.put("userName", ChooseRecDataUtil.getShowReceivers(mRecGroupEntities, 4));
                // mSelectVisitFun is set by the newSelectVisitor handler, which is the only code
                // in this class that opens the chooser.
                mSelectVisitFun.onCallBack(jsonObject.toJSONString());
                break;
        }
    }


    /**
     * The page receives the same date twice, once in the display format and once in the value
     * format. Nothing is sent if the page never asked for a date.
     */
    @Override
    public void onDateSelected(Date date) {
        String dateShow = TimeHelper.formatDate(date, TimeHelper.FORMAT_Y_M_D_ZN);
        String dateValue = TimeHelper.formatDate(date, TimeHelper.FORMAT_Y_M_D);
        JSONObject obj = new JSONObject();
        obj.put("dateShow", dateShow);
        obj.put("dateValue", dateValue);
        if (mSelectDateFun != null) {
            mSelectDateFun.onCallBack(obj.toJSONString());
        }

    }
}
