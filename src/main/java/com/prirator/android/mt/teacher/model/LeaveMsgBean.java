/*
 * Holds one entry of a student leave list: an id, a title, a summary, a status code, a read flag
 * and an update time.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

/**
 * 学生请假列表的一条（app.url.teacher-leave）。
 * isRead：0 未读，1 已读。
 */
public class LeaveMsgBean implements Serializable {

    /**
     * 请假id
     */
    private String leaveId;
    /**
     * 标题
     */
    private String title;
    /**
     * 摘要
     */
    private String summary;
    /**
     * 请假状态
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

    public String getLeaveId() {
        return leaveId;
    }

    public void setLeaveId(String leaveId) {
        this.leaveId = leaveId;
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

    /**
     * status is a raw int, and its codes are not defined here.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * An unset value defaults to 0, which means unread.
     */
    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    /**
     * A long stored as received; its unit is not fixed by this class.
     */
    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
