/*
 * Carries an internal message push with only the message id and its text, unlike SubMsg, which
 * also holds a title and a publish time.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

/**
 * 内部消息的系统推送内容（meta）。
 */
public class SubMsgTransmission implements Serializable {

    /**
     * 消息id
     */
    private String id;
    /**
     * 消息内容
     */
    private String msgContent;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }
}
