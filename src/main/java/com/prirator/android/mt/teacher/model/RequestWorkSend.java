/*
 * Request body for sending homework: content, chosen subject, target classes and groups, and
 * attached resource files. Files are stored as given, unlike RequestNoticeSend, which splits
 * attachments by type. The isNewSelectedRecipient flag defaults to true and is written under that
 * exact JSON key.
 */
package com.prirator.android.mt.teacher.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.prirator.android.mt.teacher.chooseRec.bean.RecGroupEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 封装作业数据结构
 */
public class RequestWorkSend implements Serializable {


    //作业内容
    String homeworkContent;
    //教师选择的科目
    String selectSubject;

    /**
     * 通知接收者 班组
     */
    private List<RecGroupEntity> groupDtos;

    @JSONField(name = "isNewSelectedRecipient")
    private boolean isNewSelectedRecipient = true;

    public String getSelectSubject() {
        return selectSubject;
    }

    public void setSelectSubject(String selectSubject) {
        this.selectSubject = selectSubject;
    }

    public List<RecGroupEntity> getGroupDtos() {
        return groupDtos;
    }

    public boolean isNewSelectedRecipient() {
        return isNewSelectedRecipient;
    }

    public void setNewSelectedRecipient(boolean newSelectedRecipient) {
        isNewSelectedRecipient = newSelectedRecipient;
    }

    public void setGroupDtos(List<RecGroupEntity> groupDtos) {
        this.groupDtos = groupDtos;
    }

    /**
     * clazzs and files are package-private and null until set, and both getters return the stored
     * lists.
     */
    List<Clazz> clazzs;
    List<ResourceFile> files;

    public List<Clazz> getClazzs() {
        return clazzs;
    }

    public void setClazzs(List<Clazz> clazzs) {
        this.clazzs = clazzs;
    }

    public List<ResourceFile> getFiles() {
        return files;
    }

    public void setFiles(List<ResourceFile> files) {
        this.files = files;
    }

    public String getHomeworkContent() {
        return homeworkContent;
    }

    public void setHomeworkContent(String homeworkContent) {
        this.homeworkContent = homeworkContent;
    }
}
