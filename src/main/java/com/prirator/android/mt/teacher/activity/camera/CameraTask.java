/*
 * Decodes captured image bytes, rotates the bitmap 90 degrees, saves it as a JPEG in a file named
 * by the current time in milliseconds, and reports the saved path or a failure to an optional
 * callback. All inputs are fixed at construction, so run() can be handed to a thread or executor
 * and needs no further calls.
 */
package com.prirator.android.mt.teacher.activity.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class CameraTask implements Runnable {

    private CameraSurfaceView.CameraWriteCallback callback;
    private byte[] data;
    private String imageFilePath;

    public CameraTask(byte[] data, CameraSurfaceView.CameraWriteCallback callback, String imageFilePath) {
        this.data = data;
        this.callback = callback;
        this.imageFilePath = imageFilePath;
    }

    @Override
    public void run() {
        BufferedOutputStream bos = null;
        Bitmap bm = null;
        try {
            // Byte data must be a format BitmapFactory can decode; on a null result the next line
            // throws and the catch block reports writeFail.
            bm = BitmapFactory.decodeByteArray(data, 0, data.length); // 数据转为图片

            // 将图片旋转90度
            Matrix m = new Matrix();
            m.postRotate(90);
            // Rotation swaps the dimensions, so a 640x480 capture is saved as 480x640; the final
            // true turns on filtering while resampling.
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
                    m, true);

            // imageFilePath is joined with no separator, so it must end with one: "photos/" and
            // time 12345 give "photos/12345.jpg".
            String filename = imageFilePath + System.currentTimeMillis() + ".jpg";
            File file = new File(filename);
            if (!file.exists()) {
                file.createNewFile();
            }
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bm.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            bos.flush();
            bos.close();
            // Nulled after closing so the finally block does not flush and close the stream a
            // second time.
            bos = null;
            if (callback != null) {
                callback.writeSuccess(filename);
            }

        } catch (Exception e) {
            e.printStackTrace();

            if (callback != null) {
                callback.writeFail();
            }
        } finally {
            // Cleanup runs on both paths, closing a stream left open by an exception and freeing
            // the rotated bitmap's pixel memory.
            try {
                if (bos != null) {
                    bos.flush();
                    bos.close();
                }
                if (bm != null) {
                    bm.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.writeFail();
                }
            }
        }
    }
}
