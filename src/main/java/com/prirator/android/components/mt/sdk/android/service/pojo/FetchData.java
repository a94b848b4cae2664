/*
 * Carries the two arguments of a group or discussion message fetch: the contact id, and its
 * RecentContactType, which tells a group from a discussion. Both are null until they are set.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.io.Serializable;

/**
 * 拉取群/讨论组服务器消息的参数（asyncFetchGroupMessages）。
 */
public class FetchData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String contactId;
    private Messages.RecentContactType type;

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
}
