package com.prirator.android.components.mt.sdk;

import com.prirator.android.components.mt.sdk.android.service.pojo.MessageData;
import com.prirator.android.components.mt.sdk.android.service.pojo.conversation.ConversationData;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendGroups;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;

/**
 * What the SDK core tells the app. Enum values travel as their names. Everything else the core
 * reports goes through onNotify(name, args): name is the hook of AbstractBizInvokeCallbackAdapter
 * to call, args the JSON array of its arguments.
 */
interface IBizInvokeCallback {
    void onConfigurationComplete();
    void onDisconnected();
    void onLoginSuccessful(String userId, String token, String platformData);
    void onLoginFailed(int code);
    void onOperationTimeout(String operation, String data);
    void onLogoutSuccessful(String userId);
    void onDeleteAccountSuccessful();
    void onUsersPoolChanged(in List<UserBase> data);
    void onFriendGroupsChanged(in FriendGroups data);
    void onFriendUserInfoChanged(in UserBase data);
    void onLocalConversationList(in List<ConversationData> data);
    void onLocalConversation(in ConversationData data);
    void onHistoryMessageSyncComplete(String contactType, String contactId);
    void onLocalConversationMessageList(String contactType, String contactId, in List<MessageData> data);
    void onMessage(String userId, in MessageData data);
    void onMessageSync(String toUserId, String equipment, in MessageData data);
    void onMessageExt(String userId, in MessageData data);
    void onNotify(String name, String args);
}
