/*
 * Contract for one recent-contact conversation entry: identity, display text, unread state, cached
 * messages, keyed attributes and backing ConversationData. Extending Comparable lets collections
 * of entries be sorted with compareTo.
 */
package com.prirator.android.mt.teacher.model;

import android.text.Spannable;

import com.prirator.android.components.mt.sdk.android.service.pojo.conversation.ConversationData;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.List;

/**
 * Description：IM对话的接口
 */

public interface IMConversation extends Comparable<IMConversation> {

    public Messages.RecentContactType getType();

    public String getContactId();

    public String getTitleName();

    /**
     * The unread count comes back as text, while hasUnread reports only whether there is any.
     */
    public String getUnreadCount();

    public Spannable getDisplayMsg();

    public long getTimestamp();

    public String getFormatDate();

    public boolean fetched();

    public void setFetched(boolean state);

    public boolean hasUnread();

    public void resetUnread();

    public void inrcUnread();

    public boolean matches(Messages.RecentContactType type, String id);

    public void clearListMessage();

    public List getListMessage();

    public void addAttr(String key, Object value);

    /**
     * Declared generic but returns Object, so callers still cast the result.
     */
    public <T> Object getAttr(String key);

    public void clearAttr();

    public ConversationData getData();

    public void setData(ConversationData data);

    public String getDisplayName();
}
