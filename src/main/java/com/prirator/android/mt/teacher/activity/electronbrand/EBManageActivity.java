/*
 * Hosts a web page inside a WebView and connects it to native photo capture and upload. initData
 * builds the page URL with the user's token, registers a receiver for camera results, attaches the
 * WebView clients and a JavaScript bridge, then loads the page. When the page calls
 * callCameraAndAlbum through the bridge, mAction records whether a list load or a single update is
 * in progress and a camera/album dialog opens. The chosen photo path comes back through the camera
 * broadcast or onActivityResult and goes to the presenter for upload. The presenter reports back
 * through the notify methods, which call page functions chosen by mAction; camera permission is
 * requested on each start.
 */
package com.prirator.android.mt.teacher.activity.electronbrand;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.NewPhotosActivity;
import com.prirator.android.mt.teacher.activity.base.AbstractBasePermissionActivity;
import com.prirator.android.mt.teacher.activity.camera.BroadcastCallback;
import com.prirator.android.mt.teacher.activity.camera.CameraActivity;
import com.prirator.android.mt.teacher.activity.camera.CameraFileBroadcast;
import com.prirator.android.mt.teacher.biz.electronbrand.EBManagePresenter;
import com.prirator.android.mt.teacher.biz.electronbrand.IEBManageView;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.model.FocusTeachData;
import com.prirator.android.mt.teacher.model.ReplyFile;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.model.constants.PermissionCode;
import com.prirator.android.mt.teacher.util.Device;
import com.prirator.android.mt.teacher.util.GeneralUtils;
import com.prirator.android.mt.teacher.util.ImgLoaderUtil;
import com.prirator.android.mt.teacher.util.L;
import com.prirator.android.mt.teacher.util.storage.FileUtil;
import com.prirator.android.mt.teacher.util.uri.UriToPathUtil;
import com.prirator.android.mt.teacher.view.dialog.SFAlertDialog;
import com.prirator.android.mt.teacher.view.dialog.SFListDialog;
import com.prirator.android.mt.teacher.view.loadview.SFLoadingView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Function: 电子品牌管理
 * -------------------------------------
 */
public class EBManageActivity extends AbstractBasePermissionActivity implements SFLoadingView.LoadingRefreshListener, IEBManageView, SFAlertDialog.SFAlertDialogListener, BroadcastCallback
{
    /**
     * Request codes matched in onActivityResult: 1 and 2 serve the WebView file chooser callbacks,
     * 3 serves the chooser opened from callCameraAndAlbumByJSInterface; the album picker uses the
     * literal 260.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;
    private final static int FILECHOOSER_RESULTCODE_JSIF = 3;
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    private static String TAG = EBManageActivity.class.getSimpleName();

    protected SFAlertDialog mAlertDialog;
    private L log = new L(EBManageActivity.class);
    private EBManagePresenter presenter;
    private CameraFileBroadcast broadcast;

    private SFLoadingView mLoadView;
    private boolean mError;
    private WebView mWebView;
    /**
     * Untyped callback for the older chooser path; set in openFileChooserBelowA5 and cleared once
     * a single Uri (or null) has been delivered.
     */
    private ValueCallback mUploadMessage;
    private String mUrl;
    private SFListDialog dialog;

    /**
     * Callback for the Android 5 chooser path; it receives an array holding one Uri, or null when
     * nothing was picked.
     */
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    /**
     * File the system camera is told to write to; createCameraIntent sets it and every result
     * branch resets it to "", because a RESULT_OK with null data is read as a camera capture into
     * this path.
     */
    private String mCameraFilePath = "";

    private final static int LOAD = 1;
    private final static int UPDATE = 2;

    /**
     * Selects which page functions the notify methods call; the bridge writes it before the dialog
     * opens, and uploads finished later read it.
     */
    private int mAction = LOAD;
    /**
     * Remembers which permission dialog variant was shown, so clickOk knows whether to ask again
     * or open system settings.
     */
    private boolean showRationale = false;

    @Override
    public int getContentView()
    {
        return R.layout.activity_eb_manage;
    }

