/*
 * Callbacks for WebView page events: page started with its favicon, page finished, page failed,
 * and a separate token failure notice.
 */
package com.prirator.android.mt.teacher.jsbridge;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * webview js load 监听类
 */
public interface JsPageLoadListener {

    public void onPageStarted(WebView view, String url, Bitmap favicon);

    public void onPageFinished(WebView view, String url);

    public void onPageFailed(WebView view);

    public void onTokenFailed();

}
