/*
 * Declares an IM data model: the logged-in account and its tokens, groups, discussions and friend
 * groups, conversations and their message lists, message status changes, and get/set pairs for
 * notice, work, photo, invitation and upload values. A conversation is named either by an
 * IMConversation object or by a Messages.RecentContactType plus an id string, and message lists
 * are read and written per such pair. Groups and discussions share the MTGroup and MTGroups types
 * but have separate accessors and change callbacks.
 */
package com.prirator.android.mt.teacher.model;

import android.os.Bundle;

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
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.List;
import java.util.Map;

/**
 * IM 数据模型
 */
public interface IMModel {
    /**
     * 数据库的登录帐号
     */
    public UserBase getAccount();

    public void setAccount(UserBase account);

    /**
     * Its taskId has the same type and name as the task id that bindMessageUploadTask links to a
     * local message id.
     */
    public void unbindTask(long taskId);

    public void clear();

    //------------------------------------获取FriendGroup---------------------------------------------------
    public <T> T getFriendGroup(String groupName);

    /**
     * Stores the value as Object, while getFriendGroup returns a type T chosen by the caller; that
     * cast is unchecked, so reading back as a type other than the stored one throws
     * ClassCastException at the caller's assignment, not inside the model.
     */
    public void addFriendGroup(String groupName, Object friendGroup);

    //--------------------------------userId token相关----------------------------------------------------------
    public String getEduToken();

    public void setEduToken(String eduToken);

    /**
     * The interface has no setter for this value, so it cannot be replaced through this contract.
     */
    public MTModel getMTModel();

    public String getToken();

    /**
     * There is no setUserId here; the user id can only be read through this interface.
     */
    public String getUserId();

    public UserSettingData getUserSettingData();

    public void setToken(String token);

    public void setUserSettingData(UserSettingData userSettingData);

    //-----------------------------------------获取想要的User-------------------------------------------------------------------
    /**
     * 通过id获取相应的用户信息
     * @param userId
     */
    public UserBase getUser(String userId);

    //-------------------------------------getGroup---------------------------------------------------------------
    public MTGroup getGroup(String groupId);

    /**
     * Takes the whole MTGroups collection at once, while getGroup reads one group by id and
     * onGroupChanged and onGroupUserChanged report single changes.
     */
    public void setGroups(MTGroups groups);

    //--------------------------------DisGroups---------------------------------------------------------------
    public MTGroup getDiscussion(String discussionId);

    /**
     * Discussions use the same MTGroups and MTGroup types as groups but go through their own
     * accessors: getDiscussion, onDiscussionChanged and onDiscussionUserChanged.
     */
    public void setDiscussions(MTGroups discussions);

    public FriendGroups getFriendGroups();

    public List<UserExt.Child> getChildrenList();

    public void setChildrenList(List<UserExt.Child> childrenList);

    //-----------------------过程数据  -----------------------------------------
    public void addConversation(IMConversation conversation);

    /**
     * Overload taking the SDK ConversationData form instead of an IMConversation;
     * addConversationList takes a list of the same type.
     */
    public void addConversation(ConversationData conversationData);

    public IMConversation getCurrentConversation();

    /**
     * Selects by id alone, with no RecentContactType, unlike getConversation, which needs both.
     */
    public void setCurrentConversation(String conversationId);

    public void setCurrentConversation(IMConversation conversation);

    /**
     * The lookup takes both the contact type and the id, so an id string alone does not pick a
     * conversation through this method.
     */
    public IMConversation getConversation(Messages.RecentContactType conversationType, String conversationId);

    public IMConversation getSystemConversation();

    public void addConversationList(List<ConversationData> conversationList);

    /**
     * 获取某个会话的聊天记录
     * @param conversationType
     * @param conversationId
     */
    public <T> List<T> getConversationMessageList(Messages.RecentContactType conversationType, String conversationId);

    /**
     * 设置某个会话的聊天记录
     * @param conversationType
     * @param conversationId
     */
    public <T> void setConversationMessageList(Messages.RecentContactType conversationType, String conversationId, List<T> c);

    /**
     * Addresses a conversation by the same type-and-id pair as getConversation and returns a long.
     */
    public long getEarliestTimestamp(Messages.RecentContactType chatType, String id);

    public List<IMConversation> getConversations();

