/*
 * Recent-conversation bean that reuses the inherited message fields as the last message and adds a
 * contact name, an unread count, a setting and notify JSON. The contact type is stored as the
 * inherited long and exposed as an enum through getType and setType. setMsg(MessageData) copies a
 * message in. Parceling writes this class's name, so both CREATORs read it back as a
 * ConversationData.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo.conversation;

import android.os.Parcel;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.prirator.android.components.mt.sdk.android.service.pojo.JsonParcels;
import com.prirator.android.components.mt.sdk.android.service.pojo.MessageData;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * 最近会话：对方（人、群、讨论组或系统通知）、未读数、设置，以及会话的最后一条消息
 * （本对象自身的消息字段）。系统通知会话的每条通知也是一个 ConversationData，notify 为通知 JSON
 * （如加好友请求 AddFriendNotify）。
 */
@JSONType(ignores = "stability")
public class ConversationData extends MessageData {
    private static final long serialVersionUID = 1L;

    public static final Creator<ConversationData> CREATOR = JsonParcels.creator(ConversationData.class);

    private String contactName;
    private int unreadCount;
    /**
     * Starts as an empty setting, so getSetting is non-null unless the setting is replaced.
     */
    private ConversationSetting setting = new ConversationSetting();
    private String notify;

    @JSONField(serialize = false)
    public Messages.RecentContactType getType() {
        // Narrows the stored long to int; forNumber returns null for a number that has no enum
        // constant.
        return Messages.RecentContactType.forNumber((int) getContactType());
    }

    @JSONField(serialize = false)
    public void setType(Messages.RecentContactType type) {
        // A null type throws here.
        setContactType(type.getNumber());
    }

    /**
     * Makes the message the conversation's last one.
     */
    @JSONField(serialize = false, deserialize = false)
    public void setMsg(MessageData data) {
        // Copies every message field except contactId and contactType, so the conversation keeps
        // its counterpart when it takes a new last message.
        setSvrMsgId(data.getSvrMsgId());
        setLocalMessageId(data.getLocalMessageId());
        setFromUserId(data.getFromUserId());
        setFromUserName(data.getFromUserName());
        setMsgType(data.getMsgType());
        setMsgMeta(data.getMsgMeta());
        setTimestamp(data.getTimestamp());
        setSendStatus(data.getSendStatus());
        setRead(data.isRead());
        // getMsg returns a String, so this calls the inherited setMsg(String), which also clears
        // the cached parts.
        setMsg(data.getMsg());
    }

    @JSONField(serialize = false)
    public boolean isPerson() {
        return getContactType() == Messages.RecentContactType.PERSON.getNumber();
    }

    @JSONField(serialize = false)
    public boolean isGroup() {
        return getContactType() == Messages.RecentContactType.GROUP.getNumber();
    }

    @JSONField(serialize = false)
    public boolean isDiscussion() {
        return getContactType() == Messages.RecentContactType.DISCUSSION.getNumber();
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public ConversationSetting getSetting() {
        return setting;
    }

    public void setSetting(ConversationSetting setting) {
        this.setting = setting;
    }

    public String getNotify() {
        return notify;
    }

    public void setNotify(String notify) {
        this.notify = notify;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }
}
