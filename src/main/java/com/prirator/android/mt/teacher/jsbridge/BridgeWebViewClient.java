package com.prirator.android.mt.teacher.jsbridge;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of a {@link BridgeWebView}: injects the bridge script when a page has loaded and
 * reports the page state to the {@link JsPageLoadListener}. A failed main page (network error or
 * HTTP error) is reported through onPageFailed instead of onPageFinished; an HTTP 401 for the main
 * page means the token was refused and is reported through onTokenFailed.
 */
public class BridgeWebViewClient extends WebViewClient {

	private final BridgeWebView webView;

	private JsPageLoadListener mListener;

	/** 当前页面是否加载失败 */
	private boolean mFailed;

	public BridgeWebViewClient(BridgeWebView webView) {
		this.webView = webView;
	}

	public void setmListener(JsPageLoadListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Reset for each page. onPageLoadStarted queues messages until this page finishes.
		mFailed = false;
		webView.onPageLoadStarted();
		if (mListener != null) {
			mListener.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// A failed page gets no bridge script and no onPageFinished, and its queued messages wait
		// for the next page that finishes.
		if (mFailed) {
			return;
		}
		webView.onPageLoadFinished();
		if (mListener != null) {
			mListener.onPageFinished(view, url);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		mFailed = true;
		if (mListener != null) {
			mListener.onPageFailed(view);
		}
	}

	/**
	 * Called only from API 23. Earlier versions report no HTTP errors here.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
		super.onReceivedHttpError(view, request, errorResponse);
		// Errors of images, scripts and other subresources do not fail the page.
		if (!request.isForMainFrame()) {
			return;
		}
		mFailed = true;
		if (mListener != null) {
			// A 401 reports only onTokenFailed, not onPageFailed.
			if (errorResponse.getStatusCode() == 401) {
				mListener.onTokenFailed();
			} else {
				mListener.onPageFailed(view);
			}
		}
	}
}
