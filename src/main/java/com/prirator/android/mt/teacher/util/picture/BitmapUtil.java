package com.prirator.android.mt.teacher.util.picture;

import android.graphics.Bitmap;

public class BitmapUtil {

    /**
     * 图片缩放
     * @param pro       待压缩图像所有属性的容器
     * @return          返回纠正后的bitmap
     */
    public static Bitmap openScaleImage(PicturePropertiesBean pro) {
        Bitmap bitmap = BaseBitmapUtil.radioCompress(pro);
        //纠正图片旋转角度
        return BaseBitmapUtil.correctPictureAngle(bitmap, pro);
    }

    /**
     * 将图片压缩到指定的大小
     * @param bitmap    待压缩的Bitmap
     * @return 指定大小的字节数组
     */
    public static byte[] compress(Bitmap bitmap, PicturePropertiesBean pro) {
        // The false flag is passed straight through to compressImage.
        return BaseBitmapUtil.compressImage(bitmap, false, pro);
    }
}
