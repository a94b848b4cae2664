/*
 * Relays each playback state change of the inherited audio service to a page in a WebView by
 * calling its JavaScript changeStatus function with the current status number. It also gives the
 * service the voice download URL.
 */
package com.prirator.android.mt.teacher.biz;

import android.util.Log;
import android.webkit.WebView;

import com.prirator.android.mt.teacher.conf.APPConfiguration;

/**
 * <code>WebView录音业务委托类，需要继承Baseaudioservice</code>
 */

public class WebAudioService extends BaseAudioService {

    private WebView webView;

    public WebAudioService(WebView webView) {

        this.webView = webView;
    }

    @Override
    public void onDownloading() {
        changeWebStatus();
    }

    @Override
    public void onNormal() {
        changeWebStatus();
    }

    @Override
    public void onPlaying() {
        changeWebStatus();
    }

    @Override
    public void onError() {
        changeWebStatus();
    }

    @Override
    public void onPause() {
        changeWebStatus();
    }


    private static final String TAG = WebAudioService.class.getSimpleName();

    /**
     * The status comes from the base class. For example, a status of 2 becomes
     * loadUrl("javascript:changeStatus(2)"), so the page must define changeStatus. WebView calls
     * like loadUrl are expected on the UI thread.
     */
    private void changeWebStatus() {
        int status = getCurrentStatus();
        Log.d(TAG, "callJsFromAndroid : changeStatus(" + status + ") -->" + valueOf(Integer.valueOf(status)));
        webView.loadUrl("javascript:changeStatus(" + getCurrentStatus() + ")");

    }

    /**
     * Supplies the voice download address from APPConfiguration to the base class.
     */
    @Override
    public String getUrl() {
        return APPConfiguration.getDownloadVoiceURL();
    }
}
