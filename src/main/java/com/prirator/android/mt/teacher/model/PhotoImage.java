/*
 * Describes one picture by media id, path and last-modified time. It is Serializable, unlike
 * PhotoFolder, which is Parcelable.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

/**
 * 相册中的一张图片：媒体库 id、路径和最后修改时间。
 */
public class PhotoImage implements Serializable {

    /**
     * 媒体库中的图片id
     */
    private String imageId;
    /**
     * 图片路径
     */
    private String imagePath;
    /**
     * 最后修改时间
     */
    private long lastModified;

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Stored as a long and never converted here, so its unit is whatever the producer used.
     */
    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
