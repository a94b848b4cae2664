/*
 * A camera barcode-scanning screen that requests the camera permission in every onStart and builds
 * its capture manager only when hasPermission runs. It lets decoding run only while a network is
 * available. A decoded string goes to CustomScanBiz through onGetScanInfo while a progress dialog
 * shows. The biz answers through the ScanResultCallBack methods, each of which hides the dialog
 * and opens ScanResultActivity. A connectivity receiver registered in initView pauses or resumes
 * decoding as the network changes, and mStopped makes it ignore broadcasts after onStop. A refused
 * permission or a capture error shows a non-cancelable alert whose buttons either ask again, open
 * settings, or finish.
 */
package com.prirator.android.mt.teacher.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBasePermissionActivity;
import com.prirator.android.mt.teacher.biz.CustomScanBiz;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.model.constants.PermissionCode;
import com.prirator.android.mt.teacher.view.CustomViewfinderView;
import com.prirator.android.mt.teacher.view.dialog.SFAlertDialog;
import com.prirator.android.mt.teacher.view.dialog.SFProgressDialog;
import com.prirator.android.mt.teacher.view.qrcode.MyCaptureManager;
import com.journeyapps.barcodescanner.CaptureCallBack;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraSettings;

public class CustomScanActivity extends AbstractBasePermissionActivity implements MyCaptureManager.OnReadStateListener, CustomScanBiz.ScanResultCallBack, SFAlertDialog.SFAlertDialogListener, CaptureCallBack {
    /**
     * Null until initScanViewAfterPermission runs, which is why every lifecycle call checks it
     * first. Each call of hasPermission replaces it with a new instance.
     */
    private MyCaptureManager capture;
    /**
     * Kept because the capture manager is built later, after permission is granted, and must still
     * restore from the state that initView received.
     */
    private Bundle savedInstanceState;
    private DecoratedBarcodeView barcodeScannerView;
    private FrameLayout networkDisabledFl;
    private ProgressDialog dialog;
    private TextView mScanNoticeTv;
    private CustomScanBiz mBiz;
    private ConnectivityManager connectivityManager;
    protected SFAlertDialog mAlertDialog;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Records which alert variant was shown last, so clickOk knows whether to request the
     * permission again or to open the settings screen.
     */
    private boolean showRationale = false;
    /**
     * True from onStop until the next onStart. While it is true the receiver ignores connectivity
     * changes, so a network change cannot restart the camera on a hidden screen.
     */
    private boolean mStopped = false;
    @Override
    public void initView(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        barcodeScannerView = (DecoratedBarcodeView)findViewById(R.id.zxing_barcode_scanner);
        networkDisabledFl = (FrameLayout)findViewById(R.id.network_disabled_fl);
        mScanNoticeTv = (TextView)barcodeScannerView.findViewById(R.id.zxing_notice_view);
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is unregistered in onDestroy. Failures there are caught and printed, so a
        // missing registration does not crash teardown.
        registerReceiver(mReceiver, mFilter);
        // The scanner view becomes visible 200 ms later on the main looper. onDestroy clears the
        // handler, so this cannot run after destruction.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                barcodeScannerView.setVisibility(View.VISIBLE);
            }
        }, 200);
    }

    private void initScanViewAfterPermission() {
        capture = new MyCaptureManager(this, barcodeScannerView,this);
        capture.setReadStateListener(this);
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        // These four settings are applied to the barcode view's camera settings after
        // initializeFromIntent, so they are the values set last.
        barcodeScannerView.getBarcodeView().getCameraSettings().setMeteringEnabled(true);
        barcodeScannerView.getBarcodeView().getCameraSettings().setBarcodeSceneModeEnabled(false);
        barcodeScannerView.getBarcodeView().getCameraSettings().setFocusMode(CameraSettings.FocusMode.AUTO);
        barcodeScannerView.getBarcodeView().getCameraSettings().setExposureEnabled(true);
    }
    @Override
    public void initData() {
        mBiz = new CustomScanBiz(this);
        if(null != getIntent() && null != getIntent().getExtras()) {
            final Bundle bundle = getIntent().getExtras();
            if(null != bundle){
                // Uses the "scanTitle" extra when present, falling back to the scan_title string.
                // With no extras at all, the title is left as is.
                String title = bundle.getString("scanTitle",getString(R.string.scan_title));
                mTitleTv.setText(title);
            }
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_qrcode_scanner;
    }
    @Override
    public void onClick(int id) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        mStopped = false;
        // Runs on every return to the screen, including back from ScanResultActivity or the
        // settings screen. Scanning therefore restarts only through this permission check.
        reqPermission(Manifest.permission.CAMERA, PermissionCode.PERMISSION_CAMERA);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mStopped = true;
        // Camera and decoding stop whenever the screen is hidden; they restart only through
        // hasPermission or a connectivity broadcast while started.
        if(null != capture) capture.onPause();
        stopDecode();
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(null != capture) capture.onDestroy();
        hideProgressDialog();
        // Drops the pending 200 ms visibility runnable along with any other queued work.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(null != capture) capture.onSaveInstanceState(outState);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the key first; the base activity sees it only when the view
        // returns false.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public String getName() {
        return getString(R.string.scan_title);
    }

    /**
     * Builds the dialog lazily and shows it only if it is not already showing and the activity is
     * not finishing, so repeated scans do not stack dialogs.
     */
    private void showProgressDialog(){
        if(dialog == null){
            dialog = new SFProgressDialog(this);
        }
        if(dialog != null){
            if(!dialog.isShowing() && !isFinishing()){
                dialog.show();
            }
        }
    }

    /**
     * Clears the reference after dismissing, so the next show builds a fresh dialog. It does
     * nothing when the dialog is not showing.
     */
    private void hideProgressDialog(){
        if(dialog != null && dialog.isShowing() && !isFinishing()){
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onGetScanInfo(final String info) {
        showProgressDialog();
        mBiz.initData(info);
    }

    @Override
    public void onFailed() {
        hideProgressDialog();
        // A failed read uses the same result screen as other errors, with type 0 and the
        // scan_qrcode_failed message.
        onScanResultException(0,getString(R.string.scan_qrcode_failed));
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!mStopped && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                // A null NetworkInfo means there is no active network and is treated like an
                // unavailable one.
                if( info != null && info.isAvailable()) {
                    resumeDecode();
                } else {
                    stopDecode();
                }
            }
        }
    };

    /**
     * Before permission, capture is null, so only the overlay and the viewfinder change; the
     * camera and decoder start once capture exists.
     */
    private void resumeDecode() {
        networkDisabledFl.setVisibility(View.GONE);
        ((CustomViewfinderView)barcodeScannerView.getViewFinder()).resume();
        if(null != capture) {
            capture.onResume();
            capture.decode();
        }
    }

    /**
     * Works on the barcode view directly rather than through capture, so it can run before
     * permission is granted, when capture is still null.
     */
    private void stopDecode() {
        networkDisabledFl.setVisibility(View.VISIBLE);
        ((CustomViewfinderView)barcodeScannerView.getViewFinder()).pause();
        barcodeScannerView.getBarcodeView().pause();
        barcodeScannerView.getBarcodeView().stopDecoding();
    }

    /**
     * The result flag is true for the default-password and submit-success paths and false for the
     * exception paths. pwd is non-empty only from onGetDefaultPwd, where msg is empty.
     */
    private void openResultActivity(int type,String msg,String pwd,boolean result) {
        final Bundle b = new Bundle();
        b.putInt("scan_type", type);
        b.putString("scan_value",msg);
        b.putString("scan_default_pwd",pwd);
        b.putBoolean("scan_result",result);
        openActivityForResult(ScanResultActivity.class, b, Constants.REQUEST_CODE_SCAN_RESULT);
    }

    //获取默认密码
    @Override
    public void onGetDefaultPwd(int type, String pwd) {
        hideProgressDialog();
        openResultActivity(type,"",pwd,true);
    }

    //扫描结果异常情况处理
    @Override
    public void onScanResultException(int type,String msg) {
        hideProgressDialog();
        openResultActivity(type,msg,"",false);
    }

    @Override
    public void onSubmitScanSuccess(int type,String msg) {
        hideProgressDialog();
        openResultActivity(type,msg,"",true);
    }

    @Override
    public void onSubmitScanResultException(int type,String msg) {
        hideProgressDialog();
        openResultActivity(type,msg,"",false);
    }

    @Override
    public void hasPermission() {
        initScanViewAfterPermission();
        if(NetworkUtil.isNetworkConnected(this)) {
            resumeDecode();
        } else{
            stopDecode();
        }
    }

    @Override
    public void requestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is read, because this request code is used for the single
        // camera permission.
        if (requestCode == PermissionCode.PERMISSION_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            hasPermission();
        } else {
            showPermissionRationale(Manifest.permission.CAMERA, PermissionCode.PERMISSION_CAMERA);
        }
    }

    @Override
    public void showPermissionRationale(String s, int code) {
        // True when the user denied before without choosing never to be asked again. OK then
        // requests again. Otherwise OK opens the app settings and the screen finishes.
        if(ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {
            showRationale = true;
            String content = String.format(getString(R.string.permission_tip_none), "相机", "方便您使用拍照功能");
            showAlert("获取相机", content);
            mAlertDialog.setCancelText("取消");
            mAlertDialog.setOKText("确定");
        } else{
            showRationale = false;
            String content = String.format(getString(R.string.permission_tip_new), "相机", "方便您使用拍照功能");
            showAlert("获取相机", content);
            mAlertDialog.setCancelText("取消");
            mAlertDialog.setOKText("去设置");
        }
        // Not cancelable by back or an outside touch, so the user must pick: cancel finishes the
        // activity.
        mAlertDialog.setTag(code);
        mAlertDialog.setCancelable(false);
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.setSFAlertDialogListener(this);
    }
    /**
     * Reuses one dialog. On reuse, the title, theme and content are reset before showing, so text
     * from the other variant does not linger.
     */
    private void showAlert(String title,String message){
        if(null == mAlertDialog) {
            mAlertDialog = new SFAlertDialog(this, title, message);
        } else {
            mAlertDialog.setTitle(title);
            mAlertDialog.setDialogTheme(SFAlertDialog.MTDIALOG_THEME.HAS_TITLE_TWO);
            mAlertDialog.setContent(message);
        }
        if(!mAlertDialog.isShowing()){
            mAlertDialog.show();
        }
    }

    @Override
    public void clickCancel(int tag) {
        finish();
    }

    @Override
    public void clickOk(String input, int tag) {
        if (showRationale) {
            reqPermission(Manifest.permission.CAMERA, PermissionCode.PERMISSION_CAMERA);
        } else {
            jumpToPermissionSetting(this);
            finish();
        }
    }

    @Override
    public void singleOk(String input, int tag) {

    }

    @Override
    public void onCaptureError() {
        showPermissionRationale(Manifest.permission.CAMERA, PermissionCode.PERMISSION_CAMERA);
    }
}
