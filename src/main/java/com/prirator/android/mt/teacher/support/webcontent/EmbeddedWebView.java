/*
 * WebView that shows HTML content and lets the page ask for two native actions: opening an image
 * album and playing or pausing an audio clip. load stores the audio id, image ids, audio service
 * and finish task, then chooses one of three paths: nothing to load, plain HTML loaded without any
 * bridge, or HTML loaded with bridge objects, a WebInfoClient and a MyWebChromeClient that all
 * call back into this view. Calls from the page arrive through openImageAlbum and playOrPause,
 * which post their checks to mHandler and act only on ids matching the stored ones. onPageFinished
 * then checks the audio file and posts the finish task, so init and a load call must come before
 * any page callbacks.
 */
package com.prirator.android.mt.teacher.support.webcontent;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.prirator.android.mt.teacher.biz.WebAudioService;
import com.prirator.android.mt.teacher.conf.APPConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 嵌入式的WebView容器<br>
 * js调用原生对象的实现方式有2种:<br>
 * （1）通过安卓的JavascriptInterface混用 。
 * （2）通过WebChromeClient拦截js的console事件
 * 此类主要负责管理和接收来自js的调用
 * 
 *
 */
public class EmbeddedWebView extends WebView implements OnJsInvokeListener,
        WebInfoClient.PageLoadListener{
    
    /**
     * Created on the thread that builds the view; bridge methods can be called off the main
     * thread, so the page actions and the finish task are posted here.
     */
    final Handler mHandler = new Handler();
    private String mediaFileId = null;//跟语音化文字相关联音频ID
    private List<String> fileIds = null;//跟图片相关联的文件ID组的数组
    private WebAudioService mAudioService = null;//语音化文字服务
    private Runnable pageFinishedTask = null;//网页加载完成后执行的任务

    public EmbeddedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EmbeddedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmbeddedWebView(Context context) {
        super(context);
    }

    /**
     * 初始化WebView设置
     */
    @SuppressWarnings("deprecation")
    public void init() {
        // Hide scroll bar
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        // Disable saving view state
        setSaveEnabled(false);

        // JavaScript must stay enabled, or neither the bridge objects nor the console-message path
        // can reach native code.
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);// 支持javaScript事件
        settings.setLoadsImagesAutomatically(true);// 自动加载图片
        settings.setJavaScriptCanOpenWindowsAutomatically(true);// 自动允许弹出窗口
        settings.setUseWideViewPort(true); // 支持viewport
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        settings.setSupportZoom(false);// 不支持缩放
        settings.setBuiltInZoomControls(false); // 设置内置的缩放控件。若为false，则该WebView不可缩放
        settings.setDisplayZoomControls(false); // 隐藏原生的缩放控件
       
        setFocusable(false);
        setFocusableInTouchMode(false);
        
        // Below API 14 the older TextSize setting is used; from API 14 on, setTextZoom(100) fixes
        // the text zoom at 100 percent.
        if (Build.VERSION.SDK_INT<14) {
            try {
                settings.setTextSize(WebSettings.TextSize.NORMAL);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            settings.setTextZoom(100);
        }

    }

    /**
     * 标准版WebView加载方法
     */
    public void load(String htmlString, String mediaFileId, WebAudioService webAudioService, List<String> fileIds, 
            @Nullable Runnable pageFinishedTask) {
        // The fields are stored before branching because onPageFinished and the posted page
        // actions read them, even on the paths that load nothing.
        this.mediaFileId = mediaFileId;
        this.fileIds = fileIds;
        mAudioService = webAudioService;
        this.pageFinishedTask = pageFinishedTask;
        // load webview with contents
        if (StringUtils.isEmpty(htmlString)) {
            // With empty HTML nothing is loaded, but onPageFinished is still called directly, so
            // the audio check and the finish task run as usual.
            onPageFinished(this, APPConfiguration.getFocusteachURL() + "/");
            return;
        } else if (!StringUtils.isNotEmpty(mediaFileId) && (fileIds == null || fileIds.size() <= 0)) {
            //兼容无语音和无图片的情况
            loadDataWithBaseURL(APPConfiguration.getFocusteachURL() + "/", htmlString,
                    "text/html", "utf-8", null);
            // On this path no bridge or custom client is installed, so finish is reported straight
            // after loadDataWithBaseURL instead of waiting for the page to render.
            onPageFinished(this, APPConfiguration.getFocusteachURL()+"/");
            return;
        } else {
            // 通知内容中可能包含语音化文字或图片,需要注入反射对象
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Below API 17 no bridge object is added, so the page can reach native code only
                // through the console messages that MyWebChromeClient parses.
                addJavascriptInterface(new AndroidJSInterface(this), "Android");
                addJavascriptInterface(new ExternalJSInterface(this), "External");
            }
            // 设置自定义的 WebViewClient
            final WebInfoClient client = new WebInfoClient(getContext());
            // This view is registered as the client's page-load listener, so on this path
            // onPageFinished is not called directly and is left to that client.
            client.setPageLoadListener(this);
            setWebViewClient(client);
            MyWebChromeClient chromClient = new MyWebChromeClient();
            chromClient.setOnCallJsMethodListener(this);
            setWebChromeClient(chromClient);
            // The same base URL is used on every path; MyWebChromeClient accepts console commands
            // only from sources that start with it.
            loadDataWithBaseURL(APPConfiguration.getFocusteachURL() + "/",
                    htmlString, "text/html", "utf-8", null);
        }
    }

    /**
     * Works like the five-argument load, except that noticeType 9 forces the bridge path even with
     * no audio id and no image ids; for example, null audio id, empty list and type 9 still
     * install both bridges.
     */
    public void load(String htmlString, String mediaFileId, WebAudioService webAudioService,
            List<String> fileIds,
            @Nullable Runnable pageFinishedTask, int noticeType) {
        this.mediaFileId = mediaFileId;
        this.fileIds = fileIds;
        mAudioService = webAudioService;
        this.pageFinishedTask = pageFinishedTask;
        // load webview with contents
        if (StringUtils.isEmpty(htmlString)) {
            onPageFinished(this, APPConfiguration.getFocusteachURL() + "/");
            return;
        } else if (!StringUtils.isNotEmpty(mediaFileId) 
                && (fileIds == null || fileIds.size() <= 0)
                && noticeType != 9) {
            //兼容无语音和无图片的情况
            loadDataWithBaseURL(APPConfiguration.getFocusteachURL() + "/", htmlString,
                    "text/html", "utf-8", null);
            onPageFinished(this, APPConfiguration.getFocusteachURL()+"/");
            return;
        } else {
            // 通知内容中可能包含语音化文字或图片,需要注入反射对象
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                addJavascriptInterface(new AndroidJSInterface(this), "Android");
                addJavascriptInterface(new ExternalJSInterface(this), "External");
            }
            // 设置自定义的 WebViewClient
            final WebInfoClient client = new WebInfoClient(getContext());
            client.setPageLoadListener(this);
            setWebViewClient(client);
            MyWebChromeClient chromClient = new MyWebChromeClient();
            chromClient.setOnCallJsMethodListener(this);
            setWebChromeClient(chromClient);
            loadDataWithBaseURL(APPConfiguration.getFocusteachURL() + "/",
                    htmlString, "text/html", "utf-8", null);
        }
    }

   
    /**
     * reset runs only when this view has an audio id; the player is stopped whenever the service
     * status equals 2, whether or not an audio id is set.
     */
    public void resetCurrentAudio() {
        if (mAudioService != null) {
            if (mediaFileId != null && !mediaFileId.isEmpty()) {
                mAudioService.reset();
            }
            if (mAudioService.getCurrentStatus().intValue() == 2) {
                mAudioService.stopAudioPlayer();
            }
        }
    }

    /**
     * Toggles only when status equals 2, so calling it in any other state leaves playback
     * unchanged.
     */
    public void pauseCurrentAudio() {
        if (mAudioService != null && mediaFileId != null) {
            if (mAudioService.getCurrentStatus().intValue() == 2) {
                mAudioService.playOrPauseAudio(getContext(), mediaFileId);
            }
        }
    }

    /**
     * Stops the player only when both a service and an audio id were given to load.
     */
    private void stopAudioWhenExit() {
        if (mAudioService != null && mediaFileId != null) {
            mAudioService.stopAudioPlayer();
        }
    }


    @Override
    public void openImageAlbum(final String firstImgId) {
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                // The album opens only for an id in the stored list: with fileIds [a, b, c], a tap
                // on b opens it and a tap on d is ignored.
                if (firstImgId != null && fileIds != null && fileIds.size() > 0
                        && fileIds.contains(firstImgId)) {
                    // The list passed to load must be an ArrayList at runtime, or this cast throws
                    // ClassCastException.
                    OpenTargetHelper.openImageAlbum(getContext(), firstImgId, (ArrayList<String>) fileIds);
                }
            }
        });
    }

    @Override
    public void playOrPause(final String audioId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only the audio id given to load is acted on; any other id from the page is
                // dropped.
                if (mAudioService != null && audioId != null && mediaFileId != null
                        && mediaFileId.equals(audioId)) {
                    OpenTargetHelper.playOrPauseMedia(getContext(), mAudioService, audioId);
                }
            }
        });
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(WebView wv, String url) {
        // mAudioService is used here whenever a non-empty audio id was stored, so a service must
        // be passed to load together with an audio id.
        if (StringUtils.isNotEmpty(mediaFileId)) {
            mAudioService.checkAudioFile(mediaFileId);
        }
        if (pageFinishedTask != null) {
            // The task is posted rather than run inline, so it executes after the current callback
            // returns.
            mHandler.post(pageFinishedTask);
        }
    }
}
