/*
 * Registers an image file with the system media store by asking MediaScannerConnection to scan its
 * absolute path; null or missing files are skipped without error.
 */
package com.prirator.android.mt.teacher.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * 相册工具。
 */
public class PhotoHelper {

    private PhotoHelper() {
    }

    /**
     * 把新拍摄或新保存的照片加入系统媒体库，使其出现在相册中。
     */
    public static void insertNewPic(Context context, File file) {
        if (file == null || !file.exists()) {
            return;
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(),
                new String[]{file.getAbsolutePath()}, null, null);
    }
}
