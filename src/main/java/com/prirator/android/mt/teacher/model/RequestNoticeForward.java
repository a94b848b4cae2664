/*
 * Builds the forward request: a notice id, the forwarding user id, recipient groups and a flag
 * that starts as true. The flag's JSON key is pinned by annotation, because bean naming would
 * otherwise derive newSelectedRecipient from the getter.
 */
package com.prirator.android.mt.teacher.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.prirator.android.mt.teacher.chooseRec.bean.RecGroupEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 转发通知的请求体（app.url.teacher.notice.forwarding 的 json 参数）。
 */
public class RequestNoticeForward implements Serializable {

    /**
     * 接收者以新选择器的分组格式给出；JSON 键固定为 isNewSelectedRecipient
     */
    @JSONField(name = "isNewSelectedRecipient")
    private boolean isNewSelectedRecipient = true;

    /**
     * Returns true for every new instance unless the setter changes it, so requests send the new
     * group format by default.
     */
    public boolean isNewSelectedRecipient() {
        return isNewSelectedRecipient;
    }

    /**
     * The setter name follows bean rules for an is-prefixed boolean, and the field annotation
     * keeps the key unchanged.
     */
    public void setNewSelectedRecipient(boolean newSelectedRecipient) {
        isNewSelectedRecipient = newSelectedRecipient;
    }

    /**
     * 通知id
     */
    private String noticeId;
    /**
     * 转发人id
     */
    private String userId;
    /**
     * 通知接收者 班组
     */
    private List<RecGroupEntity> groupDtos;

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Each RecGroupEntity is serialized as defined in its own class.
     */
    public List<RecGroupEntity> getGroupDtos() {
        return groupDtos;
    }

    public void setGroupDtos(List<RecGroupEntity> groupDtos) {
        this.groupDtos = groupDtos;
    }
}
