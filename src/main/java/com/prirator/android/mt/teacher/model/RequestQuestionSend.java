/*
 * Builds the questionnaire send request from a title, text, type code, deadline, recipient groups,
 * picture ids and full question objects. Like RequestNoticeForward, it defaults the
 * recipient-format flag to true and pins its JSON key.
 */
package com.prirator.android.mt.teacher.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.prirator.android.mt.teacher.chooseRec.bean.RecGroupEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 发送问卷的请求体（app.url.teacher.send.notice 的 json 参数，noticeType 为 2）。
 */
public class RequestQuestionSend implements Serializable {

    /**
     * 接收者以新选择器的分组格式给出；JSON 键固定为 isNewSelectedRecipient
     */
    @JSONField(name = "isNewSelectedRecipient")
    private boolean isNewSelectedRecipient = true;

    /**
     * Stays true unless changed, so the groups are sent in the new format.
     */
    public boolean isNewSelectedRecipient() {
        return isNewSelectedRecipient;
    }

    public void setNewSelectedRecipient(boolean newSelectedRecipient) {
        isNewSelectedRecipient = newSelectedRecipient;
    }

    /**
     * 标题
     */
    private String title;
    /**
     * 说明
     */
    private String noticeContent;
    /**
     * 通知类型，问卷为 "2"
     */
    private String noticeType;
    /**
     * 截止时间
     */
    private long endTime;
    /**
     * 通知接收者 班组
     */
    private List<RecGroupEntity> groupDtos;
    /**
     * 图片文件id
     */
    private List<String> picFileIds;
    /**
     * 题目
     */
    private List<NoticeQuestion> questions;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public void setNoticeContent(String noticeContent) {
        this.noticeContent = noticeContent;
    }

    /**
     * A String, so callers must set "2" for a questionnaire; nothing here fills it in.
     */
    public String getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(String noticeType) {
        this.noticeType = noticeType;
    }

    /**
     * Defaults to 0 when not set; no check against the current time is made.
     */
    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public List<RecGroupEntity> getGroupDtos() {
        return groupDtos;
    }

    public void setGroupDtos(List<RecGroupEntity> groupDtos) {
        this.groupDtos = groupDtos;
    }

    /**
     * Ids are sent as given, with no dedupe or null filtering.
     */
    public List<String> getPicFileIds() {
        return picFileIds;
    }

    public void setPicFileIds(List<String> picFileIds) {
        this.picFileIds = picFileIds;
    }

    public List<NoticeQuestion> getQuestions() {
        return questions;
    }

    /**
     * Each NoticeQuestion is serialized with all its fields, including answers, so any answers
     * left on a question are sent too.
     */
    public void setQuestions(List<NoticeQuestion> questions) {
        this.questions = questions;
    }
}
