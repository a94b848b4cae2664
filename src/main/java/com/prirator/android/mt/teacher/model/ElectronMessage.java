/*
 * Holds one entry of a class-board message list. The state codes are plain ints, so any value
 * received is stored and the callers interpret it.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

/**
 * 班牌（阳光驿站）消息列表的一条：标题、内容、状态和时间。
 * msgStatus：0 未读，1 已读；msgMarks：0 未查看，1 已查看，2 已过期。
 */
public class ElectronMessage implements Serializable {

    /**
     * 消息id
     */
    private String id;
    /**
     * 分页游标，加载更多时作为 fromId 传回
     */
    private String rownum;
    /**
     * 标题
     */
    private String msgTitle;
    /**
     * 内容
     */
    private String msgContent;
    /**
     * 阅读状态：0 未读，1 已读
     */
    private int msgStatus;
    /**
     * 知会状态：0 未查看，1 已查看，2 已过期
     */
    private int msgMarks;
    /**
     * 显示用的更新时间
     */
    private String changeTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Kept as a string and never parsed here.
     */
    public String getRownum() {
        return rownum;
    }

    public void setRownum(String rownum) {
        this.rownum = rownum;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    /**
     * Defaults to 0, the unread code, when the field is never set, so an absent value reads as
     * unread.
     */
    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    /**
     * Also defaults to 0 when never set, which maps to the not-viewed state.
     */
    public int getMsgMarks() {
        return msgMarks;
    }

    public void setMsgMarks(int msgMarks) {
        this.msgMarks = msgMarks;
    }

    /**
     * Kept as given text and never parsed as a date here.
     */
    public String getChangeTime() {
        return changeTime;
    }

    public void setChangeTime(String changeTime) {
        this.changeTime = changeTime;
    }
}
