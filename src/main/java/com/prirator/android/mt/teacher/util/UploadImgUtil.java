/*
 * Shrinks and reshapes image files and bitmaps for upload and display. One routine re-encodes a
 * file over 250 KB in place as high-quality JPEG. The others decode a file in two passes: the
 * first reads only its bounds to pick a target size and an inSampleSize, and the second decodes at
 * that rate, crops or stretches toward the target and rotates by the angle ImageCompressUtil reads
 * from the file. Targets come either from the screen through ActivityUtil or from a fixed 900 by
 * 1300 box. The methods are static, share only the log tag, and each catches its own exceptions.
 */
package com.prirator.android.mt.teacher.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 上传图片压缩工具类
 * Image compression
 */
public class UploadImgUtil {
    private static final String TAG = "UploadImgUtil";

    /**
     * 获取压缩后的图片，如果图片大于250K将进行图片质量压缩
     * @param path 文件路径
     * @return 始终返回true
     */
    public static boolean getCompressImg(String path) {
        //获取图片地址和大小
        File f = new File(path);
        // Size is in whole KB and truncated, so a file of 250.9 KB counts as 250 and is left alone
        // by the check below. A missing file has length 0, so nothing is done and true is still
        // returned.
        int size = (int) (f.length() / 1024);
        Log.i("UploadImgUtil原文件大小：", String.valueOf(size + "KB"));
        if (size > 250) {
            Bitmap bitmap;
            Bitmap compressedImg = null;
            boolean isCompressed = false;
            //我们仅压缩大于250K的图片
            bitmap = BitmapFactory.decodeFile(path);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.reset();
            try {
                // Quality is 250*100/size, which stays below 100 because size exceeds 250. For
                // example, 260 KB gives 96, which is kept, while 500 KB gives 50, which the floor
                // below lifts to 95. Quality therefore always lands between 95 and 99.
                int scale = 250 * 100 / size;
                if (scale < 95 ) { //我们对图片的操作最多降低质量到原来的95%
                    scale = 95;
                }
                Log.i("UploadImgUtil压缩比例：", String.valueOf(scale));
                // The file is re-encoded as JPEG whatever its original format. If decodeFile
                // returned null this call throws, and the outer catch logs the unchanged file
                // size.
                bitmap.compress(Bitmap.CompressFormat.JPEG, scale, baos);//scale为压缩质量
                FileOutputStream fos = null;
                try {
                    // The JPEG bytes overwrite the source path. A write failure is only printed,
                    // and the caller still gets true.
                    fos = new FileOutputStream(new File(path));
                    fos.write(baos.toByteArray());
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i("UploadImgUtil压缩后大小：", String.valueOf(new File(path).length() / 1024 + "KB"));
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("UploadImgUtil错误文件大小：", String.valueOf(new File(path).length() / 1024 + "KB"));
            }
            try {
                // 回收原位图
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    System.gc();
                }
                // 回收压缩后的图片
                if (isCompressed && !compressedImg.isRecycled()) {
                    compressedImg.recycle();
                    System.gc();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 获取按屏幕尺寸压缩并按拍摄方向旋转后的图片
     *
     * @param context  上下文对象
     * @param filePath 文件路径
     * @return 缩放后的图片，失败时为null
     */
    public static Bitmap getCompressedRotatedBitmap(Context context, String filePath) {
        int compressedWidth = 0; //压缩后图片的宽度
        int compressedHeight = 0; //压缩后图片的高度
        Bitmap tmpBmp = null;
        float targetZoomRatio = 0.5f; //放大到的目标比率

        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            // 第一轮压缩：计算调整尺寸与inSampleSize比例
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            // After a decode error both bounds are -1, which takes the square branch below. The
            // null bitmap from the second decode then throws, and the method returns null.
            int sourceWidth = options.outWidth;
            int sourceHeight = options.outHeight;
            Log.d(TAG, "Source Image Path :" + filePath);
            Log.d(TAG, "Source Image Size :" + String.valueOf(new File(filePath).length() / 1024 + "KB"));
            Log.i(TAG, "Source image width :" + sourceWidth);
            Log.i(TAG, "Source image height :" + sourceHeight);
            // Targets follow orientation. Portrait uses the screen width and the screen height
            // less 96 dp and the status bar. Square uses the screen width on both sides. Landscape
            // keeps the source aspect, so 4000×3000 on a 1080 px wide screen gives 1080×810.
            if (sourceWidth < sourceHeight) {
                compressedWidth = ActivityUtil.getScreenWidth(context);
                compressedHeight = (int) (ActivityUtil.getScreenHeight(context)
                                                - ActivityUtil.dip2px(context, 96)
                                                - ActivityUtil.getStatusBarHeight(context));

            } else if (sourceWidth == sourceHeight) {
                compressedWidth = ActivityUtil.getScreenWidth(context);
                compressedHeight = compressedWidth;
            } else {
                compressedWidth = ActivityUtil.getScreenWidth(context);
                compressedHeight = compressedWidth * sourceHeight / sourceWidth;
            }
            // calculateInSampleSize reads the source bounds still held in options, so it must run
            // before the second decode overwrites outWidth and outHeight.
            options.inSampleSize = ImageCompressUtil.calculateInSampleSize(options, compressedWidth, compressedHeight);
            Log.i(TAG, "Compressed image width :" + compressedWidth);
            Log.i(TAG, "Compressed image height :" + compressedHeight);
            Log.i(TAG, "Compressed inSampleSize :" + options.inSampleSize);

           /* 第二轮压缩*/
            options.inJustDecodeBounds = false;
            // After this full decode, options.outWidth and outHeight hold the sampled bitmap's
            // size, which calculateStretchSize compares against the target.
            tmpBmp = BitmapFactory.decodeFile(filePath, options);
            int tmpBitmapBufferSize = tmpBmp.getRowBytes() * tmpBmp.getHeight() / 1024;
            Log.d(TAG, "Compressed Bitmap Size :" + String.valueOf(tmpBitmapBufferSize + "KB"));

            float inStretchSize = ImageCompressUtil.calculateStretchSize(options.outWidth, options.outHeight,
                    compressedWidth, compressedHeight, targetZoomRatio);
            // A factor above 1 enlarges the sampled bitmap by that factor and resets the target to
            // the enlarged size. Otherwise extractThumbnail scales and center-crops to exactly the
            // target and recycles its input.
            if (inStretchSize > 1) {
                // 已经被压扁了，需要拉伸
                Bitmap stretchBitmap = ImageCompressUtil.stretchBitmap(tmpBmp, inStretchSize);
                tmpBmp.recycle();  // 回收掉对象
                tmpBmp = stretchBitmap;
                compressedWidth = (int) (inStretchSize * options.outWidth); // 拉伸后的宽度
                compressedHeight = (int) (inStretchSize * options.outHeight); // 拉伸后的高度
                Log.i(TAG, "Stretched inStretchSize : " + inStretchSize); // 拉伸比例
                Log.i(TAG, "Stretched image width :" + compressedWidth);
                Log.i(TAG, "Stretched image height :" + compressedHeight);
                tmpBitmapBufferSize = tmpBmp.getRowBytes() * tmpBmp.getHeight() / 1024;
                Log.d(TAG, "Stretched Bitmap Size:" + String.valueOf(tmpBitmapBufferSize + "KB"));
            } else { // 缩得不厉害，即可以裁剪
                tmpBmp = ThumbnailUtils.extractThumbnail(tmpBmp, compressedWidth, compressedHeight,
                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                Log.i(TAG, "Thumbnail width :" + tmpBmp.getWidth());
                Log.i(TAG, "Thumbnail height :" + tmpBmp.getHeight());
                tmpBitmapBufferSize = tmpBmp.getRowBytes() * tmpBmp.getHeight() / 1024;
                Log.d(TAG, "Thumbnail Bitmap Size:" + String.valueOf(tmpBitmapBufferSize + "KB"));
            }
            // 读取旋转信息
            int degree = ImageCompressUtil.readPictureDegree(filePath);
            // Only a positive degree from readPictureDegree causes a rotation, and the unrotated
            // bitmap is recycled once rotateBitmap has returned.
            if (degree > 0) {
                Bitmap rotatedBitmap = ImageCompressUtil.rotateBitmap(degree, tmpBmp);
                tmpBmp.recycle();  // 回收旋转之前的对象
                tmpBmp = rotatedBitmap;
            }
            Log.i(TAG, "Rotated degree :" + degree);
            Log.i(TAG, "Rotated image width :" + tmpBmp.getWidth());
            Log.i(TAG, "Rotated image height :" + tmpBmp.getHeight());
            return tmpBmp;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取一个边长为81dp的正方形缩略图
     */
    public static Bitmap get81x81Bitmap(Context context, Bitmap bmp) {
        Bitmap tmpBmp = null;

        int compressedWidth = 0; //压缩后图片的宽度
        int compressedHeight = 0; //压缩后图片的高度
        try {
            // 计算目标尺寸
            compressedWidth = (int) ActivityUtil.dip2px(context, 81);
            compressedHeight = compressedWidth;
            Log.i(TAG, "Compressed image width :" + compressedWidth);
            Log.i(TAG, "Compressed image height :" + compressedHeight);
            /* 裁剪为缩略图*/
            tmpBmp = bmp;
            // OPTIONS_RECYCLE_INPUT lets extractThumbnail recycle the caller's bmp, so callers
            // must not use bmp after this call. Any exception makes the method return null.
            tmpBmp = ThumbnailUtils.extractThumbnail(tmpBmp, compressedWidth, compressedHeight,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            Log.i(TAG, "Thumbnail width :" + tmpBmp.getWidth());
            Log.i(TAG, "Thumbnail height :" + tmpBmp.getHeight());
            int tmpBitmapBufferSize = tmpBmp.getRowBytes() * tmpBmp.getHeight() / 1024;
            Log.d(TAG, "Thumbnail Bitmap Size:" + String.valueOf(tmpBitmapBufferSize + "KB"));

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return tmpBmp;
    }

    /**
     * 创建缩略图
     * 1. 高宽之比 全大取大
     * 2. 可裁剪不需要拉伸
     * 3. 如果压缩不厉害的情况下，不需要裁剪，而采用inSampleSize即可，因为裁剪更费时
     *
     * @param filePath
     * @return Bitmap
     */
    public static Bitmap getImageThumbnail(String filePath) {
        Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        try {
            // This decode reads bounds only. An unreadable file leaves outWidth and outHeight at
            // -1, which passes the first size check below and returns the null of a full decode.
            opts.inJustDecodeBounds = true;
            opts.inDither = false; // Disable Dithering mode
            BitmapFactory.decodeFile(filePath, opts);

            // 默认sample为1，就是没有缩放，也就是原始尺寸
            int sampleSize = 1; // 默认

            int sourceWidth = opts.outWidth;
            int sourceHeight = opts.outHeight;
            // The bounding box is fixed at 900 by 1300 pixels. Landscape sources are matched
            // against it turned sideways, as 1300 wide and 900 high.
            int screenWidth = 900;
            int screenHeight = 1300;
            int compressWidth = 0;
            int compressHeight = 0;
            Log.d(TAG, "Source Image Path :" + filePath);
            Log.d(TAG, "Source Image Size :"
                    + String.valueOf(new File(filePath).length() / 1024.0F)
                    + "KB");
            Log.i(TAG, "Source image width :" + sourceWidth);
            Log.i(TAG, "Source image height :" + sourceHeight);

            if (sourceWidth <= sourceHeight) {
                // 竖版 (这里认为正方形也是)
                if(sourceWidth < screenWidth && sourceHeight < screenHeight) {
                    // 直接显示原图 不压缩
                    bitmap = BitmapFactory.decodeFile(filePath);
                    return bitmap ;
                }
                else if((sourceHeight == screenHeight && sourceWidth >= screenWidth)
                        || (sourceWidth == screenWidth)) {
                    // 直接显示原图 不压缩
                    bitmap = BitmapFactory.decodeFile(filePath);
                    return bitmap ;
                }
                else {
                    // widthByHeight is the width the image would have at 1300 high, and a value
                    // below 900 means width is the limit. For example, 3000×6000 gives 650, a
                    // target of 900×1800 and a sample of round(3.33)=3.
                    int widthByHeight = sourceWidth * screenHeight / sourceHeight;
                    if (widthByHeight < screenWidth) {
                        // 以宽为准
                        compressWidth = screenWidth;
                        compressHeight = sourceHeight * compressWidth / sourceWidth;
                        sampleSize = Math.round(sourceWidth / (float) compressWidth);
                    } else {
                        // 以高为准
                        compressHeight = screenHeight;
                        compressWidth = sourceWidth * compressHeight / sourceHeight;
                        sampleSize = Math.round(sourceHeight / (float) compressHeight);
                    }
                }
            } else {
                // 横版 一般最大就是和最大的边重合
                if(sourceWidth < screenWidth && sourceHeight < screenHeight) {
                    // 直接显示原图 不压缩
                    bitmap = BitmapFactory.decodeFile(filePath);
                    return bitmap ;
                }
                else if((sourceHeight >= screenWidth && sourceWidth == screenHeight)
                        || (sourceHeight == screenWidth)) {
                    // 直接显示原图 不压缩
                    bitmap = BitmapFactory.decodeFile(filePath);
                    return bitmap ;
                }
                else {
                    // heightByWidth is the height the image would have at 1300 wide. For example,
                    // 6000×2000 gives 433, which is under 900, so the target becomes 2700×900 with
                    // a sample of round(2.22)=2.
                    int heightByWidth = sourceHeight * screenHeight / sourceWidth;
                    if (heightByWidth < screenWidth) {
                        // 以高为准
                        compressHeight = screenWidth;
                        compressWidth = sourceWidth * compressHeight / sourceHeight;
                        sampleSize = Math.round(sourceHeight / (float) compressHeight);
                    } else {
                        // 以宽为准
                        compressWidth = screenHeight;
                        compressHeight = sourceHeight * compressWidth / sourceWidth;
                        sampleSize = Math.round(sourceWidth / (float) compressWidth);
                    }
                }
            }

            // 将采样率归整为1、2、4、8
            if (sampleSize <= 1) {
                sampleSize = 1;
            } else if (sampleSize > 1 && sampleSize <= 2) {
                sampleSize = 2;
            } else if (sampleSize > 2 && sampleSize < 8) {
                sampleSize = 4;
            } else if (sampleSize >= 8) {
                sampleSize = 8;
            }

            // 有了sampleSize，getImage就可以缩放了
            Log.i(TAG, "Compressed image width (computed) :" + compressWidth);
            Log.i(TAG, "Compressed image height (computed):" + compressHeight);
            Log.i(TAG, "Compressed inSampleSize:" + sampleSize);

            // 按采样率真正解码图片
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sampleSize;
            // This decodes at the bucketed rate, so the 6000×2000 example comes out as 3000×1000.
            bitmap = BitmapFactory.decodeFile(filePath, opts);

            Log.i(TAG, "Compressed image width (real):" + bitmap.getWidth());
            Log.i(TAG, "Compressed image height (real):" + bitmap.getHeight());

            // 这里是考虑到如果inSample是2的指数，而内存图片又是非整除的情况下，进行裁剪，到可以容易点
            if (compressHeight < bitmap.getHeight() && compressWidth < bitmap.getWidth()) {
                bitmap = ThumbnailUtils
                        .extractThumbnail(bitmap, compressWidth, compressHeight,
                                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                Log.i(TAG, "Thumbnail width :" + bitmap.getWidth());
                Log.i(TAG, "Thumbnail height :" + bitmap.getHeight());
            }

            // 对图片进行旋转
            int degree = ImageCompressUtil.readPictureDegree(filePath);
            // Only a positive degree from readPictureDegree triggers rotateBitmap, and its result
            // replaces the bitmap.
            if (degree > 0) {
                bitmap = ImageCompressUtil.rotateBitmap(degree, bitmap);
            }
            Log.i(TAG, "Rotated degree :" + degree);
            Log.i(TAG, "Rotated image width :" + bitmap.getWidth());
            Log.i(TAG, "Rotated image height :" + bitmap.getHeight());

            int bufferSize = bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            Log.i(TAG, "Finally Upload Image Size:" + String.valueOf(bufferSize + "KB"));
        } catch (Exception e) {
            // On any exception the method returns whatever bitmap holds at that point, which may
            // be null or a decode that was not yet cropped or rotated.
            e.printStackTrace();
        }
        return bitmap;
    }
}
