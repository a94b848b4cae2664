/*
 * Carries a homework reply: its text, its attached resource files and the id of the send record it
 * answers. All three fields are package-private and null until set.
 */
package com.prirator.android.mt.teacher.model;

import java.util.List;

/**
 * 家庭作业回复的数据类
 */
public class RequestWorkReply {
    //家庭作业回复内容
    String homeworkContent;
    //家庭作业回复附件
    List<ResourceFile> fileIds;
    //家庭作业发送记录ID
    String recId;

    public String getRecId() {
        return recId;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public List<ResourceFile> getFileIds() {
        return fileIds;
    }

    public void setFileIds(List<ResourceFile> fileIds) {
        this.fileIds = fileIds;
    }

    public String getHomeworkContent() {
        return homeworkContent;
    }

    public void setHomeworkContent(String homeworkContent) {
        this.homeworkContent = homeworkContent;
    }

}
