/*
 * Serializable reference to one photo in a moral evaluation submission: a server file id plus an
 * int position. fileIndex is 0 until set, so beans never given a position all report 0.
 */
package com.prirator.android.mt.teacher.model.moralevaluation;

import java.io.Serializable;

/**
 * 提交德育评价时的一张照片：服务器文件 id 和序号。
 */
public class SubmitFileBean implements Serializable {

    /**
     * 文件id
     */
    private String fileId;
    /**
     * 序号
     */
    private int fileIndex;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public void setFileIndex(int fileIndex) {
        this.fileIndex = fileIndex;
    }
}
