/*
 * Describes one album folder and implements Parcelable, so lists of folders can be passed between
 * Android components. writeToParcel and the Parcel constructor must stay in step, field by field
 * and in the same order. CREATOR is what Android calls to rebuild instances.
 */
package com.prirator.android.mt.teacher.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 相册中的一个图片文件夹：名称、路径、图片数量和第一张（最新）图片的路径。
 * 以 Parcelable 列表传给 PhotoFolderActivity。
 */
public class PhotoFolder implements Parcelable {

    /**
     * 文件夹名称
     */
    private String bucketName;

    /**
     * 文件夹路径
     */
    private String folderPath;

    /**
     * 图片数量
     */
    private int count;

    /**
     * 第一张图片的路径，作为封面
     */
    private String firstImagePath;

    /**
     * Needed explicitly because declaring the Parcel constructor removes the implicit no-argument
     * one.
     */
    public PhotoFolder() {
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected PhotoFolder(Parcel in) {
        // Order and types must match writeToParcel exactly: string, string, int, string. Any
        // mismatch misreads every later field.
        bucketName = in.readString();
        folderPath = in.readString();
        count = in.readInt();
        firstImagePath = in.readString();
    }

    /**
     * Android looks this field up by the exact name CREATOR when unparceling, so it must stay
     * public static final.
     */
    public static final Creator<PhotoFolder> CREATOR = new Creator<PhotoFolder>() {
        @Override
        public PhotoFolder createFromParcel(Parcel in) {
            return new PhotoFolder(in);
        }

        @Override
        public PhotoFolder[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new PhotoFolder[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding a field here requires a matching read at the same position in the Parcel
        // constructor.
        dest.writeString(bucketName);
        dest.writeString(folderPath);
        dest.writeInt(count);
        dest.writeString(firstImagePath);
    }
}
