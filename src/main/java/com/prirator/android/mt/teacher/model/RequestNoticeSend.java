/*
 * Builds the request body for sending a notice: title, content, notice type, target classes and
 * groups, and image and audio attachments. processAndAddFiles turns a mixed list of resource files
 * into new picture and audio entries split by file type, and each call replaces both attachment
 * lists rather than adding to them.
 */
package com.prirator.android.mt.teacher.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.prirator.android.mt.teacher.chooseRec.bean.RecGroupEntity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 封装通知数据结构
 */
public class RequestNoticeSend implements Serializable {

    private List<ResourceFile> audioFileIds;
    private List<Clazz> clazzs;
    /**
     * 通知接收者 班组
     */
    private List<RecGroupEntity> groupDtos;
    private String noticeContent;
    private List<ResourceFile> picFileIds;//通知附件图片
    private String title;

    /**
     * Pins the JSON key to isNewSelectedRecipient rather than a name derived from the accessors;
     * the flag defaults to true.
     */
    @JSONField(name = "isNewSelectedRecipient")
    private boolean isNewSelectedRecipient = true;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 通知类型
     */
    private int noticeType;

    public int getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }

    public List<Clazz> getClazzs() {
        return clazzs;
    }

    public void setClazzs(List<Clazz> clazzs) {
        this.clazzs = clazzs;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public void setNoticeContent(String noticeContent) {
        this.noticeContent = noticeContent;
    }

    public List<ResourceFile> getPicFileIds() {
        return picFileIds;
    }

    public void setPicFileIds(List<ResourceFile> picFileIds) {
        this.picFileIds = picFileIds;
    }

    public List<ResourceFile> getAudioFileIds() {
        return audioFileIds;
    }

    public void setAudioFileIds(List<ResourceFile> audioFileIds) {
        this.audioFileIds = audioFileIds;
    }

    /**
     * Precondition: resourceFiles and each file's id and path are non-null, since the list is
     * iterated and isEmpty is called on them. Example: [image, voice, image] yields picFileIds
     * with indexes 0 and 1 and audioFileIds with index 0; files of any other type are dropped.
     */
    public void processAndAddFiles(List<ResourceFile> resourceFiles) {
        // Existing lists are emptied in place, so a list passed earlier to setPicFileIds or
        // setAudioFileIds is cleared too.
        if (picFileIds == null) {
            picFileIds = new ArrayList<ResourceFile>();
        } else {
            picFileIds.clear();
        }

        if (audioFileIds == null) {
            audioFileIds = new ArrayList<ResourceFile>();
        } else {
            audioFileIds.clear();
        }

        int pictureIndex = 0;
        int videoIndex = 0;
        for (ResourceFile f : resourceFiles) {
            //重新组建ResourceFile
            ResourceFile tempRF = new ResourceFile();
            // Only the id and the bare file name are copied, not the full path; an empty id or
            // path leaves that field unset on the new entry.
            if (!f.getFileId().isEmpty()) {
                tempRF.setFileId(f.getFileId());
            }
            if (!f.getPath().isEmpty()) {
                File tempFile = new File(f.getPath());
                tempRF.setFileName(tempFile.getName());
            }

            // 1: 图片, 2: 语音
            if (f.fileType == 1) {
                tempRF.setFileType(1);
                tempRF.setFileIndex(pictureIndex);
                pictureIndex++;
                picFileIds.add(tempRF);
            } else if (f.fileType == 2) {
                tempRF.setFileType(2);
                tempRF.setFileIndex(videoIndex);
                videoIndex++;
                // A second value of 0 or less is not copied.
                if (f.getSecond() > 0) {
                    tempRF.setSecond(f.getSecond());
                }
                audioFileIds.add(tempRF);
            }
        }

    }

}
