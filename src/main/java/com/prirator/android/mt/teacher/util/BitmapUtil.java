/*
 * Reads an image file's pixel size by decoding only its header and returns it as {width, height}.
 */
package com.prirator.android.mt.teacher.util;

import android.graphics.BitmapFactory;

/**
 * 图片尺寸工具。
 */
public class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * 读取图片文件的宽高（只解码边界，不加载像素）。
     *
     * @return {宽, 高}，无法解码时为 {0, 0}
     */
    public static int[] getSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A failed decode leaves outWidth and outHeight at -1, and Math.max clamps that to 0.
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }
}
