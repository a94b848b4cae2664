/*
 * Serves images inside an embedded WebView and wires the loaded page to native code. Requests
 * whose last URL segment names a known placeholder or audio icon are answered from the app's
 * bundled assets, the page icon is answered with an empty response, and other URLs are answered
 * from ImageLoader's disk cache when a cached file exists. onLoadResource fills that cache, so a
 * resource that loaded once can be served locally the next time. After each page finishes, the
 * client enables JavaScript and injects scripts for audio play/pause, image preloading and clicks,
 * and span placeholders. It then forwards start and finish events to an optional PageLoadListener.
 */
package com.prirator.android.mt.teacher.support.webcontent;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.MimeTypeMap;

import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * @description 显示web端的信息
 */
public class WebInfoClient extends WebViewClient {

    /**
     * Optional observer that is told about page start and finish after this client's own work;
     * every use is null-checked, so it may stay unset.
     */
    private PageLoadListener listener;

    private Context context;

    /**
     * These names are compared exactly against the text after the last '/' of a request URL, so a
     * name followed by a query string (for example "loading.gif?v=2") does not match and goes to
     * the cache/network path.
     */
    public final static String WEB_PAGE_ICON = "favicon.ico";
    public final static String GIF_LOADING_IMG = "loading.gif";
    public final static String PNG_LOADING_IMG_FAIL = "loadingFail.png";
    public final static String GIF_DOWNLOAD_AUDIO = "appLoading.gif";
    public final static String PNG_DOWNLOAD_AUDIO_ERROR = "appError.png";
    public final static String GIF_PLAYING_AUDIO = "video3_app.gif";
    public final static String PNG_STOP_AUDIO = "video3_app.png";

    public WebInfoClient(Context context) {
        // The application context is kept instead of the given one, so this client does not hold
        // an Activity alive; it is only used for assets and display metrics.
        this.context = context.getApplicationContext();
    }

    public void setPageLoadListener(PageLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Chooses a response by file name: placeholder images map to differently named asset files,
     * audio icons map to assets of the same name, the page icon gets an empty response, and
     * anything else is read from the disk cache or left to WebView.
     */
    @Override
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        LogUtils.LOGD("web load", "shouldInterceptRequest**********************new api");
        String url = request.getUrl().toString();
        String[] urlDir = url.split("/");
        String fileName = urlDir[urlDir.length - 1];
        WebResourceResponse response;

        // A request for "loading.gif" is answered with the PNG asset "common_pic_loading.png", so
        // the page's GIF placeholder never reaches the network.
        if (fileName.equals(GIF_LOADING_IMG)) {
            response = openAssetImage("common_pic_loading.png");
        } else if (fileName.equals(PNG_LOADING_IMG_FAIL)) {
            response = openAssetImage("common_pic_loading_failure.png");
        } else if (fileName.equals(GIF_PLAYING_AUDIO) || fileName.equals(PNG_STOP_AUDIO)
                || fileName.equals(GIF_DOWNLOAD_AUDIO) || fileName.equals(PNG_DOWNLOAD_AUDIO_ERROR)) {
            // These four icons exist in assets under the same names the page uses, so the file
            // name is passed through unchanged.
            response = openAssetImage(fileName);
        } else if (fileName.equals(WEB_PAGE_ICON)) {
            // 不加载网页左上角的小图标
            response = new WebResourceResponse(null, null, null);
        } else {
            // The disk cache is looked up by the full URL, which is the same key onLoadResource
            // used when it asked ImageLoader to cache the resource.
            File imgFile = ImageLoader.getInstance().getDiskCache().get(url);
            if (imgFile != null && imgFile.exists()) {
                try {
                    InputStream is = new FileInputStream(imgFile);

                    // The mime type follows the URL's extension; a file without a known one is declared as a jpeg.
                    return new WebResourceResponse(guessCachedMimeType(url), "utf-8", is);
                } catch (FileNotFoundException e) {
                    // If the cached file disappears between the exists() check and opening it, the
                    // request falls through to the default handling below.
                    e.printStackTrace();
                }
            }
            // WebViewClient's default returns null, which lets WebView fetch the URL itself.
            response = super.shouldInterceptRequest(view, request);
        }

        return response;
    }