    /**
     * Paired overloads add a message either to a known IMConversation or to one named by contact
     * type and id.
     */
    public void addNewChatMessage(IMConversation conversation, MessageData message);

    public void addNewChatMessage(Messages.RecentContactType chatType, String id, MessageData message);

    //------------------------------------批复投票  -----------------------------------------------
    public String getPullLogId();

    public void setPullLogId(String pullLogId);

    public void setWorkParentObject(JSONObject jsonObject);

    public JSONObject getWorkParentObject();

    public void setNoticeParentObject(JSONObject jsonObject);

    public JSONObject getNoticeParentObject();


    public void addNewSystemMessage(ConversationData conversationData);

    /**
     * Links a message's String local id to a long upload task id; unbindTask later takes only the
     * task id.
     */
    public void bindMessageUploadTask(String localId, long taskId);

    /**
     * Reports a new AbstractMessageData.Status for one message, named by conversation type,
     * conversation id and message id.
     */
    public void chatMessageStatusChanged(Messages.RecentContactType chatType, String id, String messageId, AbstractMessageData.Status status);

    public void onGroupChanged(MTGroup group);

    public void onDiscussionChanged(MTGroup discussion);

    public void onGroupUserChanged(MTGroupUser group);

    public void onDiscussionUserChanged(MTGroupUser group);

    public List<PhotoFolder> getPhotoFolders();

    public void setPhotoFolders(List<PhotoFolder> photoFolders);

    /**
     * The map is typed Object to Object, so nothing here fixes its key or value types; callers
     * must cast what they read.
     */
    public Map<Object, Object> getSelectedPics();

    public void setSelectedPics(Map<Object, Object> selectedPics);

    public int getLoginFailCode();

    public void setLoginFailCode(int loginFailCode);

    public boolean getIsLoading();

    public void setIsLoading(boolean isLoading);

    public boolean getPersonalDataIsGetSuccess();

    public void setPersonalDataIsGetSuccess(boolean isSuccess);

    public String getWorkDeleteAnswerId();

    public void setWorkDeleteAnswerId(String isSuccess);

    public Bundle getNoticeInfoBundle();

    public void setNoticeInfoBundle(Bundle _Bundle);

    public Bundle getDeleteAssignmentBundle();

    public void setDeleteAssignmentBundle(Bundle _Bundle);

    public ReplyFile getDeleteReplyFile();

    public void setDeleteReplyFile(ReplyFile _DeleteReplyFile);

    public Bundle getCloseWorkInfoData();

    public void setCloseWorkInfoData(Bundle _data);

    public WorkInfo getCommitWorkInfo();

    public void setCommitWorkInfo(WorkInfo _CommitWorkInfo);

    public String getDeleteFilePath();

    public void setDeleteFilePath(String path);

    /**
     * Takes an untyped Object and has no matching getter in this interface.
     */
    public void setWorkMessagesList(Object obj);

    public List<FamilyInvitation> getFamilyInvitationList();

    public void setFamilyInvitationList(List<FamilyInvitation> familyInvitationList);

    public String getNoticeInfoCache();

    public void setNoticeInfoCache(String info);

    public JSONObject getNoticeInfoObject();

    public void setNoticeInfoObject(JSONObject noticeInfoObject);

    /**
     * 邀请码时间限制
     */
    public long getStartTime();

    /**
     * Start and end time are separate longs; nothing in these signatures ties one to the other or
     * fixes their unit.
     */
    public void setStartTime(long startTime);

    public long getEndTime();

    public void setEndTime(long endTime);

    /**
     * 邀请码使用次数最大值
     */
    public int getInvitationMaximum();

    /**
     * An int with no bound stated by the interface.
     */
    public void setInvitationMaximum(int invitationMaximum);

    public String getNoticeInfoLatestSubmitUserPhone();

    public void setNoticeInfoLatestSubmitUserPhone(String noticeInfoLatestSubmitUserPhone);

    /**
     * 暂存上传中的资源文件
     */
    public List<ResourceFile> getUploadResourceFiles();

    public void setUploadResourceFiles(List<ResourceFile> resourceFiles);

    /**
     * Stores a fastjson JSONObject; getQuestionSubmitResponse reads the same kind of object back.
     */
    public void setQuestionSubmitResponse(JSONObject jsonObject);

    public JSONObject getQuestionSubmitResponse();

    public String getMobile();

    public void setMobile(String mobile);


}
