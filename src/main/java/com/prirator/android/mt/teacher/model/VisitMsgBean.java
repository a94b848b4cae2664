/*
 * One entry in the visitor invitation list: the invitation id and type, a title, a summary, a
 * status code, a read flag and an update time. accessType and status are kept as raw ints with no
 * named constants.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

/**
 * 访客邀约列表的一条（app.url.teacher-invited）。
 * isRead：0 未读，1 已读。
 */
public class VisitMsgBean implements Serializable {

    /**
     * 邀约id
     */
    private String accessId;
    /**
     * 邀约类型
     */
    private int accessType;
    /**
     * 标题
     */
    private String title;
    /**
     * 摘要
     */
    private String summary;
    /**
     * 状态
     */
    private int status;
    /**
     * 是否已读：0 未读，1 已读
     */
    private int isRead;
    /**
     * 更新时间
     */
    private long updateTime;

    public String getAccessId() {
        return accessId;
    }

    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }

    public int getAccessType() {
        return accessType;
    }

    public void setAccessType(int accessType) {
        this.accessType = accessType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * isRead is an int, not a boolean, so a read check compares it against 1.
     */
    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    /**
     * updateTime is a primitive long, so it reads as 0 when it was never set.
     */
    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
