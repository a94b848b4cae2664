/*
 * Holds one pushed notice event as plain serializable fields: a receive-record id, a business-type
 * string, text, a send time and a count. Nothing is validated or derived, so each getter returns
 * exactly what its setter or deserialization stored, and unset fields stay null or zero.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

/**
 * 通知/公告的系统推送内容（meta）。businessType 为 BusinessType 的名字（ADD、DELETE）；
 * count 为服务端下发的未读数。
 */
public class NoticeMeta implements Serializable {

    /**
     * 接收记录id
     */
    private String recId;
    /**
     * 业务类型：ADD 新通知，DELETE 撤回
     */
    private String businessType;
    /**
     * 提醒内容
     */
    private String content;
    /**
     * 发送时间
     */
    private long time;
    /**
     * 未读数
     */
    private int count;

    public String getRecId() {
        return recId;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        // A null string field prints inside quotes, for example recId='null', so it cannot be told
        // apart from the literal text "null" in logs.
        return "NoticeMeta{" +
                "recId='" + recId + '\'' +
                ", businessType='" + businessType + '\'' +
                ", content='" + content + '\'' +
                ", time=" + time +
                ", count=" + count +
                '}';
    }
}
