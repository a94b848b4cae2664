/*
 * Takes one photo and hands its file path back to the screen that opened this one. Opening the
 * camera waits for three things: the CAMERA permission (requested in initData), a ready preview
 * surface, and no photo under review. So startCamera is called from hasPermission, surfaceCreated,
 * onResume and retake, and its guard lets only the call where all of these hold open the camera. A
 * capture disables the button and passes the JPEG bytes to a CameraTask thread, whose writeSuccess
 * or writeFail moves back to the UI thread. On success the camera is released and the photo is
 * shown for retake or use; onPause and surfaceDestroyed also release the camera.
 */
package com.prirator.android.mt.teacher.activity.camera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBasePermissionActivity;
import com.prirator.android.mt.teacher.activity.base.PermissionListener;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.model.constants.IntentAction;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.ImgLoaderUtil;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 拍照页面：用 android.hardware.Camera 在 CameraSurfaceView 上预览和拍照，照片由 CameraTask 在后台线程旋转并写成 JPEG，
 * 确认“使用照片”后以广播（action com.prirator.android.mt.teacher.camera_action，extra camera_path）
 * 交给注册了 CameraFileBroadcast 的页面。额外参数 key_camera_notice 为显示在预览上方的提示。
 */
public class CameraActivity extends AbstractBasePermissionActivity implements PermissionListener,
        SurfaceHolder.Callback, CameraSurfaceView.CameraWriteCallback {

    private final Logger logger = LoggerFactory.getLogger(CameraActivity.class);

    /**
     * Matched in requestPermissionsResult to pick out this screen's camera request.
     */
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 100;

    private CameraSurfaceView mPreviewSv;
    private ImageView mResultIv;
    private TextView mNoticeTv;
    private TextView mCancelTv;
    private TextView mCaptureTv;
    private TextView mRetakeTv;
    private TextView mUseTv;

    private Camera mCamera;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed. The camera needs a live surface for
     * setPreviewDisplay.
     */
    private boolean mSurfaceReady = false;
    private boolean mPermissionGranted = false;
    /**
     * Stays true from the shutter press until a write result arrives, so a second press cannot
     * start another capture.
     */
    private boolean mTakingPicture = false;
    /** 刚拍好的照片 */
    private String mPhotoPath;

    @Override
    public int getContentView() {
        return R.layout.activity_camera;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mPreviewSv = (CameraSurfaceView) findViewById(R.id.camera_preview_sv);
        mResultIv = (ImageView) findViewById(R.id.camera_result_iv);
        mNoticeTv = (TextView) findViewById(R.id.camera_notice_tv);
        mCancelTv = (TextView) findViewById(R.id.camera_cancel_tv);
        mCaptureTv = (TextView) findViewById(R.id.camera_capture_tv);
        mRetakeTv = (TextView) findViewById(R.id.camera_retake_tv);
        mUseTv = (TextView) findViewById(R.id.camera_use_tv);
        mCancelTv.setOnClickListener(this);
        mCaptureTv.setOnClickListener(this);
        mRetakeTv.setOnClickListener(this);
        mUseTv.setOnClickListener(this);
        mPreviewSv.getHolder().addCallback(this);
    }

    @Override
    public void initData() {
        String notice = getIntent().getStringExtra(Constants.Extra.KEY_CAMERA_NOTICE);
        if (notice != null && !notice.isEmpty()) {
            mNoticeTv.setText(notice);
            mNoticeTv.setVisibility(View.VISIBLE);
        }
        // startCamera does nothing until hasPermission has set mPermissionGranted.
        reqPermission(Manifest.permission.CAMERA, REQUEST_CODE_CAMERA_PERMISSION);
    }

    // ------------------------------------------------------------------ permission

    @Override
    public void hasPermission() {
        mPermissionGranted = true;
        startCamera();
    }

    @Override
    public void requestPermissionsResult(int requestCode, String[] permissionNames, int[] permissionResults) {
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
            // An empty result array, as when the request is interrupted, counts as a denial.
            if (permissionResults.length > 0 && permissionResults[0] == PackageManager.PERMISSION_GRANTED) {
                hasPermission();
            } else {
                showPermissionRationale(Manifest.permission.CAMERA, requestCode);
            }
        }
    }

    @Override
    public void showPermissionRationale(String permissions, int requestCode) {
        // Without the permission the screen cannot work, so it shows a toast and closes.
        DialogMessage.showToast(this, R.string.act_camera_no_permission);
        back();
    }

    // ------------------------------------------------------------------ camera

    private void startCamera() {
        // Example: onResume runs before the surface exists, so mSurfaceReady is false and this
        // returns. surfaceCreated later calls again and opens the camera. A non-null mCamera
        // prevents a second open, and a pending mPhotoPath keeps the camera closed during review.
        if (!mPermissionGranted || !mSurfaceReady || mCamera != null || mPhotoPath != null) {
            return;
        }
        try {
            // Camera.open() returns null on a device with no back-facing camera. The thrown
            // IOException sends that case to the same handler as other open failures.
            mCamera = Camera.open();
            if (mCamera == null) {
                throw new IOException("no back camera");
            }
            // Only the preview display is rotated. The picture bytes are not affected by this
            // setting.
            mCamera.setDisplayOrientation(90);
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPictureFormat(android.graphics.ImageFormat.JPEG);
            mCamera.setParameters(parameters);
            mCamera.setPreviewDisplay(mPreviewSv.getHolder());
            mCamera.startPreview();
        } catch (Exception e) {
            logger.error("open camera failed", e);
            // A half-opened camera is released before closing, so the device is not left holding
            // it.
            releaseCamera();
            DialogMessage.showToast(this, R.string.act_camera_unavailable);
            back();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            try {
                // stopPreview can throw if the preview never started. The camera is released
                // either way.
                mCamera.stopPreview();
            } catch (Exception e) {
                logger.warn("stop preview failed", e);
            }
            mCamera.release();
            // Nulling the field lets the startCamera guard open the camera again later.
            mCamera = null;
        }
    }

    private void takePicture() {
        // Does nothing with no open camera or while a capture is still being written.
        if (mCamera == null || mTakingPicture) {
            return;
        }
        mTakingPicture = true;
        mCaptureTv.setEnabled(false);
        try {
            // Only the JPEG callback is supplied. Android stops the preview on takePicture, which
            // is why writeFail restarts it.
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // 旋转和写文件放到后台线程
                    new Thread(new CameraTask(data, CameraActivity.this, getPhotoDirPath()), "camera-task").start();
                }
            });
        } catch (RuntimeException e) {
            // A synchronous failure goes through writeFail, so the flag, the button and the
            // preview are reset the same way as a failed write.
            logger.error("take picture failed", e);
            writeFail();
        }
    }

    /**
     * 照片存到相册可见的目录（调用方会把它加入系统图库）
     */
    private String getPhotoDirPath() {
        File dir = new File(ImgLoaderUtil.downFocusTeach);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The path ends with a separator, so a file name can be appended directly.
        return dir.getAbsolutePath() + File.separator;
    }

    @Override
    public void writeSuccess(final String filePath) {
        // Both write callbacks run on the CameraTask thread, so the UI work is posted to the main
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTakingPicture = false;
                mPhotoPath = filePath;
                // Setting mPhotoPath before releasing keeps startCamera from reopening the camera,
                // for example in onResume, until retake clears it.
                releaseCamera();
                showResult(true);
            }
        });
    }

    @Override
    public void writeFail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Re-enables capture and restarts the preview that takePicture stopped, so the
                // user can try again without leaving.
                mTakingPicture = false;
                mCaptureTv.setEnabled(true);
                DialogMessage.showToast(CameraActivity.this, R.string.act_camera_save_fail);
                if (mCamera != null) {
                    try {
                        mCamera.startPreview();
                    } catch (RuntimeException e) {
                        logger.warn("restart preview failed", e);
                    }
                }
            }
        });
    }

    private void showResult(boolean show) {
        if (show) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at a quarter of the width and height, a sixteenth of the pixels; a 4000x3000
            // photo becomes 1000x750. This keeps the preview bitmap small while the file stays
            // full size.
            options.inSampleSize = 4;
            Bitmap bitmap = BitmapFactory.decodeFile(mPhotoPath, options);
            mResultIv.setImageBitmap(bitmap);
        } else {
            mResultIv.setImageDrawable(null);
        }
        mResultIv.setVisibility(show ? View.VISIBLE : View.GONE);
        mRetakeTv.setVisibility(show ? View.VISIBLE : View.GONE);
        mUseTv.setVisibility(show ? View.VISIBLE : View.GONE);
        mCancelTv.setVisibility(show ? View.GONE : View.VISIBLE);
        mCaptureTv.setVisibility(show ? View.GONE : View.VISIBLE);
        mCaptureTv.setEnabled(true);
    }

    /**
     * 把照片交给打开相机的页面
     */
    private void usePhoto() {
        Intent intent = new Intent(IntentAction.CAMERA_ACTION);
        // Setting the package limits delivery to this app's receivers.
        intent.setPackage(getPackageName());
        intent.putExtra(Constants.Extra.CAMERA_PATH, mPhotoPath);
        sendBroadcast(intent);
        finish();
    }

    private void retake() {
        if (mPhotoPath != null) {
            // The rejected file is deleted. The path is cleared so the startCamera guard allows
            // reopening.
            new File(mPhotoPath).delete();
            mPhotoPath = null;
        }
        showResult(false);
        startCamera();
    }

    @Override
    public void onClick(int viewId) {
        switch (viewId) {
            case R.id.camera_cancel_tv:
                back();
                break;
            case R.id.camera_capture_tv:
                takePicture();
                break;
            case R.id.camera_retake_tv:
                retake();
                break;
            case R.id.camera_use_tv:
                usePhoto();
                break;
            default:
                break;
        }
    }

    // ------------------------------------------------------------------ surface

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview display is gone, so the camera is released. startCamera stays blocked until
        // surfaceCreated sets the flag again.
        mSurfaceReady = false;
        releaseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the camera released in onPause. The guard makes this a no-op if the surface or
        // permission is not ready yet, or a photo is under review.
        startCamera();
    }

    @Override
    protected void onPause() {
        // Releasing on pause frees the camera for other apps. The reviewed photo path is kept.
        releaseCamera();
        super.onPause();
    }

    @Override
    public String getName() {
        return getString(R.string.act_camera_title);
    }
}
