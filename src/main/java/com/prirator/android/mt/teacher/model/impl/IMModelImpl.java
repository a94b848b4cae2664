/*
 * Holds the signed-in user's session state in memory: tokens, the conversation list, per-contact
 * message lists, group and discussion data from the SDK model, and many scratch values that
 * screens pass to each other through plain setters and getters. Conversation and message updates
 * arrive through the add and set methods, which change the sorted conversation list or the message
 * map and then post an event on the default EventBus so views can refresh. Message lists are found
 * by a key built from contact type and contact id and are created on first access, so every reader
 * and writer shares the same live list. User, group, discussion and friend lookups go through the
 * MTModel built for the user id in the constructor. No method is synchronized; only the message
 * map is a concurrent map.
 */
package com.prirator.android.mt.teacher.model.impl;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.AbstractMessageData;
import com.prirator.android.components.mt.sdk.android.service.pojo.MTModel;
import com.prirator.android.components.mt.sdk.android.service.pojo.MessageData;
import com.prirator.android.components.mt.sdk.android.service.pojo.UserSettingData;
import com.prirator.android.components.mt.sdk.android.service.pojo.conversation.ConversationData;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendGroups;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.MTGroup;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.MTGroupUser;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.MTGroups;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.model.FamilyInvitation;
import com.prirator.android.mt.teacher.model.IMConversation;
import com.prirator.android.mt.teacher.model.IMModel;
import com.prirator.android.mt.teacher.model.PhotoFolder;
import com.prirator.android.mt.teacher.model.ReplyFile;
import com.prirator.android.mt.teacher.model.ResourceFile;
import com.prirator.android.mt.teacher.model.UserExt;
import com.prirator.android.mt.teacher.model.WorkInfo;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * IM用户的Model实现类<br>
 * 里面存放用户的一些基本信息。<br>
 */
public class IMModelImpl implements IMModel {

    /** token的key */
    private static final String FIELD_TOKEN_EDU = "eduToken";
    /**
     * Key of the role value in the third-party JSON that the constructor parses next to the
     * education token.
     */
    private static final String FIELD_ROLE_EDU = "eduRole";

    private String userId;
    private String token;
    /**
     * Stays empty when the constructor gets null or empty third-party data; otherwise it takes the
     * eduToken value from that JSON, which fastjson returns as null when the key is absent.
     */
    private String eduToken = "";
    /**
     * May hold a conversation that is not in the conversations list, since
     * setCurrentConversation(String) can build a temporary one; addNewChatMessage compares
     * incoming conversations against it by type and contact id.
     */
    private IMConversation current;
    /**
     * Kept in the natural order of IMConversation by sort() after each add or update; clear() sets
     * it to null.
     */
    private List<IMConversation> conversations = new ArrayList<IMConversation>();
    /**
     * Keyed by the contact type's string form followed by the contact id; each value is created
     * empty on first lookup by getConversationMessageList and then shared with callers.
     */
    private Map<String, List<?>> messages = new ConcurrentHashMap<String, List<?>>();
    private List<ResourceFile> resourceFiles;
    /** 添加相册列表 */
    private List<PhotoFolder> photoFolders = null;
    private String delFilePath = "";
    private String mobile = "";
    private Bundle deleteAssignmentBundle;
    private Map<Object, Object> filesMap;
    private String noticeInfoCache;
    private String noticeInfoLatestSubmitUserPhone;
    private Bundle noticeInfoBundle;
    private String workDelAnswerId = "";
    private ReplyFile delReplyFile;
    private boolean isPersonalData = false;
    private List<UserExt.Child> children;
    private List<FamilyInvitation> familyInvitations;

    private MTModel model;
    private final static UserBase EMPTY_USER = new UserBase();
    private int invitationMaximum;
    private JSONObject jsonObject;
    private JSONObject questionSubmitResponse;
    /**
     * These three fields are static, so their values are shared by every instance even though they
     * are written through instance setters.
     */
    private static long startTime;
    private static long endTime;
    private static boolean isLoading;
    private Bundle lastBundle;
    private WorkInfo commitWorkInfo = null;
    private UserBase account;
    private JSONObject noticeParentObject;
    private JSONObject noticeInfoObject;
    private UserSettingData userSettingData;
    /**
     * Maps a user id to whatever value addFriendGroup recorded for it; getFriendGroup hands it
     * back cast to the caller's type.
     */
    private Map<String,Object> addFriendGroupId = new HashMap<String,Object>();
    /**
     * Maps an upload task id to the local id of the message being uploaded; bindMessageUploadTask
     * adds entries and unbindTask removes them.
     */
    private Map<Long, String> messageTaskMapping = new HashMap<Long, String>();
    private int loginFailCode; // 保存登录失败之后失败的错误码
    
