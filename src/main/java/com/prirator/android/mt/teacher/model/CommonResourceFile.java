/*
 * Describes one attachment of a reply or review by its file id, a numeric type and a duration.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

/**
 * 作业回复或点评中的一个附件：文件 id、类型（1 图片，2 语音）和语音时长（秒）。
 */
public class CommonResourceFile implements Serializable {

    /**
     * 文件id
     */
    private String fileId;
    /**
     * 文件类型：1 图片，2 语音
     */
    private int fileType;
    /**
     * 语音时长，单位秒
     */
    private int second;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    /**
     * Stored independently of fileType; nothing here clears or checks it for image files.
     */
    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }
}
