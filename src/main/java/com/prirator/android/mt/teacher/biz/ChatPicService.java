/*
 * Turns a camera shot or an album pick into a picture message. Both callbacks write a bitmap as
 * quality-100 JPEG into a timestamp-named file in the camera cache directory, then pass the file's
 * absolute path to sendPicMessage. The camera path takes the bitmap from the result's "data"
 * extra. The album path reads the selection map stored in FocusTeachData and decodes only the
 * first entry's file. Exceptions while writing or sending are swallowed, and the stream is flushed
 * and closed in finally.
 */
package com.prirator.android.mt.teacher.biz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prirator.android.mt.teacher.model.FocusTeachData;
import com.prirator.android.mt.teacher.model.ReplyFile;
import com.prirator.android.mt.teacher.util.KeyValueDiskCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

/**
 * 发送图片服务类
 */
public class ChatPicService extends AbstractChatSendService {

    public static final int MAX_PHOTO_COUNT_SEND = 20; // 最多发送20张
    public static final ChatPicService INSTANCE = new ChatPicService();

    /**
     * 相机回调
     * @param resultCode {@link Activity#RESULT_OK}
     * @param data
     */
    public void onCameraBack(int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled capture, does nothing.
        if (resultCode == Activity.RESULT_OK) {
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            OutputStream fOut = null;
            File dirFile = KeyValueDiskCache.getCacheDir(KeyValueDiskCache.CacheType.CAMERA);
            // File names come from the current millisecond, so two saves in the same millisecond
            // would use the same file.
            File file = new File(dirFile, System.currentTimeMillis() + ".png");
            try {
                fOut = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

                sendPicMessage(file.getAbsolutePath());
            } catch (Exception e) {
            } finally {
                // fOut is still null when opening the file threw, so there is nothing to close.
                if (fOut != null) {
                    try {
                        fOut.flush();
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 从相册获取图片回调
     * 
     * @param resultCode {@link Activity#RESULT_OK}
     * @param data
     */
    public void onPicFolderBack(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // what the album's commit leaves there (NewPhotosActivity)
            Map<Object, Object> selectMap = (Map<Object, Object>) FocusTeachData.getInstance().get_Obj();
            // 只选择一个图片
            Iterator<Object> itSelect = selectMap.keySet().iterator();
            // An empty selection sends nothing, and with several entries only the first in
            // key-iteration order is used.
            if (itSelect.hasNext()) {
                ReplyFile replyFile = (ReplyFile) selectMap.get(itSelect.next());
                OutputStream fOut = null;
                File dirFile = KeyValueDiskCache.getCacheDir(KeyValueDiskCache.CacheType.CAMERA);
                File file = new File(dirFile, System.currentTimeMillis() + ".png");
                // decodeFile returns null for an unreadable image; compress then throws
                // NullPointerException, which the catch below swallows, so nothing is sent.
                Bitmap bitmap = BitmapFactory.decodeFile(replyFile.getFilePath());
                try {
                    fOut = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

                    sendPicMessage(file.getAbsolutePath());
                } catch (Exception e) {
                } finally {
                    if (fOut != null) {
                        try {
                            fOut.flush();
                            fOut.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

}
