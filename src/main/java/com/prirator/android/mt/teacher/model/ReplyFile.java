/*
 * Describes a reply attachment, an image or a voice file, marked as either local or network, and
 * moves it through Android parcels. deepClone copies an instance by writing it to a parcel and
 * reading it back through CREATOR, so the read order in CREATOR must match writeToParcel field for
 * field.
 */
package com.prirator.android.mt.teacher.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 回复附件数据结构
 */
public class ReplyFile implements Parcelable {
    public static final int LOCAL_FILE = 0; //本地图片
    public static final int NET_FILE = 1; //网络图片
    /**
     * Reads fields in the same order writeToParcel writes them; a mismatch would put, for example,
     * localFlag's value into fileType.
     */
    public static final Creator<ReplyFile> CREATOR = new
            Creator<ReplyFile>() {
                @Override
                public ReplyFile createFromParcel(Parcel source) {
                    ReplyFile replyFile = new ReplyFile();
                    replyFile.setTaskId(source.readLong());
                    replyFile.setFilePath(source.readString());
                    replyFile.setFileType(source.readInt());
                    replyFile.setLocalFlag(source.readInt());
                    replyFile.setUploadType(source.readInt());
                    replyFile.setSecond(source.readInt());
                    return replyFile;
                }

                @Override
                public ReplyFile[] newArray(int size) {
                    return new ReplyFile[size];
                }
            };
    /**
     * fileType values; new instances default to TYPE_IMG.
     */
    public static int TYPE_IMG = 1;
    public static int TYPE_VOICE = 2;
    long taskId = 0L;
    private String filePath = "";
    private int fileType = TYPE_IMG;
    private int second = 0;
    private int localFlag = LOCAL_FILE;
    //上传类型
    private int uploadType = 3;


    public ReplyFile() {
    }

    /**
     * Leaves uploadType at its default of 3.
     */
    public ReplyFile(long taskId, String filePath, int fileType, int second, int localFlag) {
        this.taskId = taskId;
        this.filePath = filePath;
        this.fileType = fileType;
        this.second = second;
        this.localFlag = localFlag;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    /**
     * Derives an id from the hash of filePath rather than returning the taskId field; a null path
     * gives 0, and equal paths always give the same value.
     */
    public long taskId() {
        return (filePath == null ? 0 : filePath.hashCode());
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getLocalFlag() {
        return localFlag;
    }

    public void setLocalFlag(int localFlag) {
        this.localFlag = localFlag;
    }

    public int getUploadType() {
        return uploadType;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes taskId, filePath, fileType, localFlag, uploadType and second in that order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(taskId);
        dest.writeString(filePath);
        dest.writeInt(fileType);
        dest.writeInt(localFlag);
        dest.writeInt(uploadType);
        dest.writeInt(second);
    }


    @Override
    public String toString() {
        return "ReplyFile{" +
                "taskId=" + taskId +
                ", filePath='" + filePath + '\'' +
                ", fileType=" + fileType +
                ", second=" + second +
                ", localFlag=" + localFlag +
                '}';
    }

    /**
     * Returns null if any step throws, since the exception is only printed. The parcel is rewound
     * to position 0 before reading so that CREATOR starts at taskId.
     */
    public ReplyFile deepClone() {
        ReplyFile copy = null;
        try {
            Parcel p = Parcel.obtain();
            writeToParcel(p, 0);
            p.setDataPosition(0);
            copy = ReplyFile.CREATOR.createFromParcel(p);
            p.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return copy;
    }
}