    @Override
    public void initView(Bundle savedInstanceState)
    {
        mLoadView = (SFLoadingView) findViewById(R.id.sf_load_view);
        mWebView = (WebView) findViewById(R.id.web_view);

        // Remote debugging is switched on from API 19; the setting is static and covers every
        // WebView in the process.
        if (Build.VERSION.SDK_INT >= 19)
        {
            mWebView.setWebContentsDebuggingEnabled(true);
        }

        // A fixed text zoom of 100 stops page text from scaling with the system font size; before
        // API 14 the older TextSize setting is used instead, guarded by a catch.
        if (Build.VERSION.SDK_INT >= (14))
        {
            mWebView.getSettings().setTextZoom(100);
        }
        else
        {
            try
            {
                mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        WebSettings settings = mWebView.getSettings();
        // JavaScript is required for the bridge and for the javascript: URLs the notify methods
        // load; DOM storage gives the page its local storage.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
    }

    @Override
    public void initData()
    {
        presenter = new EBManagePresenter(this);

        // The literal "app-publish.conf" contains "publish" but not "test", so the second branch
        // is the one taken: the configured H5 address with the token as a query parameter.
        if ("app-publish.conf".contains("test"))
        {
            //测试环境
            mUrl = "http://192.168.52.104:80/assets/h5app/grade-clazz/show-grade-clazz?token=" + MTApplication.getModel().getEduToken();
        }
        else if ("app-publish.conf".contains("publish"))
        {
            //生产环境
            mUrl = APPConfiguration.getMessage2ebH5URL() + "?token=" + MTApplication.getModel().getEduToken();
        }
        else
        {
            //开发测试环境
            mUrl = "http://192.168.48.128:3001";
        }

        // The receiver forwards camera broadcasts to onReceive; it stays registered until
        // onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.prirator.android.mt.teacher.camera_action");
        broadcast = new CameraFileBroadcast(this);
        registerReceiver(broadcast, filter);
        initListener();
        // Listeners are attached before the first load so the initial page events reach the
        // client.
        doRefresh();
    }

    @SuppressLint("JavascriptInterface")
    private void initListener()
    {
        mLoadView.setRefreshListener(this);

        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                // Cleared on each page start so a failure from an earlier load cannot keep
                // showSuccess from running.
                mError = false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                super.onReceivedError(view, request, error);
                // Only main-frame failures switch to the error view; failing images or scripts
                // inside the page are ignored.
                if (request.isForMainFrame())
                {
                    mError = true;
                    showError();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
            {
                super.onReceivedHttpError(view, request, errorResponse);
                log.i("onReceivedHttpError");
                if (request.isForMainFrame())
                {
                    mError = true;
                    showError();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                log.i("onPageFinished:" + url);

                // onPageFinished also fires after a failed load; checking mError keeps the error
                // view on screen in that case.
                if (!mError)
                {
                    showSuccess();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                log.i(url);
                // Both overrides only log and fall back to the default, so the WebView still loads
                // every URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url)
            {
                log.i(url);
                return super.shouldInterceptRequest(view, url);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient()
        {

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID)
            {
                log.i("onConsoleMessage: " + message + "(" + sourceID + ":" + lineNumber + ")");
                super.onConsoleMessage(message, lineNumber, sourceID);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage)
            {
                log.i("onConsoleMessage: [" + consoleMessage.messageLevel() + "] , " + consoleMessage.message() + "(" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
            {
                log.i("onJsPrompt: [" + url + "] , " + message + ", " + defaultValue);
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result)
            {
                // Page alerts appear as a native dialog; result.confirm() is called at once so the
                // script continues without waiting for the user, and returning true marks the
                // alert as handled.
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle("提示")
                        .setMessage(message)
                        .setPositiveButton("确定", null);
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                dialog.show();
                result.confirm();
                return true;
            }

            // These chooser hooks only log; none of them stores or answers the callback.
            public void openFileChooser(ValueCallback uploadMsg)
            {
                log.i("openFileChooser" + uploadMsg);
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType)
            {
                log.i("openFileChooser:" + uploadMsg + acceptType);
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType,
                                        String capture)
            {
                log.i("openFileChooser:" + uploadMsg + acceptType + capture);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
            {
                // Only logs; returning true tells the WebView the app has taken the chooser
                // request.
                log.i("onShowFileChooser");
                return true;
            }
        });

        // Exposes the bridge to page script as window.web_js_bridge; on API 17 and later only its
        // @JavascriptInterface methods can be called.
        mWebView.addJavascriptInterface(new MyJavaScriptInterface(this), "web_js_bridge");
    }

    @Override
    public void onClick(int id)
    {

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Runs on every start; the outcome arrives in requestPermissionsResult.
        reqPermission(Manifest.permission.CAMERA, PermissionCode.PERMISSION_CAMERA);
    }

    @Override
    public String getName()
    {
        return getString(R.string.wisdom_electron_brand);
    }

    @Override
    protected void onDestroy()
    {
        // Teardown order: detach the presenter, unregister the receiver, then delete this page's
        // camera directory before the base class finishes.
        if (presenter != null)
        {
            presenter.detachView();
        }

        if (broadcast != null)
        {
            unregisterReceiver(broadcast);
        }

        deleteCameraPhoto();
        super.onDestroy();
    }

    /**
     * 选择图片或拍照的 chooser
     */
    private Intent createDefaultOpenableIntent()
    {
        // The chooser lists image pickers from the GET_CONTENT intent plus the camera as an extra
        // entry; building the camera intent also assigns a fresh mCameraFilePath.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        Intent chooser = createChooserIntent(createCameraIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, intent);
        return chooser;
    }

    private Intent createChooserIntent(Intent... intents)
    {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        // A blank title keeps the chooser header empty.
        chooser.putExtra(Intent.EXTRA_TITLE, " ");
        return chooser;
    }

    /**
     * 打开系统相机
     */
    private Intent createCameraIntent()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Each call makes a new timestamped name, e.g. <work dir>1234.jpg, so earlier captures are
        // not overwritten.
        mCameraFilePath = getImageFilePath();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        return intent;
    }

    private void openFileChooserBelowA5(ValueCallback uploadMsg)
    {
        mUploadMessage = uploadMsg;
        // The chooser is wrapped once more in createChooser before starting.
        startActivityForResult(Intent.createChooser(createDefaultOpenableIntent(), " "), FILECHOOSER_RESULTCODE);
    }

    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg)
    {
        mUploadMessageForAndroid5 = uploadMsg;
        startActivityForResult(createDefaultOpenableIntent(), FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    private void showSuccess()
    {
        // View changes are posted through the application handler and run as a separate message on
        // that handler's thread.
        MTApplication.myHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                mLoadView.setGone();
                // After the first successful load the client is removed, so later navigation no
                // longer switches the loading or error views; history is cleared a second later so
                // back leaves the screen instead of returning to entries from the load.
                mWebView.setWebViewClient(null);
                mWebView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mWebView.clearHistory();
                    }
                }, 1000);
            }
        });
    }

    private void showError()
    {
        MTApplication.myHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                mLoadView.showErr(R.string.load_fail_try_again);
            }
        });
    }

    @Override
    public void back()
    {
        onBackPressed();
    }

    @Override
    public void onBackPressed()
    {
        // Back steps through web history first and closes the screen only when there is none.
        if (mWebView.canGoBack())
        {
            mWebView.goBack();
        }
        else
        {
            super.back();
        }
    }

    @Override
    public void doRefresh()
    {
        // Without a network the page is not loaded and the error view shows at once.
        if (NetworkUtil.isNetworkConnected(this))
        {
            mLoadView.showLoading(R.string.contact_pull_on);
            mWebView.loadUrl(mUrl);
            // 不在日志中输出 token
            Log.i("clazz url:", mUrl.split("\\?")[0]);
        }
        else
        {
            mLoadView.showErr(R.string.connect_service_fail);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Each chooser branch finishes its callback exactly once and resets the camera path, even
        // on cancel, so the next request starts clean.
        switch (requestCode)
        {
            case FILECHOOSER_RESULTCODE:
                if (null == mUploadMessage)
                {
                    break;
                }
                Uri result = null;
                // RESULT_OK with null data means the camera wrote to EXTRA_OUTPUT, so the saved
                // path becomes a file Uri; a cancel leaves result null and null is still
                // delivered.
                if (data == null && resultCode == Activity.RESULT_OK)
                {
                    result = Uri.parse("file://" + mCameraFilePath);
                }
                    /*获取选择照片的的Uri*/
                else if (data != null && resultCode == Activity.RESULT_OK)
                {
                    result = data.getData();
                }

                // Reset before delivery so a later picker result cannot reuse this capture's path.
                mCameraFilePath = "";
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
                break;
            case FILECHOOSER_RESULTCODE_FOR_ANDROID_5:
                if (null == mUploadMessageForAndroid5)
                {
                    break;
                }

                Uri pickedUri = null;
                if (data == null && resultCode == Activity.RESULT_OK)
                {
                    pickedUri = Uri.parse("file://" + mCameraFilePath);
                }
                    /*获取选择照片的的Uri*/
                else if (data != null && resultCode == Activity.RESULT_OK)
                {
                    pickedUri = data.getData();
                }

                mCameraFilePath = "";

                // The Android 5 callback needs an array: a picked Uri is wrapped as a one-element
                // array, and a cancel delivers null.
                if (pickedUri != null)
                {
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[]{pickedUri});
                }
                else
                {
                    mUploadMessageForAndroid5.onReceiveValue(null);
                }
                mUploadMessageForAndroid5 = null;
                break;

            case FILECHOOSER_RESULTCODE_JSIF:
                String resultPath = "";
                // For the bridge chooser a camera shot already has a file path, while a picked Uri
                // is turned into an absolute path by UriToPathUtil; an upload starts only when
                // that path is non-empty.
                if (data == null && resultCode == Activity.RESULT_OK)
                {
                    resultPath = mCameraFilePath;
                }
                else
                {
                    Uri resultJS = null;
                    if (data != null && resultCode == Activity.RESULT_OK)
                    {
                        resultJS = data.getData();

                    }

                    resultPath = UriToPathUtil.getImageAbsolutePath(this, resultJS);
                }

                mCameraFilePath = "";
                if (GeneralUtils.isNotNullOrEmpty(resultPath))
                {
                    // The page is told an upload is running before the presenter starts it, so it
                    // can show progress.
                    notifyUploading();
                    ReplyFile replyFile = presenter.getReplyFileByString(resultPath);
                    presenter.uploadResource(replyFile);
                }

                break;

            // Result of the album picker opened from showActionDialog. Picked files are read from
            // the FocusTeachData singleton as a LinkedHashMap, so selection order is kept; each is
            // marked upload type 1, and the store is cleared so the next selection starts empty.
            case 260:
                if (resultCode == Activity.RESULT_OK)
                {
                    List<ReplyFile> replyFiles = new ArrayList<>();
                    LinkedHashMap<String, ReplyFile> filesMap = (LinkedHashMap<String, ReplyFile>) FocusTeachData.getInstance().get_Obj();
                    for (Object key : filesMap.keySet())
                    {
                        ReplyFile replyFile = filesMap.get(key);
                        replyFile.setUploadType(1);
                        replyFiles.add(replyFile);
                    }

                    FocusTeachData.getInstance().clearAllData();
                    notifyUploading();
                    presenter.uploadResources(replyFiles);
                }

                break;

            default:
                break;
        }
    }

    //生成保存照片的文件路径
    private String getImageFilePath()
    {
        // A millisecond timestamp and ".jpg" are appended to the string FileUtil returns for the
        // work directory.
        String imageFilePath = FileUtil.createNewFile(getAppWorkFilePath());
        imageFilePath += System.currentTimeMillis() + ".jpg";
        return imageFilePath;
    }

    public String getAppWorkFilePath()
    {
        // The path ends in a separator, e.g. <app work path>/<focusTeachForH5CameraImage>/, so a
        // file name can be appended directly.
        String appWorkFilePath = FileUtil.getAppWorkPath(this) + File.separator + ImgLoaderUtil.focusTeachForH5CameraImage + File.separator;
        return appWorkFilePath;
    }

    private void deleteCameraPhoto()
    {
        String dir = getAppWorkFilePath();
        FileUtil.deleteDirectory(dir);
    }

    /**
     * The check compares strings lexicographically: "4.4.1" and "4.4.2" give false, "4.4.10" also
     * falls between them and gives false, while "4.3" or "5.0" give true.
     */
    private boolean isSupportH5Input()
    {
        // 系统版本在 4.4.1 到 4.4.2 之间时返回 false
        String deviceOsVersion = Device.getInstance().getDeviceOsVersion();
        return deviceOsVersion.compareTo("4.4.1") < 0 || deviceOsVersion.compareTo("4.4.2") > 0;
    }

    @Override
    public void notifyUploadSuccess(String ffsId)
    {
        // LOAD calls the list function and UPDATE the single-item one; the id is placed inside a
        // single-quoted JavaScript string literal.
        switch (mAction)
        {
            case LOAD:
                mWebView.loadUrl("javascript: loadedListOriginalFileId('" + ffsId + "')");
                break;

            case UPDATE:
                mWebView.loadUrl("javascript: loadedOriginalFileId('" + ffsId + "')");
                break;
        }
    }

    @Override
    public void notifyUploading()
    {
        // Same dispatch as notifyUploadSuccess, but it calls the loading functions with an empty
        // id to signal that an upload has started.
        switch (mAction)
        {
            case LOAD:
                mWebView.loadUrl("javascript: loadingListOriginalFileId('')");
                break;

            case UPDATE:
                mWebView.loadUrl("javascript: loadingOriginalFileId('')");
                break;
        }
    }

    @Override
    public void notifyUploadFailed()
    {
        // Failure reuses the loaded functions with an empty id, so the page ends its progress
        // state without a file.
        switch (mAction)
        {
            case LOAD:
                mWebView.loadUrl("javascript: loadedListOriginalFileId('')");
                break;

            case UPDATE:
                mWebView.loadUrl("javascript: loadedOriginalFileId('')");
                break;
        }
    }

    @Override
    public void updateToken()
    {
        // Pushes the current token into the already loaded page; onEventMainThread calls it after
        // a successful login.
        mWebView.loadUrl("javascript: updateToken('" + MTApplication.getModel().getEduToken() + "')");
    }

    private void callCameraAndAlbumByJSInterface(String content)
    {
        // Text that matches neither phrase leaves mAction unchanged; the chooser opens either way.
        if (content.equalsIgnoreCase("callCameraAndAlbum load pic"))
        {
            mAction = LOAD;
        }
        else if (content.equalsIgnoreCase("callCameraAndAlbum update pic"))
        {
            mAction = UPDATE;
        }

        startActivityForResult(Intent.createChooser(createDefaultOpenableIntent(), " "), FILECHOOSER_RESULTCODE_JSIF);
    }

    public class MyJavaScriptInterface
    {
        /**
         * Bridge methods run on a WebView background thread, so mAction is set there and the
         * dialog is posted to the UI thread.
         */
        private Activity mActivity;

        public MyJavaScriptInterface(Activity activity)
        {
            this.mActivity = activity;
        }

        @JavascriptInterface
        public void callCameraAndAlbum(final String content)
        {
            log.i("callCameraAndAlbum called:" + content);

            if (content.equals("callCameraAndAlbum update pic"))
            {
                mAction = UPDATE;
            }
            else if (content.equals("callCameraAndAlbum load pic"))
            {
                mAction = LOAD;
            }

            mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    showActionDialog();
                }
            });
        }
    }

    @Override
    public void hasPermission()
    {
        Log.i(TAG, "hasPermission");
    }

    @Override
    public void requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Granted only when the first result is PERMISSION_GRANTED; an empty result or a denial
        // leads to the explanation dialog.
        if (requestCode == PermissionCode.PERMISSION_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            hasPermission();
        }
        else
        {
            showPermissionRationale(Manifest.permission.CAMERA, PermissionCode.PERMISSION_CAMERA);
        }
    }

    @Override
    public void showPermissionRationale(String permission, int code)
    {
        String content = null;
        // When the rationale should be shown, the user can still be asked, so OK asks again;
        // otherwise OK opens app settings and closes the screen.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
        {
            showRationale = true;
            content = String.format(getString(R.string.permission_tip_none), "相机", "方便您使用拍照功能");
            showAlert("获取相机", content);
            mAlertDialog.setCancelText("取消");
            mAlertDialog.setOKText("确定");
        }
        else
        {
            showRationale = false;
            content = String.format(getString(R.string.permission_tip_new), "相机", "方便您使用拍照功能");
            showAlert("获取相机", content);
            mAlertDialog.setCancelText("取消");
            mAlertDialog.setOKText("去设置");
        }

        // The dialog carries the request code as its tag and cannot be dismissed, so the user must
        // pick a button.
        mAlertDialog.setTag(code);
        mAlertDialog.setCancelable(false);
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.setSFAlertDialogListener(this);
    }

    private void showAlert(String title, String content)
    {
        // One dialog instance is reused and only shown when it is not already visible, so repeated
        // denials do not stack dialogs.
        if (mAlertDialog == null)
        {
            mAlertDialog = new SFAlertDialog(this, title, content);
        }
        else
        {
            mAlertDialog.setTitle(title);
            mAlertDialog.setDialogTheme(SFAlertDialog.MTDIALOG_THEME.HAS_TITLE_TWO);
            mAlertDialog.setContent(content);
        }

        if (!mAlertDialog.isShowing())
        {
            mAlertDialog.show();
        }
    }

    @Override
    public void clickCancel(int tag)
    {
        // Refusing the permission prompt closes the screen.
        finish();
    }

    @Override
    public void clickOk(String input, int tag)
    {
        if (showRationale)
        {
            reqPermission(Manifest.permission.CAMERA, PermissionCode.PERMISSION_CAMERA);
        }
        else
        {
            jumpToPermissionSetting(this);
            finish();
        }
    }

    @Override
    public void singleOk(String input, int tag)
    {

    }

    @Override
    public void onReceive(Intent intent)
    {
        Log.d(TAG, "take photo ok");
        // The path comes in the "camera_path" extra; a missing or empty path starts no upload.
        String resultPath = intent.getStringExtra("camera_path");
        if (GeneralUtils.isNotNullOrEmpty(resultPath))
        {
            notifyUploading();
            ReplyFile replyFile = presenter.getReplyFileByString(resultPath);
            presenter.uploadResource(replyFile);
        }
    }

    /**
     * 显示Action
     */
    private void showActionDialog()
    {
        // The dialog is built once and reused, but its listener is reset each time, so the two
        // entries always map to camera and album.
        List<String> action = new ArrayList<>();
        action.add("拍照");
        action.add("从相册选择");

        if (dialog == null)
        {
            dialog = new SFListDialog(this, action);
        }

        dialog.setOnItemSelectedListener(new SFListDialog.SFListDialogItemSelected()
        {
            @Override
            public void onItemSelected(int position)
            {
                switch (position)
                {
                    //拍照
                    case 0:
                        // CameraActivity is started without a request code; its photo returns
                        // through the camera broadcast handled in onReceive.
                        Intent cameraIntent = new Intent(EBManageActivity.this, CameraActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("key_camera_notice", getString(R.string.notice_camera_landscape));
                        cameraIntent.putExtras(bundle);
                        startActivity(cameraIntent);
                        break;
                    //我的相册
                    case 1:
                        Intent intent = new Intent();
                        intent.setClass(EBManageActivity.this, NewPhotosActivity.class);
                        // The album picker is limited to one picture, starts with none selected,
                        // and its result comes back under request code 260.
                        intent.putExtra("pic_selector_type", -1);
                        intent.putExtra("pic_selector_start_from", "from_add_eb_msg");
                        intent.putExtra(Constants.Extra.PIC_SELECTOR_MAX_COUNT, 1);
                        intent.putExtra("pic_selector_current_count", 0);
                        startActivityForResult(intent, 260);
                        break;
                }
            }

            @Override
            public void onItemDisabled(int position)
            {

            }
        });

        dialog.show();
    }

    /**
     * Only a successful login is handled, and it pushes the renewed token into the page.
     */
    public void onEventMainThread(Event event)
    {
        switch (event)
        {
            case LOGIN_STATUS_SUCCESSFUL:
                updateToken();
                break;
        }
    }
}
