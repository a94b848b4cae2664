/*
 * Holds one attachment already uploaded to the server. It pairs the server file id with the local
 * path and the upload task id, so an upload result can be matched back to its local file. fileId
 * and path start as empty strings rather than null, while fileName stays null until it is set.
 * Instances sort by fileIndex alone, and toString prints every field.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

/**
 * 已上传到服务器的文件：服务器文件 id、类型（1 图片，2 语音）、序号、文件名、语音时长，
 * 以及本地路径和上传任务 id（用于与本地 ReplyFile 对应）。作为发送通知、作业、回复、请假等请求的附件。
 * 按序号 fileIndex 排序。
 */
public class ResourceFile implements Serializable, Comparable<ResourceFile> {

    /**
     * 服务器文件id
     */
    private String fileId = "";

    /**
     * 文件类型：1 图片，2 语音
     */
    int fileType;

    /**
     * 同类文件中的序号，从 0 开始
     */
    private int fileIndex;

    /**
     * 文件名
     */
    private String fileName;

    /**
     * 语音时长，单位秒
     */
    private int second;

    /**
     * 本地文件路径
     */
    private String path = "";

    /**
     * 上传任务id，与 ReplyFile.taskId 相同
     */
    private long taskId;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    /**
     * fileType is the one field left package-private, so classes in this package can also read it
     * directly, without this getter.
     */
    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public void setFileIndex(int fileIndex) {
        this.fileIndex = fileIndex;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    @Override
    public int compareTo(ResourceFile another) {
        // Compares only fileIndex, and does it without subtraction. For example, indexes 2 and 5
        // give -1, 5 and 2 give 1, and two files with index 3 give 0 even if their types or ids
        // differ.
        return fileIndex < another.fileIndex ? -1 : (fileIndex == another.fileIndex ? 0 : 1);
    }

    @Override
    public String toString() {
        // Prints all seven fields. fileName prints as null when it was never set, because it has
        // no default.
        return "ResourceFile{" +
                "fileId='" + fileId + '\'' +
                ", fileType=" + fileType +
                ", fileIndex=" + fileIndex +
                ", fileName='" + fileName + '\'' +
                ", second=" + second +
                ", path='" + path + '\'' +
                ", taskId=" + taskId +
                '}';
    }
}
