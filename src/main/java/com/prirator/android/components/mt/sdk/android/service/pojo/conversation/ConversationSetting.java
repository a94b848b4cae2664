/*
 * Stores one conversation's pin flag together with the contact id and RecentContactType that
 * identify the conversation. top is false until it is set, and both key fields start null.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo.conversation;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.io.Serializable;

/**
 * 会话设置（本地保存）：是否置顶。
 */
public class ConversationSetting implements Serializable {
    private static final long serialVersionUID = 1L;

    private String contactId;
    private Messages.RecentContactType type;
    private boolean top;

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public Messages.RecentContactType getType() {
        return type;
    }

    public void setType(Messages.RecentContactType type) {
        this.type = type;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }
}