    private String pullLogId;


    public IMModelImpl(String userId, String token,String thirdPartData){
        this.userId = userId;
        this.token = token;
        if(thirdPartData != null && thirdPartData.length() > 0){
        	//thirdPartData 是json数据
        	this.eduToken = JSONObject.parseObject(thirdPartData).getString(FIELD_TOKEN_EDU);
        	JSONObject.parseObject(thirdPartData).getIntValue(FIELD_ROLE_EDU);
        }
        // One MTModel per user id; getUser, getFriendGroups and the group and discussion methods
        // all read it.
        this.model = new MTModel(userId);
    }

    @Override
    public void setDeleteReplyFile(ReplyFile replyFile) {
        this.delReplyFile = replyFile;
    }

    @Override
    public ReplyFile getDeleteReplyFile() {
        return delReplyFile;
    }

    @Override
    public void setDeleteFilePath(String filePath) {
        this.delFilePath = filePath;
    }

    @Override
    public String getDeleteFilePath() {
        return this.delFilePath;
    }

    @Override
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public String getMobile() {
        return this.mobile;
    }

    @Override
    public void setChildrenList(List<UserExt.Child> children) {
        this.children = children;
    }

    @Override
    public List<UserExt.Child> getChildrenList() {
        return this.children;
    }

    @Override
    public int getInvitationMaximum() {
        return invitationMaximum;
    }

    @Override
    public void setInvitationMaximum(int invitationMaximum) {
        this.invitationMaximum = invitationMaximum;
    }

    @Override
    public List<FamilyInvitation> getFamilyInvitationList() {
        return familyInvitations;
    }

    @Override
    public void setFamilyInvitationList(List<FamilyInvitation> familyInvitations) {
        this.familyInvitations = familyInvitations;
    }

    @Override
    public void setWorkMessagesList(Object object) {

    }

    @Override
    public void setNoticeInfoCache(String info) {
        this.noticeInfoCache = info;
    }

    @Override
    public String getNoticeInfoCache() {
        return noticeInfoCache;
    }

    @Override
    public Bundle getNoticeInfoBundle() {
        return noticeInfoBundle;
    }

    @Override
    public void setNoticeInfoBundle(Bundle noticeInfoBundle) {
        this.noticeInfoBundle = noticeInfoBundle;
    }


    @Override
    public void setWorkParentObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    @Override
    public JSONObject getWorkParentObject() {
        return this.jsonObject;
    }


    /**
     * Writes the static field, so the value becomes visible through every instance, not just this
     * one.
     */
    @Override
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    @Override
    public boolean getIsLoading() {
        return isLoading;
    }

    @Override
    public void setWorkDeleteAnswerId(String workDelAnswerId) {
        this.workDelAnswerId = workDelAnswerId;
    }

    @Override
    public String getWorkDeleteAnswerId() {
        return workDelAnswerId;
    }

    @Override
    public void setPersonalDataIsGetSuccess(boolean isPersonalData) {
        this.isPersonalData = isPersonalData;
    }

    @Override
    public boolean getPersonalDataIsGetSuccess() {
        return isPersonalData;
    }

    @Override
    public Map<Object, Object> getSelectedPics() {
        return filesMap;
    }

    @Override
    public void setSelectedPics(Map<Object, Object> filesMap) {
        this.filesMap = filesMap;
    }

    @Override
    public void setDeleteAssignmentBundle(Bundle deleteAssignmentBundle) {
        this.deleteAssignmentBundle = deleteAssignmentBundle;
    }

    @Override
    public Bundle getDeleteAssignmentBundle() {
        return this.deleteAssignmentBundle;
    }


    @Override
    public void setCloseWorkInfoData(Bundle bundle) {
        this.lastBundle = bundle;
    }

    @Override
    public Bundle getCloseWorkInfoData() {
        return lastBundle;
    }


    @Override
    public void setCommitWorkInfo(WorkInfo newWorkInfo) {
        this.commitWorkInfo = newWorkInfo;
    }

