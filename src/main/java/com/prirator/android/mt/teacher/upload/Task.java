/*
 * Uploads one reply file and turns the upload library's callbacks into UploadTaskCallback calls
 * keyed by a string task id. run picks the path: image files are first turned into a thumbnail
 * bitmap and uploaded from that bitmap, while other files are uploaded from their path. Both paths
 * send the same form data, a token and the upload type. The RangeUploadTask is kept in a field so
 * cancel can reach it, and it reports back through this object's TaskCallback methods. Equality
 * and hashing use only the task id, so collections treat two Task objects for the same file id as
 * one.
 */
package com.prirator.android.mt.teacher.upload;

import android.graphics.Bitmap;

import com.prirator.android.components.mt.sdk.KeyValue;
import com.prirator.android.components.mt.sdk.support.http.range.RangeUploadTask;
import com.prirator.android.components.mt.sdk.support.task.TaskCallback;
import com.prirator.android.components.mt.sdk.util.TaskUtil;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.model.ReplyFile;
import com.prirator.android.mt.teacher.model.ResourceFile;
import com.prirator.android.mt.teacher.util.LogUtils;
import com.prirator.android.mt.teacher.util.UploadImgUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Task implements Runnable, TaskCallback {

    private static final String TAG = "TASK";

    private TaskStatus status;
    private ReplyFile replyFile;
    private RangeUploadTask task;
    private UploadTaskCallback callback;

    public Task(ReplyFile replyFile, UploadTaskCallback callback) {
        this.callback = callback;
        this.replyFile = replyFile;
    }

    public void setStatus(TaskStatus status) {
        this.status = status;
    }

    public String getTaskId() {
        // The numeric id from the reply file is turned into its decimal string, which is the form
        // every UploadTaskCallback call receives.
        return String.valueOf(replyFile.getTaskId());
    }

    public void cancel() {
        // Before run has created the upload there is nothing to cancel, so calling this early has
        // no effect and no onCanceled is reported.
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    public void run() {
        if (isImageFile()) {
            Bitmap bp = UploadImgUtil.getImageThumbnail(replyFile.getFilePath());
            // A missing or recycled thumbnail ends the task with onFailure and no upload is
            // attempted.
            if (bp == null || bp.isRecycled()) {
                callback.onFailure(getTaskId(), new Throwable("unknown error occur when compressing image file"));
                return;
            }
            initUploadTask(bp);
        } else {
            initUploadTask(replyFile);
        }
    }

    /**
     * @description 上传之前，先判断是否需要压缩图片
     * @return true文件处理成功
     */
    private boolean preProcess() {
        String filePath = replyFile.getFilePath();

        // Returns whatever UploadImgUtil.getCompressImg reports for the file path.
        return UploadImgUtil.getCompressImg(filePath);
    }

    /**
     * @description 判断是否为图片类型
     */
    private boolean isImageFile() {
        return replyFile.getFileType() == ReplyFile.TYPE_IMG;
    }

    private void initUploadTask(ReplyFile file) {
        // These two fields match what getFormData builds for the bitmap path, so both upload
        // routes send the same token and type.
        List<KeyValue> formData = new ArrayList<KeyValue>();
        KeyValue kv1 = new KeyValue("token", MTApplication.getModel().getEduToken());
        formData.add(kv1);
        KeyValue kv2 = new KeyValue("type", file.getUploadType() + "");
        formData.add(kv2);
        try {
            long taskId = file.getTaskId();
            // If this constructor throws an IOException, it is printed and reported to the
            // caller through onFailure.
            task = new RangeUploadTask(taskId, APPConfiguration.getUploadfileURL(), file.getFilePath(), "upload", formData, this);
            TaskUtil.execute(task);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(getTaskId(), e);
        }
    }

    private void initUploadTask(Bitmap bp) {
        try {
            long taskId = replyFile.getTaskId();
            // The bitmap is sent together with the original path; an IOException from creating the
            // upload is printed and reported through onFailure.
            task = new RangeUploadTask(taskId, APPConfiguration.getUploadfileURL(), bp, replyFile.getFilePath(), "upload", getFormData(replyFile), this);
            TaskUtil.execute(task);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            callback.onFailure(getTaskId(), ioe);
        }
    }

    private List<KeyValue> getFormData(ReplyFile replyFile) {
        List<KeyValue> formData = new ArrayList<KeyValue>();
        KeyValue kv1 = new KeyValue("token", MTApplication.getModel().getEduToken());
        formData.add(kv1);
        KeyValue kv2 = new KeyValue("type", replyFile.getUploadType() + "");
        formData.add(kv2);

        return formData;
    }

    @Override
    public void onSuccessful(long taskId, String fileId) {
        // Success reports whose id does not match this file are dropped without any callback.
        if (replyFile.getTaskId() == taskId) {
            LogUtils.LOGD("Task(" + taskId + ") upload onSuccessful: " + fileId);
            // The result copies path, type, task id and second from the reply file, and adds the
            // file id returned by the server.
            ResourceFile fileResult = new ResourceFile();
            fileResult.setPath(replyFile.getFilePath());
            fileResult.setFileType(replyFile.getFileType());
            fileResult.setTaskId(replyFile.getTaskId());
            fileResult.setSecond(replyFile.getSecond());
            fileResult.setFileId(fileId);
            // 回调函数
            callback.onSuccessful(getTaskId(), this, fileResult);
        }
    }

    @Override
    public void onFailure(long taskId, Throwable throwable) {
        // Unlike onSuccessful, failures are forwarded without checking the reported id.
        LogUtils.LOGD("Task(" + taskId + ") upload onFailure ");
        callback.onFailure(getTaskId(), throwable);
    }

    @Override
    public void onProcess(long taskId, long complete, long size) {
        // The library's byte counts are dropped; listeners always receive 0 and 0.
        callback.onProcess(getTaskId(), 0, 0);
    }

    @Override
    public void onCanceled(long taskId) {
        LogUtils.LOGD("Task(" + taskId + ") cancel when uploading");
        callback.onCanceled(getTaskId());
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Task)) {
            return false;
        }

        if (this == o) {
            return true;
        }

        Task t = (Task) o;
        // Two tasks for the same reply file id are equal even if they hold different callbacks or
        // upload states.
        return getTaskId().equals(t.getTaskId());
    }

    @Override
    public int hashCode() {

        return getTaskId().hashCode();
    }
}
