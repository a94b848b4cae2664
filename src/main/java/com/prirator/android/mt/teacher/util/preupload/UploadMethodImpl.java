/*
 * Carries out uploads for the queue by building RangeUploadTask jobs from the SDK, running them
 * with TaskUtil and relaying each task's outcome to the registered UploadResultCallback. Images
 * are first opened scaled through BitmapUtil and sent as a bitmap, while audio is sent from its
 * file path. Both carry the same form fields, including the application's current token.
 */
package com.prirator.android.mt.teacher.util.preupload;

import android.graphics.Bitmap;

import com.prirator.android.components.mt.sdk.KeyValue;
import com.prirator.android.components.mt.sdk.support.http.range.RangeUploadTask;
import com.prirator.android.components.mt.sdk.support.task.TaskCallback;
import com.prirator.android.components.mt.sdk.util.TaskUtil;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.util.picture.BitmapUtil;
import com.prirator.android.mt.teacher.util.picture.PicturePropertiesBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UploadMethodImpl extends UploadMethod implements TaskCallback {

    /**
     * form data of the file upload interface
     */
    private List<KeyValue> temporaryFileFormData() {
        // Built anew for each upload, so each request carries the token held by the application
        // model at that moment.
        KeyValue kv;
        List<KeyValue> formData = new ArrayList<>();
        kv = new KeyValue("token", MTApplication.getModel().getEduToken());
        formData.add(kv);
        kv = new KeyValue("type", "3");
        formData.add(kv);
        return formData;
    }

    private PicturePropertiesBean picturePropertiesBean(String filePath) {
        return new PicturePropertiesBean(filePath, "", 900.0F, 1300.0F);
    }

    @Override
    public boolean uploadImage(long localId, String filePath) {
        try {
            Bitmap bitmap = BitmapUtil.openScaleImage(picturePropertiesBean(filePath));
            // When no usable bitmap is obtained, failure is reported straight through the callback
            // and true is returned; the queue then ignores the start result because it has already
            // moved past this file.
            if (bitmap == null || bitmap.isRecycled()) {
                if (uploadResultCallback != null) {
                    uploadResultCallback.onFailure(localId);
                }
                return true;
            }
            RangeUploadTask task = new RangeUploadTask(localId, APPConfiguration.getUploadfileURL(), bitmap,
                    filePath, "upload", temporaryFileFormData(), this);
            TaskUtil.execute(task);
        } catch (Exception e) {
            e.printStackTrace();
            // A thrown exception returns false; the queue then runs its own onFailure, marking the
            // file FAILED and moving on.
            return false;
        }
        return true;
    }

    @Override
    public boolean uploadAudio(long localId, String filePath) {
        try {
            RangeUploadTask task = new RangeUploadTask(localId, APPConfiguration.getUploadfileURL(), filePath,
                    "upload", temporaryFileFormData(), this);
            TaskUtil.execute(task);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean cancel(long localId) {
        // Always returns false, so PreUploadQueue.cancel reports the current upload as not
        // cancelled and it keeps running.
        return false;
    }

    @Override
    public void onSuccessful(long taskId, String svrId) {
        if (uploadResultCallback != null) {
            uploadResultCallback.onSuccessful(taskId, svrId);
        }
    }

    @Override
    public void onFailure(long taskId, Throwable throwable) {
        // The cause is dropped; the queue only learns which task failed.
        if (uploadResultCallback != null) {
            uploadResultCallback.onFailure(taskId);
        }
    }

    @Override
    public void onProcess(long taskId, long current, long total) {

    }

    @Override
    public void onCanceled(long taskId) {
        if (uploadResultCallback != null) {
            uploadResultCallback.onCanceled(taskId);
        }
    }

}
