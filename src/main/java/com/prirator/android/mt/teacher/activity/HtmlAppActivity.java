/*
 * Hosts an H5 page in a bridge web view. It reads the URL, title and supplementaryType from the
 * launching intent, appends the user's edu token as a query parameter, and loads the result.
 * Through the web view's callback interface, page script can open another instance of this
 * activity, close it or pop back to the menu, set the title, show toasts, open photos and lower
 * unread counts. The activity observes the workbench manager between initData and onDestroy, so a
 * pushed URL notice matching this page reloads it. One container is swapped between loading,
 * offline and failed views, driven by the page start, finish and failure callbacks.
 */
package com.prirator.android.mt.teacher.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseSimpleActivity;
import com.prirator.android.mt.teacher.biz.NotificationBiz;
import com.prirator.android.mt.teacher.biz.ReloginBiz;
import com.prirator.android.mt.teacher.biz.cachedatamanager.FTWorkbenchManager;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.index.Systemnotice.SystemNoticeType;
import com.prirator.android.mt.teacher.jsbridge.BridgeWebViewClient;
import com.prirator.android.mt.teacher.jsbridge.JsPageLoadListener;
import com.prirator.android.mt.teacher.model.HtmlAppTransmission;
import com.prirator.android.mt.teacher.model.SecurityTypeMsg;
import com.prirator.android.mt.teacher.util.ActivityManager;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.view.CustomView;
import com.prirator.android.mt.teacher.view.htmlApp.HtmlAppWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * @description:H5页面
 */

