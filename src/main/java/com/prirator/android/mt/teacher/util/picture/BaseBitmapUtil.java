/*
 * Shrinks a photo in three steps that can be chained: radioCompress decodes the source subsampled
 * and scaled to fit the bounds in a PicturePropertiesBean, correctPictureAngle rotates it by the
 * source file's EXIF degree, and compressImage re-encodes it as JPEG at falling quality until it
 * fits the size limit, optionally saving the bytes. The first two recycle their input whenever
 * they return a different bitmap, so callers must keep only the returned one.
 */
package com.prirator.android.mt.teacher.util.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prirator.android.mt.teacher.util.ImageCompressUtil;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的比例压缩、角度纠正与质量压缩。
 */
public class BaseBitmapUtil {

    private static final Logger logger = LoggerFactory.getLogger(BaseBitmapUtil.class);

    /** 质量压缩的起始与最低质量 */
    private static final int START_QUALITY = 100;
    /**
     * With these values the loop tries qualities 100, 90, 80 down to 10, at most ten encodes, and
     * never goes below 10.
     */
    private static final int MIN_QUALITY = 10;
    private static final int QUALITY_STEP = 10;

    private BaseBitmapUtil() {
    }

    /**
     * 比例压缩：按源图宽高与最大宽高计算采样率解码，再把仍超出最大宽高的图片等比缩小到范围内。
     *
     * @return 缩放后的图片，源文件无法解码时为 null
     */
    public static Bitmap radioCompress(PicturePropertiesBean pro) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pro.getSrcPath(), options);
        // The bounds-only decode allocates no pixels; a non-positive size means the file is
        // missing or is not a decodable image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int maxWidth = (int) pro.getMaxWidth();
        int maxHeight = (int) pro.getMaxHeight();
        options.inSampleSize = ImageCompressUtil.calculateInSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(pro.getSrcPath(), options);
        if (bitmap == null) {
            return null;
        }
        // Example: after sampling to 1600x1200 with bounds 800x800, scale is min(0.5, 0.667) =
        // 0.5, which is passed to stretchBitmap. Bounds of zero or less skip this step.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (maxWidth > 0 && maxHeight > 0 && scale < 1f) {
            Bitmap scaled = ImageCompressUtil.stretchBitmap(bitmap, scale);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    /**
     * 按源文件 EXIF 中的旋转角度把图片转正。
     */
    public static Bitmap correctPictureAngle(Bitmap bitmap, PicturePropertiesBean pro) {
        if (bitmap == null) {
            return null;
        }
        int degree = ImageCompressUtil.readPictureDegree(pro.getSrcPath());
        if (degree == 0) {
            return bitmap;
        }
        Bitmap rotated = ImageCompressUtil.rotateBitmap(degree, bitmap);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * 质量压缩：从质量 100 起逐步降低，直到 JPEG 大小不超过 pro 的最大大小（最低质量 10）；
     * pro 指定了保存路径时同时写入该文件。
     *
     * @param recycle 压缩后是否回收 bitmap
     */
    public static byte[] compressImage(Bitmap bitmap, boolean recycle, PicturePropertiesBean pro) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = START_QUALITY;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        long maxBytes = pro.getMaxSizeKB() * 1024L;
        // Example: a 300 KB limit is 307200 bytes; if quality 100 gives 500 KB and 90 gives 280
        // KB, the loop stops at 90. If even quality 10 is too large, that output is returned
        // anyway.
        while (out.size() > maxBytes && quality > MIN_QUALITY) {
            quality -= QUALITY_STEP;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] bytes = out.toByteArray();
        // The bytes are already copied out, but recycle=true requires that the caller no longer
        // uses this bitmap.
        if (recycle) {
            bitmap.recycle();
        }
        // A write failure is only logged; the compressed bytes are still returned.
        if (StringUtils.isNotEmpty(pro.getTargetPath())) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(pro.getTargetPath());
                fos.write(bytes);
            } catch (IOException e) {
                logger.error("save compressed image to " + pro.getTargetPath() + " failed", e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return bytes;
    }
}
