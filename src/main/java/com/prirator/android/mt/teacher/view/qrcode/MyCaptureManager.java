/*
 * Subclass of CaptureManager that overrides its result, timeout and camera-failure hooks without
 * calling super. Decoded text goes to OnReadStateListener.onGetScanInfo, empty text or a timeout
 * goes to onFailed, and a camera failure goes to the CaptureCallBack.
 */
package com.prirator.android.mt.teacher.view.qrcode;

import android.app.Activity;
import android.text.TextUtils;

import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureCallBack;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 扫码管理：沿用zxing-android-embedded的CaptureManager打开相机、识别一次，
 * 但识别结果不再关闭页面返回，而是交给OnReadStateListener（页面自行提交并跳转结果页）；
 * 相机打不开时通过CaptureCallBack通知页面，而不是弹框退出。
 */
public class MyCaptureManager extends CaptureManager {

    private static final Logger logger = LoggerFactory.getLogger(MyCaptureManager.class);

    private final CaptureCallBack mCaptureCallBack;
    private OnReadStateListener mReadStateListener;

    public MyCaptureManager(Activity activity, DecoratedBarcodeView barcodeView, CaptureCallBack captureCallBack) {
        super(activity, barcodeView);
        mCaptureCallBack = captureCallBack;
    }

    public void setReadStateListener(OnReadStateListener listener) {
        mReadStateListener = listener;
    }

    @Override
    protected void returnResult(BarcodeResult rawResult) {
        // A null result is treated like empty text and leads to onFailed, and the text is logged
        // whether or not a listener is set.
        String text = rawResult == null ? null : rawResult.getText();
        logger.info("scan result: " + text);
        // Without a listener the scan result is dropped after logging.
        if (mReadStateListener == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            mReadStateListener.onFailed();
        } else {
            mReadStateListener.onGetScanInfo(text);
        }
    }

    @Override
    protected void returnResultTimeout() {
        // A timeout reaches the listener as the same onFailed call as an empty result, so the two
        // cannot be told apart.
        if (mReadStateListener != null) {
            mReadStateListener.onFailed();
        }
    }

    @Override
    protected void displayFrameworkBugMessageAndExit() {
        logger.warn("camera error");
        // Only the callback is notified here; the base error dialog and exit are not run.
        if (mCaptureCallBack != null) {
            mCaptureCallBack.onCaptureError();
        }
    }

    /**
     * 识别结果回调
     */
    public interface OnReadStateListener {
        /** 识别到内容 */
        void onGetScanInfo(String info);

        /** 识别失败（内容为空或超时） */
        void onFailed();
    }
}
