/*
 * Holds one homework attachment and makes it Parcelable, so lists of attachments can travel in an
 * Intent or Bundle. writeToParcel and the Parcel constructor must handle the same four fields in
 * the same order.
 */
package com.prirator.android.mt.teacher.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 作业附件：文件 id、文件名、大小（字节）和后缀名。作业详情页以 Parcelable 列表（"annexFiles"）接收。
 */
public class AnnexFile implements Parcelable {

    /**
     * 附件id
     */
    private String fileId;
    /**
     * 文件名
     */
    private String fileName;
    /**
     * 文件大小，单位字节
     */
    private long fileSize;
    /**
     * 文件后缀，如 doc、pdf
     */
    private String suffix;

    /**
     * Leaves the strings null and fileSize at 0 until the setters run.
     */
    public AnnexFile() {
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected AnnexFile(Parcel in) {
        fileId = in.readString();
        fileName = in.readString();
        fileSize = in.readLong();
        suffix = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild single objects and arrays from a Parcel, and
     * reading the parcelled list depends on it.
     */
    public static final Creator<AnnexFile> CREATOR = new Creator<AnnexFile>() {
        @Override
        public AnnexFile createFromParcel(Parcel in) {
            return new AnnexFile(in);
        }

        @Override
        public AnnexFile[] newArray(int size) {
            return new AnnexFile[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is fileId, fileName, fileSize, suffix. A new field must be added at the
        // same position in both methods, or every later read is shifted.
        dest.writeString(fileId);
        dest.writeString(fileName);
        dest.writeLong(fileSize);
        dest.writeString(suffix);
    }
}
