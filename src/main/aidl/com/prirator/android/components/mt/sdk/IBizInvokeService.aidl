package com.prirator.android.components.mt.sdk;

import com.prirator.android.components.mt.sdk.IBizInvokeCallback;

/**
 * The SDK core in MTCoreService. Objects travel as the JSON of the SDK's pojos; async* calls
 * answer through the callback given to syncStart.
 */
interface IBizInvokeService {
    void syncStart(String confFile, IBizInvokeCallback callback);
    void asyncLogin(String loginData);
    void asyncLogout();
    long syncGetNtpTime();
    void asyncGetLocalConversationList();
    void asyncGetLocalConversationMessageList(String contactType, String contactId, long beforeTimestamp, int limit);
    void asyncFetchGroupMessages(String fetchData);
    void asyncSendMessage(String messageData);
    void asyncActiveConversation(String contactType, String contactId);
    void asyncInActiveConversation(String contactType, String contactId);
    String syncGetHeadImageDownloadURL(String headId);
    String syncGetChatImageDownloadURL(String fileId);
    String syncGetAudioImageDownloadURL(String fileId);
    String syncGetImagePlaceholder();
    void asyncGetUserInfo(String userIds);
    void asyncAddFriend(String addFriendAction);
    void asyncAddFriendAnswer(String addFriendAnswer);
    void asyncGetFriendRule(String userId);
    void asyncUpdateFriendNoDisturb(String userId, String enable);
    void asyncUpdateConversationSetting(String conversationSetting);
    void asyncUpdateLocalUserExt(String userExt);
    void asyncUpdateUserSetting(String userSettingData);
    void asyncUpdateMySignature(String signature);
    void syncUpdateAccount(String userBase);
    void asyncDeleteLocalExtMessage(String messageType);
    void asyncGetSysNty();
}
