/*
 * Hosts a web page form for creating a leave request and connects it to native screens through a
 * JavaScript bridge. The page calls registered handlers to ask for a leaver from the contact
 * chooser, to pick start and end times, to enable or disable the submit button and to report
 * errors; each reply goes back through the CallBackFunction the page supplied. Page-load events
 * are posted through MyHandler, which switches a shared message container between loading, failure
 * and hidden states. Submitting asks the page to run createLeave and reads its JSON reply, and
 * pressing back asks the page to save a draft first.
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

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.biz.ReloginBiz;
import com.prirator.android.mt.teacher.chooseRec.ChooseRecDataUtil;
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
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.JSONHelper;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;
import com.prirator.android.mt.teacher.util.UserBaseUtil;
import com.prirator.android.mt.teacher.view.CustomView;
import com.prirator.android.mt.teacher.view.pickerview.LeaveTimePickView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * @classDescription 新建请假详情界面
 */
public class AddNewLeaveActivity extends AbstractBaseActivity implements View.OnClickListener,
		JsPageLoadListener, LeaveTimePickView.TimePickListener {
	/**
	 * The two values timeType is set to; the pickers compare timeType to them by reference, so
	 * only values assigned from these fields match.
	 */
	private static String TYPE_START = "start";
	private static String TYPE_END = "end";
	private String timeType = "";
	private String startTime = "";
	private String endTime = "";

	// 标题
	private TextView mTitleTv;
	// 返回
	private LinearLayout mBackLl;
	// 提交
	private TextView mRightTv;
	// 网络加载
	private BridgeWebView mWebView;
	// layout消息提示
	private LinearLayout mLayoutContainer;
	/**
	 * Callbacks kept from the page's most recent select requests, answered later when the chooser
	 * returns or a time is picked.
	 */
	private CallBackFunction mSelectLeaverFun;
	private CallBackFunction mSelectStartTimeFun;
	private CallBackFunction mSelectEndTimeFun;
	private LeaveTimePickView mFromTimeView;
	/**
	 * Last selection from the contact chooser; it is passed back in on the next open, and replaced
	 * only when the chooser returns a non-null list.
	 */
	private List<RecGroupEntity> mRecGroupEntities = new ArrayList<RecGroupEntity>();
	private List<RecPersonEntity> mRecTeachEntities = new ArrayList<RecPersonEntity>();
	private MyHandler myHandler;

	/**
	 * Holds the activity only through a weak reference, so queued messages don't keep it alive; a
	 * message that arrives after the activity is collected does nothing.
	 */
	public static class MyHandler extends Handler {
		private WeakReference<AddNewLeaveActivity> mActRef;

		public MyHandler(AddNewLeaveActivity activity) {
			mActRef = new WeakReference<AddNewLeaveActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final AddNewLeaveActivity activity = mActRef.get();
			if (activity != null) {
				switch (msg.what) {
				case Constants.JS_PAGE_ERROR:
					activity.showLoadDataFail();
					break;
				case Constants.JS_PAGE_FINISH:
					activity.showLoadFinish();
					break;
				// Codes 111 to 114 show the submitting overlay, finish with RESULT_OK, or hide the
				// overlay and toast the String carried in msg.obj.
				case 111:
					TurnMessageUtil.showTurnMessage(R.string.notice_questionnaire_submitting, activity);
					break;
				case 112:
					TurnMessageUtil.hideTurnMessage();
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
					break;
				case 113:
				case 114:
					TurnMessageUtil.hideTurnMessage();
					String text = (String) msg.obj;
					DialogMessage.showToast(activity, text);
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void createInit(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_new_leave);

		initView();
		initData();
		initListener();
	}

	private void initView() {
		// 公用
		mBackLl = (LinearLayout) findViewById(R.id.ll_back);
		mTitleTv = (TextView) findViewById(R.id.tv_title);
		mRightTv = (TextView) findViewById(R.id.tv_right);
		mLayoutContainer = (LinearLayout) findViewById(R.id.layout_message);
	}

	/**
	 * 创建webView
	 */
	private void createWebView() {
		mWebView = (BridgeWebView) findViewById(R.id.web_view);
		mWebView.setJsPageLoadListener(this);
		mWebView.setDefaultHandler(new DefaultHandler());
		registJsHandler();
	}

	/**
	 * 初始化界面数据
	 */
	private void initData() {
		// The handler must exist before the web view is set up and loaded, because the page-load
		// listener posts to it.
		myHandler = new MyHandler(this);
		createWebView();
		mTitleTv.setText(getName());
		mRightTv.setVisibility(View.VISIBLE);
		mRightTv.setText(R.string.task_commit);
		// Submit starts disabled; the page turns it on and off through the submitHighlight and
		// submitDisabled handlers.
		mRightTv.setEnabled(false);
		// Loading runs last, after the bridge handlers are registered, so the page can call them
		// as soon as it runs.
		loadData();
	}

	private void loadData() {
		// Offline, no request is made; the offline view's retry button calls loadData again.
		if (NetworkUtil.isNetworkAvailable(this)) {
			showLoadAnimator();
			refresh();
		} else {
			showNetNullLayout();
		}
	}

	/**
	 * 刷新网页
	 */
	private void refresh() {
		// The edu token is appended as a query parameter, so the page receives the current session
		// token on each load and retry.
		mWebView.loadUrl(APPConfiguration.getLeaveNew() + "?token=" + MTApplication.getModel().getEduToken());
	}

	private void initListener() {
		mBackLl.setOnClickListener(this);
		mRightTv.setOnClickListener(this);
		mTitleTv.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Queued messages are removed so a pending page-finish or page-error message can't update
		// the views after destruction.
		super.onDestroy();
		releaseWebView();
		if(myHandler != null){
			myHandler.removeCallbacksAndMessages(null);
		}
	}

	private void releaseWebView() {
		if (mWebView != null) {
			mWebView.stopLoading();
			mWebView.destroy();
		}
	}

	@Override
	public String getName() {
		return getString(R.string.create_leave);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			onBackPressed();
			break;
		case R.id.tv_right:
			// ActivityUtil.isFastClick guards against repeated taps sending createLeave more than
			// once.
			if (!ActivityUtil.isFastClick()) submit();
			break;

		default:
			break;
		}
	}

	private void showSelectTime() {
		hideInputSoft(mTitleTv);
		// The picker is created once and reused; its listener is set again on every call.
		if (mFromTimeView == null) {
			mFromTimeView = new LeaveTimePickView(this);
		}
		mFromTimeView.setmListener(this);
		mFromTimeView.showPickDialog();
		mFromTimeView.setCycle(false);
		// Shows the value last picked for the field being edited, or the picker's default when
		// nothing has been picked yet.
		if (timeType == TYPE_START) {
			if(StringUtils.isNotEmpty(startTime)){
				mFromTimeView.setTime(startTime);
			}else{
				mFromTimeView.setDefault();
			}
		} else if (timeType == TYPE_END) {
			if(StringUtils.isNotEmpty(endTime)){
				mFromTimeView.setTime(endTime);
			}else{
				mFromTimeView.setDefault();
			}
			
		}
	}
	
	@Override
	public void onBackPressed() {
		// The page is asked to save a draft before the activity closes; its reply is ignored.
		cancelSubmit();
		super.onBackPressed();
	}

	/**
	 * 加载进度
	 */
	private void showLoadAnimator() {
		mLayoutContainer.setVisibility(View.VISIBLE);
		// Each state method clears the shared container first, so only one state view shows at a
		// time.
		mLayoutContainer.removeAllViews();
		mLayoutContainer.addView(CustomView.addLoaddingView(this, mLayoutContainer));
	}

	/**
	 * 数据为空
	 */
	private void showNoDataLayout() {
		mLayoutContainer.setVisibility(View.VISIBLE);
		mLayoutContainer.removeAllViews();
		mLayoutContainer.addView(CustomView.addDataNullView(this, mLayoutContainer,
			getString(R.string.sub_msg_null)));
	}

	/**
	 * 网络未连接
	 */
	private void showNetNullLayout() {
		mLayoutContainer.setVisibility(View.VISIBLE);
		mLayoutContainer.removeAllViews();
		mLayoutContainer.addView(CustomView.addWifiOffView(this, mLayoutContainer,
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadData();
				}
			}));
	}

	/**
	 * 加载失败
	 */
	private void showLoadDataFail() {
		mLayoutContainer.setVisibility(View.VISIBLE);
		mLayoutContainer.removeAllViews();
		mLayoutContainer.addView(CustomView.addLoadDataFailView(this, mLayoutContainer,
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadData();
				}
			}));
	}

	/**
	 * 加载完成
	 */
	private void showLoadFinish() {
		mLayoutContainer.removeAllViews();
		mLayoutContainer.setVisibility(View.GONE);
	}
	
	/**
	 * 通知H5保存请假草稿
	 */
	private void cancelSubmit() {
		// The handler name is also sent as the data argument.
		mWebView.callHandler("saveLeaveDraft", "saveLeaveDraft", new CallBackFunction() {
			@Override
			public void onCallBack(String data) {

			}
		});
	}

	/**
	 * H5js接口
	 */
	private void registJsHandler() {
		// 选择申请人
		mWebView.registerHandler("selectLeaver", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				mSelectLeaverFun = function;
				selectLeaver();
			}
		});
		// 获取title高度
		final float height = (float) ActivityUtil.dip2px(this, 48) / 2;
		mWebView.registerHandler("setTitleHeight", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				function.onCallBack(height + "");
			}
		});
		// 提交按钮可用/不可用状态
		mWebView.registerHandler("submitHighlight", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				mRightTv.setEnabled(true);
			}
		});
		mWebView.registerHandler("submitDisabled", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				mRightTv.setEnabled(false);
			}
		});
		// 正在提交
		mWebView.registerHandler("formLoading", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				TurnMessageUtil.showTurnMessage(R.string.notice_questionnaire_submitting,
						AddNewLeaveActivity.this);
			}
		});
		// 是否启动时间选择,true-打开,false-关闭
		mWebView.registerHandler("hasTimeRangeWidget", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				// Always answers "true", so the page uses the native time picker.
				function.onCallBack("true");
			}
		});
		// 选择开始时间
		mWebView.registerHandler("selectStartTime", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				timeType = TYPE_START;
				mSelectStartTimeFun = function;
				showSelectTime();
			}
		});
		// 选择结束时间
		mWebView.registerHandler("selectEndTime", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				timeType = TYPE_END;
				mSelectEndTimeFun = function;
				showSelectTime();
			}
		});
		// 其它错误
		mWebView.registerHandler("commonError", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				TurnMessageUtil.hideTurnMessage();
				// Empty data only hides the submitting overlay; otherwise a missing result or
				// "error" shows the generic failure text and any other result is shown as it is.
				if (StringUtils.isNotEmpty(data)) {
					// 解析返回的JSON
					JSONObject jsonObject = JSONHelper.parseObject(data);
					String resultText = jsonObject.getString("result");
					if (StringUtils.isEmpty(resultText) || resultText.equals("error")) {
						DialogMessage.showToast(AddNewLeaveActivity.this,
							getString(R.string.common_commit_fail));
					} else {
						DialogMessage.showToast(AddNewLeaveActivity.this, resultText);
					}
				}
			}
		});
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	@Override
	public void onPageFailed(WebView wv) {
		// Page events are posted through myHandler so the view changes run on the thread that
		// created the handler.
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

	/**
	 * 选择申请人
	 */
	private void selectLeaver() {
		hideInputSoft(mTitleTv);
		Bundle bundle = new Bundle();
		// teacher_type is 1 when UserBaseUtil.OwnBySchool("postSendHomeWork") is true, else 0.
		if (UserBaseUtil.OwnBySchool("postSendHomeWork")) {
			bundle.putInt("teacher_type", 1);
		} else {
			bundle.putInt("teacher_type", 0);
		}
		bundle.putSerializable("rec_choose_type", true);
		// Earlier selections are passed in after ChooseRecDataUtil clears their selected state.
		bundle.putSerializable("rec_group_entity",
			ChooseRecDataUtil.clearSelect(mRecGroupEntities));
		bundle.putSerializable("rec_teach", ChooseRecDataUtil.clearSelectPerson(mRecTeachEntities));
		// 5 请假
		bundle.putSerializable("rec_service_type", 5);
		openActivityForResult(ChooseRecActivity.class, bundle, Constants.REQUEST_CODE_OPEN_CHOOSE_SELECTOR);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * 通讯录返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case Constants.REQUEST_CODE_OPEN_CHOOSE_SELECTOR:
			// 未选择直接返回时没有数据
			if (data == null) {
				break;
			}
			if (data.getSerializableExtra("re_choose_result") != null) {
				mRecGroupEntities = (List<RecGroupEntity>) data
						.getSerializableExtra("re_choose_result");
			}
			if (data.getSerializableExtra("rec_teach") != null) {
				mRecTeachEntities = (List<RecPersonEntity>) data.getSerializableExtra("rec_teach");
			}
			JSONObject object = new JSONObject();
			// 处理获取到的联系人数据
			RecPersonEntity personEntity = ChooseRecDataUtil.getChoosePer(mRecGroupEntities);
			if (null != personEntity) {
				object.put("userId", personEntity.getUserId());
				object.put("userName", personEntity.getUserRealName());
				// Replies through the callback stored by the last selectLeaver request.
				mSelectLeaverFun.onCallBack(object.toJSONString());
			}
			break;
		}
	}

	/**
	 * 提交
	 */
	private void submit() {
		// Offline, the overlay is hidden and a failure toast shown without calling the page.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			TurnMessageUtil.hideTurnMessage();
			DialogMessage.showToast(this, R.string.common_commit_fail);
		} else {
			// The page builds and sends the form itself and reports its result through this
			// callback.
			mWebView.callHandler("createLeave", "createLeave", new CallBackFunction() {
				@Override
				public void onCallBack(String data) {
					TurnMessageUtil.hideTurnMessage();
					// Reply order: empty data or a missing or "error" result means failure,
					// "success" closes with RESULT_OK, a result equal to the localized
					// leave_time_pick_wrong text asks the user to pick the time again, and any
					// other result is shown as a toast.
					if (StringUtils.isEmpty(data)) {
						DialogMessage.showToast(AddNewLeaveActivity.this,
							getString(R.string.common_commit_fail));
					} else {
						// 解析返回的JSON
						JSONObject jsonObject = JSONHelper.parseObject(data);
						String resultText = jsonObject.getString("result");
						if (StringUtils.isEmpty(resultText) || resultText.equals("error")) {
							DialogMessage.showToast(AddNewLeaveActivity.this,
								getString(R.string.common_commit_fail));
						} else {
							if (resultText.equals("success")) {
								AddNewLeaveActivity.this.setResult(Activity.RESULT_OK);
								AddNewLeaveActivity.this.finish();
							} else if (resultText
									.equals(getString(R.string.leave_time_pick_wrong))) {
								DialogMessage.showToast(AddNewLeaveActivity.this,
									R.string.leave_time_pick_wrong_pick_again);
							} else {
								DialogMessage.showToast(AddNewLeaveActivity.this, resultText);
							}
						}
					}
				}
			});
		}
	}

	@Override
	public void getTimeString(int year, int month, int day, String hourMin) {
		// A picked time goes only to the field that opened the picker, and only if the page left a
		// callback for it.
		if (timeType == TYPE_START) {
			if (mSelectStartTimeFun != null) {
				// Month and day are zero-padded, so month 3 and day 12 give year_03_12_ followed
				// by hourMin; the string is stored so the picker reopens on it.
				startTime = year + "_" + getFormatText(month) + "_" + getFormatText(day) + "_"
						+ hourMin;
				mSelectStartTimeFun.onCallBack(startTime);
			}
		} else if (timeType == TYPE_END) {
			if (mSelectEndTimeFun != null) {
				endTime = year + "_" + getFormatText(month) + "_" + getFormatText(day) + "_"
						+ hourMin;
				mSelectEndTimeFun.onCallBack(endTime);
			}
		}
	}

	private String getFormatText(int num) {
		// Pads single digits only: 7 gives "07", 10 gives "10".
		return num < 10 ? "0" + num : num + "";
	}

}
