/*
 * Stateless bitmap helpers for photo handling: a power-of-two decode sample size, a stretch factor
 * for undersized results, scaling, EXIF orientation, rotation, and JPEG encoding. rotatePicture
 * chains readPictureDegree and rotateBitmap, then writes the result back to the file and recycles
 * the bitmaps it created.
 */
package com.prirator.android.mt.teacher.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩、缩放与旋转。
 */
public class ImageCompressUtil {

    private static final Logger logger = LoggerFactory.getLogger(ImageCompressUtil.class);

    private ImageCompressUtil() {
    }

    /**
     * 采样率：在解码后的宽高都不小于目标宽高的前提下取最大的 2 的幂。
     * options 须先以 inJustDecodeBounds 解码过，outWidth/outHeight 为原图尺寸。
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Example: a 4000x3000 original with a 1000x750 target gives halves of 2000x1500. The loop
        // goes 1 → 2 → 4 and stops at 4, because 2000/4 = 500 < 1000. Decoding at 4 yields
        // 1000x750.
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // A non-positive target means no limit, so the image is decoded at full size.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        // An image already within the target keeps sample size 1; sampling never enlarges.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * 拉伸比例：采样后的图片在任一边上小于目标尺寸的 targetZoomRatio 倍时（被压得太小），
     * 返回等比放大到刚好放进目标尺寸的比例（大于 1）；否则返回 1，表示无需拉伸，可直接裁剪。
     */
    public static float calculateStretchSize(int width, int height, int targetWidth, int targetHeight,
                                             float targetZoomRatio) {
        if (width <= 0 || height <= 0) {
            return 1f;
        }
        // Example: a 400x300 bitmap, a 1000x750 target and ratio 0.5. Since 400 < 500, scale =
        // min(2.5, 2.5) = 2.5, giving 1000x750. A 600x450 bitmap passes both bounds and gets 1.
        if (width < targetWidth * targetZoomRatio || height < targetHeight * targetZoomRatio) {
            float scale = Math.min((float) targetWidth / width, (float) targetHeight / height);
            // The result is never below 1, so this never shrinks an image.
            return scale > 1f ? scale : 1f;
        }
        return 1f;
    }

    /**
     * 按比例缩放图片。
     */
    public static Bitmap stretchBitmap(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // With scale 1 the matrix is the identity, and createBitmap may return the source object
        // itself, so check before recycling the source.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 读取照片 EXIF 中记录的旋转角度（0、90、180、270）。
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Only the three pure rotations are mapped; mirrored and unknown orientations give 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file counts as upright, so rotatePicture leaves it alone.
            logger.warn("read exif of {} failed: {}", path, e.toString());
            return 0;
        }
    }

    /**
     * 顺时针旋转图片，返回新的图片。
     */
    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        // A null bitmap, or any multiple of 360 including negative ones, returns the input object
        // unchanged.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 按 EXIF 角度把照片文件转正：有旋转角度时解码、旋转，并以 JPEG 写回原文件（新文件不再带旋转信息）。
     */
    public static void rotatePicture(String path) {
        int degree = readPictureDegree(path);
        if (degree == 0) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return;
        }
        Bitmap rotated = rotateBitmap(degree, bitmap);
        // The source is recycled only when rotation produced a separate bitmap; otherwise the
        // bitmap about to be written would be recycled.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // The output is always JPEG at quality 100, whatever the original format was.
            rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            logger.error("rotate picture " + path + " failed", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            // The rotated bitmap is recycled in finally, so it is released whether the write
            // succeeded or failed.
            rotated.recycle();
        }
    }

    /**
     * 图片的 JPEG 字节（质量 100）。
     */
    public static byte[] getBitmapBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole encoded image is held in memory before the array is returned.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }
}