    /**
     * Same dispatch as the request-based overload, for platform versions that call the URL-string
     * form; the two bodies must be changed together to keep behaviour identical across versions.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        LogUtils.LOGD("web load", "shouldInterceptRequest**********************start" + url);
        String[] urlDir = url.split("/");
        String fileName = urlDir[urlDir.length - 1];
        WebResourceResponse response;

        if (fileName.equals(GIF_LOADING_IMG)) {
            response = openAssetImage("common_pic_loading.png");
        } else if (fileName.equals(PNG_LOADING_IMG_FAIL)) {
            response = openAssetImage("common_pic_loading_failure.png");
        } else if (fileName.equals(GIF_PLAYING_AUDIO) || fileName.equals(PNG_STOP_AUDIO)
                || fileName.equals(GIF_DOWNLOAD_AUDIO) || fileName.equals(PNG_DOWNLOAD_AUDIO_ERROR)) {
            response = openAssetImage(fileName);
        } else if (fileName.equals(WEB_PAGE_ICON)) {
            // 不加载网页左上角的小图标
            response = new WebResourceResponse(null, null, null);
        } else {
            File imgFile = ImageLoader.getInstance().getDiskCache().get(url);
            if (imgFile != null && imgFile.exists()) {
                try {
                    InputStream is = new FileInputStream(imgFile);
                    response = new WebResourceResponse(guessCachedMimeType(url), "utf-8", is);
                    // On a cache hit the response is returned here, so the "end" log below only
                    // appears for requests left to WebView.
                    LogUtils.LOGD("web load", "shouldInterceptRequest**********************ing->136 " + url);

                    return response;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            LogUtils.LOGD("web load", "shouldInterceptRequest**********************end" + url);
            response = super.shouldInterceptRequest(view, url);
        }

        return response;
    }

    /**
     * @description 获取设备的屏幕大小
     */
    private ImageSize getMaxImageSize() {
        // Display metrics reflect the current orientation, so width and height swap when the
        // device rotates; the result is the full screen in pixels.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        return new ImageSize(width, height);
    }