public class HtmlAppActivity extends AbstractBaseSimpleActivity implements
		HtmlAppWebView.HtmlAppFunction, Observer, JsPageLoadListener {

	private HtmlAppWebView mWebView;
	/**
	 * Holds the URL as received, without the token, so that update can compare it with pushed
	 * URLs. The token is added only when loading.
	 */
	private String url;
	/**
	 * Null when the launcher passed none, which update treats as matching any notice type.
	 */
	private String supplementaryType;
	private String title;
	private LinearLayout mLayoutContainer;

	@Override
	public void initView(Bundle savedInstanceState) {
		mLayoutContainer = (LinearLayout) findViewById(R.id.layout_message);
		mWebView = (HtmlAppWebView) findViewById(R.id.html_app_wv);
	}

	/**
	 * Clears notifications only when the launcher flagged isFromNotification; a missing key reads
	 * as false.
	 */
	private void clearNotificationIfOk() {
		// 清空通知栏信息
		boolean mFromNotification = getIntent().getExtras().getBoolean(
				"isFromNotification");
		if (mFromNotification) {
			NotificationBiz.clearAllNotifications();
		}
	}

	@Override
	public void initData() {
		clearNotificationIfOk();
		url = getIntent().getStringExtra("htmlappUrl");
		supplementaryType = getIntent().getStringExtra(
				"supplementaryType");
		title = getIntent().getStringExtra("htmlappTitle");
		// A null or empty title keeps the layout's default text.
		if(title != null && !title.isEmpty()) {
			mTitleTv.setText(title);
		}
		mWebView.setJsCallNativeMethod(this);
		// This registration is undone in onDestroy; without that, the manager would keep notifying
		// a dead activity.
		FTWorkbenchManager.getInstance().addObserver(this);
		
		// The listener is attached to the client so that page start, finish and failure drive the
		// overlay methods below.
		BridgeWebViewClient client = new BridgeWebViewClient(mWebView);
		mWebView.setWebViewClient(client);
		client.setmListener(this);
		// A null or empty URL loads nothing and shows no overlay.
		if(url != null && !url.isEmpty()) {
			if (!NetworkUtil.isNetworkAvailable(this)) {
				showNetNullLayout();
			} else {
				refreshWebView(url,MTApplication.getModel().getEduToken());
			}
		}
	}
	
	private void refreshWebView(String url,String eduToken){
		String reqUrl;
		// For example, "a/b?x=1" becomes "a/b?x=1&token=T", while "a/b" becomes "a/b?token=T".
		if(url.contains("?"))
			reqUrl = url + "&token=" + eduToken;
		else
			reqUrl = url + "?token=" + eduToken;
		// Logs the URL without the token.
		Log.w(getClass().getName(), "loadUrl = "+url);
		mWebView.loadUrl(reqUrl);
	}

	@Override
	public int getContentView() {
		return R.layout.activity_html_app;
	}

	@Override
	public void onClick(int id) {

	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	protected void onDestroy() {
		FTWorkbenchManager.getInstance().deleteObserver(this);
		// The web view is destroyed before super.onDestroy, while the activity's views still
		// exist.
		if (mWebView != null) {
			mWebView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void updateIconNo(String classId, int size) {
		// Lowers the workbench's unread count for the class by size.
		FTWorkbenchManager.getInstance().unReadHtmlAppCountDec(classId, size);
	}

	@Override
	public void openPage(String supplementaryType, String url) {
		// The new page receives this page's own supplementaryType and title fields plus the url
		// argument; the supplementaryType argument is not read.
		Bundle bundle = new Bundle();
		Intent intent = new Intent(HtmlAppActivity.this, HtmlAppActivity.class);
		bundle.putString("supplementaryType",
				this.supplementaryType);
		bundle.putString("htmlappUrl", url);
		bundle.putString("htmlappTitle", this.title);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void closePage(boolean onePage) {
		// True closes only this page; false pops the activity stack back to MenuActivity, closing
		// every page above it.
		if (onePage) {
			back();
		} else {
			ActivityManager.getInstance().popToActivity(MenuActivity.class.getName());
		}
	}

	/**
	 * @description:重写默认返回
	 */
	@Override
	public void back() {
		super.back();
	}

	@Override
	public void setPageTitle(String title) {
		mTitleTv.setText(title);
	}

	@Override
	public void showToast(String content) {
		DialogMessage.showToast(HtmlAppActivity.this, content);
	}

	@Override
	public void openPhoto(String firstId, List<String> ids) {
		Bundle bd = new Bundle();
		bd.putString("firstFileId", firstId);
		bd.putStringArrayList("fileIds",
				(ArrayList<String>) ids);
		bd.putInt("show_img_type", 1);
		// The viewer gets the first file id, the whole id list and show_img_type 1, then slides in
		// from the right.
		openActivity(DownloadImgActivity.class, bd);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * 接收教师端推送的H5页面跳转
	 */
	@Override
	public void update(Observable observable, Object msg) {
		// Only URL-type notices are handled; any other message is ignored.
		if (msg instanceof SecurityTypeMsg) {
			SystemNoticeType type = ((SecurityTypeMsg) msg).getType();
			if (SystemNoticeType.URL.equals(type)) {
				String msgType = ((HtmlAppTransmission) ((SecurityTypeMsg) msg)
						.getMsg()).getSupplementaryType();
				// the notice names the page relative to the platform, as its notification opens it
				String url = APPConfiguration.getFocusteachURL() + ((HtmlAppTransmission) ((SecurityTypeMsg) msg)
						.getMsg()).getUrl();
				// 当前页面才处理H5推送消息
				// a page opened from the workbench has no supplementaryType: its URL alone matches
				if ((supplementaryType == null || supplementaryType.equals(msgType)) && this.url.equals(url)) {
					// The reload reuses the current token from the application model, so a token
					// renewed since the first load is used.
					refreshWebView(url,MTApplication.getModel().getEduToken());
				}
			}
		}
	}

	@Override
	public void onPageFailed(WebView view) {
		// A failure is shown as the offline view when no network is available, and as the
		// load-failed view otherwise.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			showNetNullLayout();
		} else {
			showLoadDataFail();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		showLoadFinish();
	}

	@Override
	public void onPageStarted(WebView view, String url,
			Bitmap favicon) {
		// Each page start puts the loading view over the page until onPageFinished or onPageFailed
		// replaces it.
		showLoadAnimator();
	}

	/**
	* token过期重新登录
	*/
	@Override
	public void onTokenFailed() {
		new ReloginBiz().reloginAfterTokenFailed();
	}

	/**
	 * 加载层
	 */
	private void showLoadAnimator() {
		mLayoutContainer.setVisibility(View.VISIBLE);
		// Every show method empties the container first, so only one state view is ever shown in
		// it.
		mLayoutContainer.removeAllViews();
		mLayoutContainer.addView(CustomView.addLoaddingView(this,
				mLayoutContainer));
	}

	/**
	 * 无网络布局
	 */
	private void showNetNullLayout() {
		mLayoutContainer.setVisibility(View.VISIBLE);
		mLayoutContainer.removeAllViews();
		mLayoutContainer.addView(CustomView.addWifiOffView(this,
				mLayoutContainer, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Retry acts only once the network is back; otherwise the tap does nothing
						// and the offline view stays.
						if (NetworkUtil.isNetworkAvailable(HtmlAppActivity.this)) {
							showLoadAnimator();
							refreshWebView(url,MTApplication.getModel().getEduToken());
						}
					}
				}));
	}

	/**
	 * 网络加载失败布局
	 */
	private void showLoadDataFail() {
		mLayoutContainer.setVisibility(View.VISIBLE);
		mLayoutContainer.removeAllViews();
		mLayoutContainer.addView(CustomView.addLoadDataFailView(this,
				mLayoutContainer, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The network is checked again on retry, so tapping while still offline
						// switches to the offline view instead of reloading.
						if (!NetworkUtil.isNetworkAvailable(HtmlAppActivity.this)) {
							showNetNullLayout();
						} else {
							showLoadAnimator();
							refreshWebView(url,MTApplication.getModel().getEduToken());
						}
					}
				}));
	}

	/**
	 * 加载完成
	 */
	private void showLoadFinish() {
		// Hiding the container reveals the web view underneath.
		mLayoutContainer.removeAllViews();
		mLayoutContainer.setVisibility(View.GONE);
	}

}
