/*
 * Wraps one SDK ConversationData for the conversation list and adds client-side state: an unread
 * counter, a fetched flag, a message list and a key-value map. The title and the preview text are
 * derived from the data on each call. For person chats, the title looks up the contact's UserBase
 * through the IMModelImpl's MT model. The unread counter starts from the data, is written back
 * into the data whenever it changes here, and is replaced whenever setData swaps in new data.
 */
package com.prirator.android.mt.teacher.model.impl;

import android.text.Spannable;
import android.text.SpannableString;

import com.prirator.android.components.mt.sdk.android.service.pojo.conversation.ConversationData;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.model.IMConversation;
import com.prirator.android.mt.teacher.util.ChatTimeUtil;
import com.prirator.android.mt.teacher.util.GIFSpannableUtil;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话列表中的一个会话：包装 SDK 的 ConversationData（对方、最后一条消息、未读数、设置），
 * 并保存界面需要的状态：未读数、群消息是否已从服务器拉取、验证消息页显示的消息列表和处理结果。
 * <p>
 * 排序（compareTo）：系统（验证消息）会话在最前，其次是置顶会话，其余按最后一条消息时间从新到旧。
 */
public class IMConversationImpl implements IMConversation {

    private static final Logger logger = LoggerFactory.getLogger(IMConversationImpl.class);

    /**
     * Not final, because setData replaces it. Every getter reads through this field.
     */
    private ConversationData data;

    /**
     * May be null, and getTitleName checks it before using it.
     */
    private final IMModelImpl model;

    /**
     * 未读数，初始为 SDK 给出的未读数
     */
    private int unreadCount;

    /**
     * 群/讨论组的服务器消息是否已拉取
     */
    private boolean fetched;

    /**
     * 验证消息页显示的消息
     */
    private final List<Object> listMessage = new ArrayList<Object>();

    /**
     * 附加属性，如验证消息的处理结果（用户名 -> agree/refuse）
     */
    private final Map<String, Object> attrs = new HashMap<String, Object>();

    public IMConversationImpl(ConversationData data, IMModelImpl model) {
        this.data = data;
        this.model = model;
        // Copies the count once, so later changes to data made outside this class do not reach
        // unreadCount until setData is called.
        this.unreadCount = data.getUnreadCount();
    }

    @Override
    public Messages.RecentContactType getType() {
        return data.getType();
    }

    @Override
    public String getContactId() {
        return data.getContactId();
    }

    /**
     * 系统会话显示"验证消息"；个人会话优先用对方的昵称/用户名；群和讨论组用会话名称
     */
    @Override
    public String getTitleName() {
        if (data.isSystem()) {
            return MTApplication.getContext().getString(R.string.verification_msg_title);
        }
        // All four checks guard the user lookup. If any check fails, or the user has no non-empty
        // display name, the method falls through to the contact name.
        if (data.isPerson() && model != null && model.getMTModel() != null && data.getContactId() != null) {
            UserBase user = model.getMTModel().getUserBase(data.getContactId());
            if (user != null) {
                String name = user.getDisplayName();
                if (name != null && name.length() > 0) {
                    return name;
                }
            }
        }
        // Never returns null, because a missing contact name becomes an empty string.
        return data.getContactName() == null ? "" : data.getContactName();
    }

    @Override
    public String getUnreadCount() {
        // Returns the count as text, for example 3 becomes "3". Callers that need the number
        // itself can use hasUnread or parse the string.
        return String.valueOf(unreadCount);
    }

    /**
     * 最后一条消息的显示内容：图片、语音显示占位文字，文字消息中的表情显示为 GIF
     */
    @Override
    public Spannable getDisplayMsg() {
        // The picture and audio checks come before the text check, so those messages show their
        // placeholder even if a text field is set.
        if (data.isPic()) {
            return new SpannableString(MTApplication.getContext().getString(R.string.msg_pic));
        }
        if (data.isAudio()) {
            return new SpannableString(MTApplication.getContext().getString(R.string.msg_audio));
        }
        if (data.getMsg() == null || data.getMsg().length() == 0) {
            return new SpannableString("");
        }
        // Parses only when data holds no parts yet, and otherwise reuses the parts already kept in
        // data.
        if (data.getParts().isEmpty()) {
            data.parse();
        }
        return GIFSpannableUtil.buildEmotion(data);
    }

