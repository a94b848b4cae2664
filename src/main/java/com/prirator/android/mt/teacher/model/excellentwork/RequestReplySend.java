/*
 * Holds the body for commenting on a homework reply: the reply id, the comment text, and a list of
 * ResourceFile attachments that have already been uploaded.
 */
package com.prirator.android.mt.teacher.model.excellentwork;

import com.prirator.android.mt.teacher.model.ResourceFile;

import java.io.Serializable;
import java.util.List;

/**
 * 老师点评作业回复的请求体（home-work/eval/comment 的 json 参数）。
 */
public class RequestReplySend implements Serializable {

    /**
     * 回复id
     */
    private String answerId;
    /**
     * 点评内容
     */
    private String content;
    /**
     * 点评附件（语音）
     */
    private List<ResourceFile> fileList;

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the list field itself. It is null, not empty, when no attachments were set.
     */
    public List<ResourceFile> getFileList() {
        return fileList;
    }

    public void setFileList(List<ResourceFile> fileList) {
        this.fileList = fileList;
    }
}