    @Override
    public WorkInfo getCommitWorkInfo() {
        return commitWorkInfo;
    }


    @Override
    public List<ResourceFile> getUploadResourceFiles() {
        return resourceFiles;
    }

    @Override
    public void setUploadResourceFiles(List<ResourceFile> files) {
        this.resourceFiles = files;
    }

    @Override
    public List<IMConversation> getConversations() {
        return conversations;
    }

    /**
     * Linear scan that returns the first conversation whose matches(type, contactId) is true, or
     * null when none matches, including on an empty list.
     */
    @Override
    public IMConversation getConversation(Messages.RecentContactType type, String contactId) {
        IMConversation value = null;
        for (IMConversation conversation : getConversations()) {
            if (conversation.matches(type, contactId)) {
                value = conversation;
                break;
            }
        }
        return value;
    }

    @Override
    public void setCurrentConversation(IMConversation conversation) {
        this.current = conversation;
    }

    /**
     * Uses the existing person conversation when one is found; otherwise builds a conversation
     * from the user's name that becomes current but is never added to the list, so it raises no
     * event and is not sorted.
     */
    @Override
    public void setCurrentConversation(String userId) {
        IMConversation tmp = getConversation(Messages.RecentContactType.PERSON, userId);
        if (tmp == null) {
            UserBase userBase = getUser(userId);
            ConversationData data = new ConversationData();
            data.setContactId(userId);
            data.setContactName(userBase.getUserName());
            data.setType(Messages.RecentContactType.PERSON);
            tmp = new IMConversationImpl(data, this);
        }
        this.current = tmp;
    }

    @Override
    public IMConversation getCurrentConversation() {
        return current;
    }

    /**
     * The system conversation is found by its data's system flag alone, ignoring type and contact
     * id; null when no conversation carries the flag.
     */
    @Override
    public IMConversation getSystemConversation() {
        IMConversation value = null;
        for (IMConversation conversation : getConversations()) {
            if (conversation.getData().isSystem()) {
                value = conversation;
                break;
            }
        }
        return value;
    }

    @Override
    public void addConversation(IMConversation conversation) {
        addConversation(conversation, true, true);
    }

    /**
     * Deduplicates before adding: system data replaces the one system conversation, other data
     * replaces the conversation with the same type and contact id, and only unmatched data creates
     * a new conversation.
     */
    @Override
    public void addConversation(ConversationData data) {
        IMConversation exist;
        if (data.isSystem()) {
            exist = getSystemConversation();
        } else {
            exist = getConversation(data.getType(), data.getContactId());
        }
        if (exist != null) {
            exist.setData(data);
            fireEvent(Event.CONVERSATION_CHANGED);
            // Re-sorts because the new data can move the conversation within the natural order.
            sort();
        } else {
            addConversation(new IMConversationImpl(data, this));
        }
    }

    /**
     * Batch form of addConversation: per-item sorting and events are skipped, then the whole list
     * is sorted once and one CONVERSATION_CHANGED event is posted, even for an empty input list.
     */
    @Override
    public void addConversationList(List<ConversationData> data) {
        for (ConversationData c : data) {
            IMConversation exist;
            if (c.isSystem()) {
                exist = getSystemConversation();
            } else {
                exist = getConversation(c.getType(), c.getContactId());
            }
            if (exist != null) {
                exist.setData(c);
            } else {
                addConversation(new IMConversationImpl(c, this), false, false);
            }
        }
        sort();
        fireEvent(Event.CONVERSATION_CHANGED);
    }

    /**
     * The lookup can return null for an unknown contact; the delegate then records nothing and
     * only posts the list-changed event.
     */
    @Override
    public void addNewChatMessage(Messages.RecentContactType type, String contactId, MessageData msg) {
        addNewChatMessage(getConversation(type, contactId), msg);
    }

