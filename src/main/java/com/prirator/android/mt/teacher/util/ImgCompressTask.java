/*
 * Compresses the image file at a ReplyFile's path on whatever thread runs this Runnable, then
 * reports the outcome through the callback given at construction. The callback fires on that same
 * worker thread, so it must hand UI work back to the main thread itself.
 */
package com.prirator.android.mt.teacher.util;

import android.content.Context;

import com.prirator.android.mt.teacher.model.ImgCompressCallbackInterface;
import com.prirator.android.mt.teacher.model.ReplyFile;

/**
 * Description : 压缩图片线程
 */
public class ImgCompressTask implements Runnable {

    private static final String TAG = "ImgTask";

    private Context context;

    private ReplyFile imgFile;

    private ImgCompressCallbackInterface taskCallback;

    private boolean upload;

    public ImgCompressTask(Context context, ReplyFile imgFile, ImgCompressCallbackInterface callback, boolean upload) {
        this.context = context;
        this.imgFile = imgFile;
        this.upload = upload;
        this.taskCallback = callback;
    }

    @Override
    public void run() {

        String path = imgFile.getFilePath();
        boolean result = UploadImgUtil.getCompressImg(path);
        // When upload is false the compression still runs, but its result is dropped and neither
        // callback method is invoked.
        if (upload) {
            if (result) {
                taskCallback.onSuccessful(imgFile);
            } else {
                taskCallback.onFail(imgFile);
            }
        }
    }
}