    @Override
    public long getTimestamp() {
        return data.getTimestamp();
    }

    /**
     * 最后一条消息的时间：今天显示时:分，其余显示昨天、星期、日期；没有消息时为空
     */
    @Override
    public String getFormatDate() {
        long timestamp = getTimestamp();
        // A zero or negative timestamp means there is no message, so it gives an empty string
        // instead of a formatted time.
        return timestamp <= 0 ? "" : ChatTimeUtil.getDisplayTime(timestamp, false);
    }

    @Override
    public boolean fetched() {
        return fetched;
    }

    @Override
    public void setFetched(boolean state) {
        this.fetched = state;
    }

    @Override
    public boolean hasUnread() {
        return unreadCount > 0;
    }

    @Override
    public void resetUnread() {
        unreadCount = 0;
        // Keeps the SDK data in step with the local count, so both read 0.
        data.setUnreadCount(0);
    }

    @Override
    public void inrcUnread() {
        // Increments the count, then writes the new value into data, so 2 becomes 3 in both
        // places.
        unreadCount++;
        data.setUnreadCount(unreadCount);
    }

    /**
     * 类型和对方id都相同时匹配
     */
    @Override
    public boolean matches(Messages.RecentContactType type, String id) {
        // Uses == for the enum type and equals for the id. A null stored id never matches, even
        // when id is also null.
        return getType() == type && getContactId() != null && getContactId().equals(id);
    }

    @Override
    public void clearListMessage() {
        listMessage.clear();
    }

    @Override
    public List getListMessage() {
        // Returns the live list, not a copy, so callers that add or clear entries change this
        // conversation's state.
        return listMessage;
    }

    @Override
    public void addAttr(String key, Object value) {
        attrs.put(key, value);
    }

    @Override
    public <T> Object getAttr(String key) {
        // Returns the stored value as Object, or null for an unknown key, and the caller must cast
        // it.
        return attrs.get(key);
    }

    @Override
    public void clearAttr() {
        attrs.clear();
    }

    @Override
    public ConversationData getData() {
        return data;
    }

    /**
     * 用新的会话数据替换旧的，未读数取新数据的未读数
     */
    @Override
    public void setData(ConversationData data) {
        this.data = data;
        // Replaces the local count with the new data's count, so any increments made through
        // inrcUnread survive only if the new data carries them.
        this.unreadCount = data.getUnreadCount();
        logger.debug("conversation {} {} updated, unread {}", data.getType(), data.getContactId(), unreadCount);
    }

    @Override
    public String getDisplayName() {
        // Returns the same value as getTitleName, including the system title for system
        // conversations.
        return getTitleName();
    }

    @Override
    public int compareTo(IMConversation another) {
        boolean thisSystem = data.isSystem();
        boolean otherSystem = another.getData().isSystem();
        // A system conversation always sorts before a non-system one, whatever their pinned state
        // or timestamps.
        if (thisSystem != otherSystem) {
            return thisSystem ? -1 : 1;
        }
        // A null setting counts as not pinned.
        boolean thisTop = data.getSetting() != null && data.getSetting().isTop();
        boolean otherTop = another.getData().getSetting() != null && another.getData().getSetting().isTop();
        if (thisTop != otherTop) {
            return thisTop ? -1 : 1;
        }
        // Compares the other conversation's timestamp against this one's, the reverse of the usual
        // argument order. Per the class comment, this puts the newer last message first.
        return IMModelImpl.compare(another.getTimestamp(), getTimestamp());
    }
}