    /**
     * Updates the conversation summary (unread count and latest message) for every incoming
     * message, but appends to the in-memory message list only when the conversation is the one
     * currently open.
     */
    @Override
    public void addNewChatMessage(IMConversation conversation, MessageData msg) {
        try {
            // Messages that arrive without parsed parts are parsed here so the summary and list
            // get content parts.
            if (msg.getParts().isEmpty()) {
                msg.parse();
            }
            if (conversation != null) {
                // Only unread messages raise the conversation's unread counter.
                if (!msg.isRead()) {
                    conversation.inrcUnread();
                }
                conversation.getData().setMsg(msg);
                fireEvent(Event.CONVERSATION_CHANGED);
                // The branch is taken when no conversation is open, the open one is the system
                // conversation, or type or contact id differ; the message then stays out of the
                // open list.
                if (this.current == null || this.current.getData().isSystem() || this.current.getType() != conversation.getType()
                        || !this.current.getContactId().equals(conversation.getContactId())) {
                } else {
                    List<MessageData> value = getConversationMessageList(conversation.getType(), this.current.getContactId());
                    value.add(msg);
                    Collections.sort(value, COMPARATOR);
                    // Trims from the front, which after the ascending sort holds the oldest
                    // messages; with a limit of 100 and 101 messages, removeCount is 1 and index 0
                    // is dropped; a negative count skips the loop.
                    int removeCount = value.size() - APPConfiguration.limitMessageCountInMemory();
                    for (int i = 0; i < removeCount; i++) {
                        value.remove(0);
                    }
                }
            }
        } catch (Throwable e) {
            // Any exception, including a null message failing at getParts, is logged and not
            // rethrown.
            Log.e("error", "error", e);
        } finally {
            // Posted in every case, also when the conversation is null or an error was caught.
            fireEvent(Event.CONVERSATION_MESSAGE_LIST_CHANGED);
        }
    }
    
    @Override
    public void unbindTask(long taskId) {
        this.messageTaskMapping.remove(taskId);
    }

    
    
    @Override
    public void bindMessageUploadTask(String localMessageId, long taskId) {
        messageTaskMapping.put(taskId, localMessageId);
    }

