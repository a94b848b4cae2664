/*
 * Serializable settings object read by BaseBitmapUtil: the source image path, the path to save the
 * result (empty to skip saving), the pixel bounds for scaling and the byte limit for JPEG quality
 * compression.
 */
package com.prirator.android.mt.teacher.util.picture;

import java.io.Serializable;

/**
 * 待压缩图片的属性：源文件、输出文件、允许的最大宽高与压缩后的最大字节数。
 */
public class PicturePropertiesBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 压缩后默认的最大大小（KB） */
    public static final int DEFAULT_MAX_SIZE_KB = 300;

    /** 源图片路径 */
    private String srcPath;
    /** 压缩结果的保存路径，为空表示不保存 */
    private String targetPath;
    /** 缩放后的最大宽度（像素） */
    private float maxWidth;
    /** 缩放后的最大高度（像素） */
    private float maxHeight;
    /** 压缩后的最大大小（KB） */
    private int maxSizeKB = DEFAULT_MAX_SIZE_KB;

    public PicturePropertiesBean() {
    }

    /**
     * Leaves maxSizeKB at its default; BaseBitmapUtil truncates the float bounds to int, so 799.9
     * acts as 799, and a bound of zero or less disables the final scaling.
     */
    public PicturePropertiesBean(String srcPath, String targetPath, float maxWidth, float maxHeight) {
        this.srcPath = srcPath;
        this.targetPath = targetPath;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public float getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
    }

    public float getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(float maxHeight) {
        this.maxHeight = maxHeight;
    }

    public int getMaxSizeKB() {
        return maxSizeKB;
    }

    public void setMaxSizeKB(int maxSizeKB) {
        this.maxSizeKB = maxSizeKB;
    }
}