    /**
     * Encodes the whole bitmap as a JPEG at quality 100 into memory and wraps the bytes in a
     * stream, so the full encoded image is held in memory; any transparency is lost in JPEG.
     */
    private InputStream BitmapToStream(Bitmap bm) {
        LogUtils.LOGD("web load", "BitmapToStream************start");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // 把压缩后的数据baos存放到ByteArrayInputStream中
        InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        LogUtils.LOGD("web load", "BitmapToStream************end");
        return isBm;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // Every resource URL the page loads is handed to ImageLoader with memory and disk caching
        // on, which is what later lets shouldInterceptRequest find the file in the disk cache; the
        // empty listener ignores the result.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).build();
        ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener());
    }

    /**
     * Every navigation the page attempts is handed to the system as an ACTION_VIEW intent rather
     * than loaded in this WebView; if no activity can be started, the exception is caught and a
     * toast is shown.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtils.LOGD("web load", "shouldOverrideUrlLoading**********************");
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            view.getContext().startActivity(intent);
        } catch (Exception e) {
            Log.e("open url", e.getMessage());
            DialogMessage.showToast(view.getContext(), "抱歉，打开链接失败");
        }
        // Returning true in both the success and failure cases means the WebView never navigates
        // away from the current content.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogUtils.LOGI("web load", "web info client onPageFinished*****************");

        // JavaScript must be on before the javascript: URLs below are loaded, otherwise the
        // injected scripts do not run.
        view.getSettings().setJavaScriptEnabled(true);
        super.onPageFinished(view, url);

        // Both listener scripts run against the finished DOM, so elements added to the page later
        // are not wired until addImageClickListener is called again.
        addAudioClickListener(view);
        addImageClickListener(view);

        /********************************************************************************************
         * 
         * 将带有data-word-tpl属性的img标签替换为span标签, 属性值作为span的id
         * 修改后:<span id='xxx'></span>
         * 
         *******************************************************************************************/
        String replaceImgTag = "function replaceImgTag() {"
                + "   var imgs = document.getElementsByTagName('img');"
                + "   var size = imgs.length;"
                + "   var j = 0;"
                + "   for(var i = 0; i < size; i ++) {"
                + "       var img = imgs[j];"
                + "       if(img.getAttribute('data-word-tpl') != null) {"
                + "           var nameKey = img.getAttribute('data-word-tpl');"
                + "           var parent = img.parentNode;"
                + "           var tag = document.createElement('span');"
                + "           tag.setAttribute('id', nameKey);"
                + "           parent.replaceChild(tag, img);"
                + "       } else {"
                + "           j ++;"
                + "       }"
                + "   }"
                + "}";
        // The injected script only declares replaceImgTag; it runs when called. The loop reads
        // imgs[j] because getElementsByTagName returns a live list: replacing an image removes it,
        // so the next image shifts into index j. With images [A(tpl), B, C] and size 3: i=0
        // replaces A and the list becomes [B, C]; i=1 keeps B and j becomes 1; i=2 keeps C and j
        // becomes 2.
        view.loadUrl("javascript:" + replaceImgTag);

        // 将内容写入对应id的span标签中显示
        String replaceTagJs = "function setupReceiver(nameTitle, nameValue) {"
                + "   console.log(\"replaceTagJs:\" + nameTitle + nameValue);"
                + "   var tag = document.getElementById(nameTitle);"
                + "   tag.innerHTML = nameValue"
                + "}";
        // setupReceiver looks up the element by id, so replaceImgTag must already have created the
        // span named nameTitle; otherwise getElementById returns null and the innerHTML assignment
        // throws in the page.
        view.loadUrl("javascript:" + replaceTagJs);

        // The listener is notified after the scripts have been queued, so scripts it loads run
        // after these declarations.
        if (listener != null) {
            listener.onPageFinished(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogUtils.LOGD("web load", "onPageStarted**********************" + url);
        // JavaScript is enabled here as well, so scripts the listener injects at page start can
        // run.
        view.getSettings().setJavaScriptEnabled(true);
        super.onPageStarted(view, url, favicon);

        if (listener != null) {
            listener.onPageStarted(view, url, favicon);
        }
    }

    /**
     * Wires only the first element named 'play' and the first named 'pause'. Both call
     * window.External.playOrPause with the play element's data-video-id, so the pause button
     * toggles the same audio. If no External object is present, the call is only written to the
     * console as a warning.
     */
    private void addAudioClickListener(WebView v) {
        v.loadUrl("javascript:(function(){" + "console.log('js start');" + "var playTagNames = document.getElementsByName('play');" + "var subElement = playTagNames[0];"
                + "if (subElement) {"
                + "    console.log('init AudioPlayClick');"
                + "    subElement.addEventListener('click', function()"
                + "    {"
                + "        console.log('onClick AudioPlay');"
                + "        try {"
                + "             console.log(typeof External === 'object');"
                + "             if (typeof External === 'object') {"
                + "                 window.External.playOrPause(this.getAttribute(\"data-video-id\"));"
                + "             } else {"
                + "                var w = 'playOrPause:'.concat(this.getAttribute(\"data-video-id\"));"
                + "                console.warn(w)" + "             }" + "        } catch (e) " + "        {"
                + "            console.log(e);" + "        }" + "     }, false);" + "}"

                + "var pauseTagNames = document.getElementsByName('pause');" + "var pauseElement = pauseTagNames[0];" + "if (pauseElement){ "
                + "    console.log('init AudioPauseClick');"
                + "    pauseElement.addEventListener('click',function()"
                + "    {"
                + "        console.log('onClick AudioPause');"
                + "        try {"
                + "             console.log(typeof External === 'object');"
                + "             var playId = subElement.getAttribute(\"data-video-id\");"
                + "             if (typeof External === 'object') {"
                + "                 window.External.playOrPause(playId);"
                + "             } else {"
                + "                 var w = 'playOrPause:'.concat(playId);"
                + "                 console.warn(w);"
                + "             }"
                + "        } catch (e) "
                + "        {"
                + "            console.log(e);"
                + "        }"
                + "    }, false);"
                + "}"
                + "})()");
    }

    /**
     * For each image except those with id 'errorId' or 'loadingId', the script preloads data-src
     * in a separate Image object. If that image is already complete, src is swapped and the click
     * handler added immediately; otherwise both happen in onload. onerror points the image at
     * loadingFail.png, which this client intercepts and answers with the failure asset. A click
     * calls window.Android.openImageAlbum with data-file-id. The method is public so it can be
     * re-run after the content changes.
     */
    public void addImageClickListener(WebView view) {
        view.loadUrl("javascript:" + "(function () {" + "        var imgs = document.getElementsByTagName('IMG');" + "        for (var i = 0; i < imgs.length; i++) {" + "            var img = imgs[i];"
                + "            if ('errorId' == img.id || 'loadingId' == img.id) {" + "               continue;" + "            }"
                + "            var imgObj = new Image();" + "            var oldSrc = img.getAttribute('data-src');" + "            imgObj.src = oldSrc;"
                + "            if (imgObj.complete) {"
                + "                console.log('imgObj complete');"
                + "                img.src = oldSrc;"
                + "                try {"
                + "                     img.addEventListener('click', function () {"
                + "                       console.log('onClick Image');"
                + "                       console.log(typeof Android === 'object');"
                + "                       if (typeof Android === 'object') {"
                + "                           window.Android.openImageAlbum(this.getAttribute('data-file-id'));"
                + "                       } else {"
                + "                           var w = 'openImageAlbum:'.concat(this.getAttribute('data-file-id'));"
                + "                           console.warn(w);"
                + "                       }"
                + "                     },false);"
                + "                 } catch (e) {"
                + "                      console.error(e);"
                + "                 }" + "            } else {" + "                imgObj.onload = (function (img) {"
                + "                    return function () {" + "                        img.src = img.getAttribute('data-src');"
                + "                        console.log('imgObj onload');" + "                        try {"
                + "                            img.addEventListener('click', function () {"
                + "                                console.log('onClick Image');"
                + "                                console.log(typeof Android === 'object');"
                + "                                if (typeof Android === 'object') {"
                + "                                    window.Android.openImageAlbum(this.getAttribute('data-file-id'));"
                + "                                } else {"
                + "                                    var w = 'openImageAlbum:'.concat(this.getAttribute('data-file-id'));"
                + "                                    console.warn(w);"
                + "                                }"
                + "                             },false);"
                + "                        } catch (e) {"
                + "                            console.error(e);"
                + "                        }"
                + "                    }"
                + "                })(img);"
                + "            }\n"
                + "            imgObj.onerror = (function (img) {"
                + "                return function () {"
                + "                    img.src = '/assets/image/loadingFail.png';" + "                }" + "            })(img);" + "        }" + "    })();");
    }

    /**
     * Errors are only logged; the page is left as WebView shows it and the listener is not told.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        LogUtils.LOGD("web load", "onReceivedError**********************");
    }

    /**
     * 打开assets目录下的图片
     */
    private WebResourceResponse openAssetImage(String fileName) {
        // Derives the MIME type from the text after the last dot; only gif and png are served, and
        // every other case returns a response with null type and stream.
        int index = fileName.lastIndexOf(".");
        // index > 0 rejects names with no dot and names that start with one, such as ".png"; for
        // "video3_app.gif", index is 10 and the suffix is "gif".
        if (index > 0 && index < fileName.length()) {
            InputStream is;
            String suffix = fileName.substring(index + 1);
            String mineType = null;
            if (suffix.equalsIgnoreCase("gif")) {
                mineType = "image/gif";
            } else if (suffix.equalsIgnoreCase("png")) {
                mineType = "image/png";
            } else {
                // Any other extension, such as "jpg", gets an empty response without touching
                // assets.
                return new WebResourceResponse(null, null, null);
            }
            // The file is read from the assets "images" folder; if it is missing, the IOException
            // is printed and the method falls through to the empty response.
            try {
                is = context.getAssets().open("images/" + fileName);

                return new WebResourceResponse(mineType, "utf-8", is);
            } catch (IOException e) {
                e.printStackTrace();

            }
        }
        return new WebResourceResponse(null, null, null);
    }

    /**
     * Example: a URL ending in "photo.png" gives extension "png" and the platform table returns
     * "image/png"; a URL ending in "app.js" returns "application/javascript" before the table is
     * consulted.
     */
    private String guessCachedMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // Older platform tables have no entry for scripts.
        if ("js".equalsIgnoreCase(extension)) {
            return "application/javascript";
        }
        // The extension is lower-cased with Locale.ROOT because the platform table is keyed by
        // lower-case extensions, and a locale-neutral conversion keeps the result independent of
        // the device language.
        String mimeType = extension == null ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
        return mimeType != null ? mimeType : "image/jpeg";
    }

    /**
     * Page lifecycle events forwarded by this client after it has done its own handling.
     */
    public interface PageLoadListener {

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);
    }

}