    /**
     * Lists are sorted oldest first, so scanning from the end reaches recently sent messages,
     * whose status usually changes, sooner.
     */
    @Override
    public void chatMessageStatusChanged(Messages.RecentContactType type, String contactId, String localMessageId, AbstractMessageData.Status status) {
        //找到聊天对象，找到消息（最快从后面找起），找到修改状态
        List<MessageData> messages = getConversationMessageList(type, contactId);
        if (messages != null) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                MessageData data = messages.get(i);
                if (localMessageId.equals(data.getLocalMessageId())) {
                    data.setSendStatus(status);
                    // Only the first match from the end is updated, and the event is posted only
                    // when a matching local id was found.
                    EventBus.getDefault().post(Event.CONVERSATION_MESSAGE_LIST_CHANGED);
                    break;
                }
            }
        }
    }

    @Override
    public void addNewSystemMessage(ConversationData data) {
        // The system messages are kept in arrival order under no type and the user's own id,
        // where the friend verification screens read them; the new one is appended to the stored
        // list itself and the list-changed event posted.
        List<ConversationData> sys = getConversationMessageList(null, userId);
        sys.add(data);
        fireEvent(Event.CONVERSATION_MESSAGE_LIST_CHANGED);
    }

    @Override
    public MTModel getMTModel() {
        return model;
    }

    /**
     * Never returns null: a missing model or unknown user yields the shared static EMPTY_USER, and
     * a null id is looked up as an empty string.
     */
    @Override
    public UserBase getUser(String userId) {
        UserBase userBase = model == null ? EMPTY_USER : model.getUserBase(userId == null ? "" : userId);
		UserBase value = userBase == null ? EMPTY_USER : userBase;
		// Incomplete user info triggers an asynchronous fetch through the SDK service; the caller
		// still gets the incomplete object at once, and a RemoteException is dropped.
		if (!value.isInfoComplete()) {
			List<String> userIds = new ArrayList<String>();
			userIds.add(userId);
			try {
				MTApplication.getSdkService().asyncGetUserInfo(JSONObject.toJSONString(userIds));
			} catch (RemoteException e) {
				// 异步获取用户信息失败时忽略
			}
		}
        // Sets the requested id on whatever object is returned; for the fallback that is the one
        // static instance shared by all callers.
        value.setUserId(userId);
        return value;
    }


    @Override
    public void setAccount(UserBase account) {
        this.account = account;
    }

    @Override
    public UserBase getAccount() {
        return account;
    }


    @Override
    public JSONObject getNoticeParentObject() {
        return noticeParentObject;
    }

    @Override
    public void setNoticeParentObject(JSONObject noticeParent) {
        this.noticeParentObject = noticeParent;
    }

    @Override
    public JSONObject getQuestionSubmitResponse() {
        return questionSubmitResponse;
    }

    @Override
    public void setQuestionSubmitResponse(JSONObject questionSubmitResponse) {
        this.questionSubmitResponse = questionSubmitResponse;
    }


    @Override
    public void setNoticeInfoObject(JSONObject jsonObject) {
        this.noticeInfoObject = jsonObject;
    }

    @Override
    public JSONObject getNoticeInfoObject() {
        return this.noticeInfoObject;
    }

    @Override
    public String getNoticeInfoLatestSubmitUserPhone() {
        return this.noticeInfoLatestSubmitUserPhone;
    }

    @Override
    public void setNoticeInfoLatestSubmitUserPhone(String noticeInfoLatestSubmitUserPhone) {
        this.noticeInfoLatestSubmitUserPhone = noticeInfoLatestSubmitUserPhone;
    }


    @Override
    public void setUserSettingData(UserSettingData settings) {
        this.userSettingData = settings;
    }

    @Override
    public UserSettingData getUserSettingData() {
        return userSettingData;
    }

    @Override
    public FriendGroups getFriendGroups() {
        return model == null ? new FriendGroups() : model.getFriendGroups();
    }

    /**
     * Conversation lookups and additions all use the list, which is null after this call, and
     * getUserId returns null afterwards.
     */
    @Override
    public void clear() {
        conversations.clear();
        conversations = null;
        userId = null;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public long getEarliestTimestamp(Messages.RecentContactType contactType, String contactId) {
        List<MessageData> messages = getConversationMessageList(contactType, contactId);
        // The first element is the earliest because lists are kept in ascending timestamp order; a
        // first timestamp of 1000 yields 999, and an empty list yields 0.
        return messages == null || messages.size() == 0 ? 0 : messages.get(0).getTimestamp() - 1;
    }

    /**
     * Creates and stores an empty list when the key is missing, so the result is never null and
     * additions by the caller persist in the map.
     */
    @Override
    public <T> List<T> getConversationMessageList(Messages.RecentContactType contactType, String contactId) {
        // String concatenation turns a null type into the text "null", which is how the system
        // message list is keyed under the user id.
        String key = contactType + contactId;
        List<?> data = this.messages.get(key);
        if (data == null) {
            data = new ArrayList<T>();
            this.messages.put(key, data);
        }
        // Unchecked cast: the element type is whatever the caller asks for, so a mismatch shows up
        // as a ClassCastException where elements are read.
        return (List<T>) data;
    }

    /**
     * Merges the stored list into the given one: with stored [A, B] and new [B', C] where B'
     * equals B, removeAll leaves [C], addAll gives [C, A, B], and sorting then orders them by
     * timestamp, so stored instances win over equal new ones.
     */
    @Override
    public <T> void setConversationMessageList(Messages.RecentContactType contactType, String contactId, List<T> data) {
        List<T> old = (List<T>) this.messages.get(contactType + contactId);
        if (old != null) {
            data.removeAll(old); // 已经存在的全部删除掉，然后重新按照顺序插入回去
            data.addAll(old);
        }
        // Lists under a null type hold system conversation data, not messages, so they keep their
        // insertion order.
        if (contactType != null) {
            Collections.sort((List<MessageData>) (List<?>) data, COMPARATOR);
        }
        // The caller's list object itself is stored and later handed out by
        // getConversationMessageList, so it must be modifiable.
        this.messages.put(contactType + contactId, data);
        EventBus.getDefault().post(Event.CONVERSATION_MESSAGE_LIST_CHANGED);
    }

    /**
     * Does nothing, and posts no event, when the model or its group container is missing;
     * otherwise each group is added or updated, then one GROUPS_CHANGED event is posted for the
     * whole batch.
     */
    @Override
    public void setGroups(MTGroups groups) {
        if (model != null && model.getGroups() != null) {
            for (MTGroup group : groups.getGroups().values()) {
                model.getGroups().addOrUpdateGroup(group);
            }
            EventBus.getDefault().post(Event.GROUPS_CHANGED);
        }
    }

    @Override
    public void onGroupChanged(MTGroup group) {
        if (model != null && model.getGroups() != null) {
            model.getGroups().addOrUpdateGroup(group);
            EventBus.getDefault().post(Event.GROUPS_CHANGED);
        }
    }

    /**
     * A user of an unknown group is ignored and no event is posted.
     */
    @Override
    public void onGroupUserChanged(MTGroupUser groupUser) {
        if (model != null && model.getGroups() != null) {
            MTGroup group = model.getGroups().getGroup(groupUser.getGroupId());
            if (group != null) {
                group.addOrUpdateGroupUser(groupUser);
                EventBus.getDefault().post(Event.GROUP_USER_CHANGED);
            }
        }
    }

    @Override
    public MTGroup getGroup(String groupId) {
        return model != null && model.getGroups() != null ? model.getGroups().getGroup(groupId) : null;
    }

    /**
     * Discussions are merged the same way as groups and post the same GROUPS_CHANGED event, so
     * listeners cannot tell the two apart from the event.
     */
    @Override
    public void setDiscussions(MTGroups groups) {
        if (model != null && model.getDiscussions() != null) {
            for (MTGroup group : groups.getGroups().values()) {
                model.getDiscussions().addOrUpdateGroup(group);
            }
            EventBus.getDefault().post(Event.GROUPS_CHANGED);
        }
    }

    @Override
    public void onDiscussionChanged(MTGroup group) {
        if (model != null && model.getDiscussions() != null) {
            model.getDiscussions().addOrUpdateGroup(group);
            EventBus.getDefault().post(Event.GROUPS_CHANGED);
        }
    }

    @Override
    public void onDiscussionUserChanged(MTGroupUser groupUser) {
        if (model != null && model.getDiscussions() != null) {
            MTGroup group = model.getDiscussions().getGroup(groupUser.getGroupId());
            if (group != null) {
                group.addOrUpdateGroupUser(groupUser);
                EventBus.getDefault().post(Event.GROUP_USER_CHANGED);
            }
        }
    }

    @Override
    public MTGroup getDiscussion(String discussionId) {
        return model != null && model.getDiscussions() != null ? model.getDiscussions().getGroup(discussionId) : null;
    }

    @Override
    public String getEduToken() {
        return eduToken;
    }

    @Override
    public void setEduToken(String eduToken) {
        this.eduToken = eduToken;
    }


    /**
     * The flags let batch callers defer sorting and the change event until all items are added.
     */
    private void addConversation(IMConversation conversation, boolean fireEvent, boolean sort) {
        conversations.add(conversation);
        if (sort) {
            sort();
        }
        if (fireEvent) {
            fireEvent(Event.CONVERSATION_CHANGED);
        }
    }

    /**
     * Relies on IMConversation being Comparable; the order is whatever its compareTo defines.
     */
    private void sort() {
        Collections.sort(this.conversations);
    }

    private void fireEvent(Event event) {
        EventBus.getDefault().post(event);
    }

    /**
     * Orders messages by timestamp, oldest first; used when inserting new chat messages and when
     * replacing a message list.
     */
    private static final Comparator<MessageData> COMPARATOR = new Comparator<MessageData>() {
        @Override
        public int compare(MessageData lhs, MessageData rhs) {
            return IMModelImpl.compare(lhs.getTimestamp(), rhs.getTimestamp());
        }
    };

    /**
     * 消息时间戳比较器 [升序排列]
     */
    public static int compare(long lhs, long rhs) {
        // Compares instead of subtracting, so widely spaced long values still give the right sign;
        // compare(5, 9) returns -1, compare(9, 9) returns 0 and compare(9, 5) returns 1.
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
    }

    @Override
    public void setPhotoFolders(List<PhotoFolder> folders) {
        this.photoFolders = folders;
    }

    @Override
    public List<PhotoFolder> getPhotoFolders() {
        return this.photoFolders;
    }


    /**
     * A second call for the same user id replaces the earlier value.
     */
    @Override
    public void addFriendGroup(String userId, Object accept) {
        this.addFriendGroupId.put(userId,accept);
    }

    /**
     * Returns null for a user id never recorded; the result type is chosen by the caller and not
     * checked here.
     */
    @Override
    public <T> T getFriendGroup(String userId) {
        return (T)this.addFriendGroupId.get(userId);
    }


    @Override
    public int getLoginFailCode() {
        return this.loginFailCode;
    }


    @Override
    public void setLoginFailCode(int code) {
        this.loginFailCode = code;
    }

    @Override
    public void setPullLogId(String logId) {
        this.pullLogId = logId;
    }

    @Override
    public String getPullLogId() {
        return this.pullLogId;
    }


}
