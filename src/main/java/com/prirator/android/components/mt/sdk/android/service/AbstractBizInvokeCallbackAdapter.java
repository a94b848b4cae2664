/*
 * Receives the SDK's callbacks as a Binder stub and gives apps empty methods to override, so a
 * subclass implements only what it needs. The few AIDL callbacks that carry enum values as names
 * turn them into the matching enum with valueOf and call a same-named overload. Other events
 * arrive through onNotify as a name plus a JSON array of positional arguments, which fastjson
 * decodes into one protected hook per name. Calls that come over Binder from another process run
 * on a binder thread, so overrides touching UI must switch threads themselves.
 */
package com.prirator.android.components.mt.sdk.android.service;

import android.os.RemoteException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.prirator.android.components.mt.sdk.IBizInvokeCallback;
import com.prirator.android.components.mt.sdk.MTRuntime;
import com.prirator.android.components.mt.sdk.android.service.pojo.MessageData;
import com.prirator.android.components.mt.sdk.android.service.pojo.UserSettingData;
import com.prirator.android.components.mt.sdk.android.service.pojo.conversation.ConversationData;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddAndAgreeFriendSucceededToTargetNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddFriendFailNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddFriendSucceededToSrcNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendGroups;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.AgreeInviteUserJoinGroupSucceededNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.AgreeJoinGroupNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.DeletedFromGroupToAdminNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.DeletedFromGroupToTargetNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.DisagreeInviteUserJoinGroupNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.DisagreeJoinGroupNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.ExitGroupNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.GroupRuleData;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.GroupSettingData;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.GroupUserRuleData;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.InviteUserJoinGroupSucceededToAdminNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.InviteUserJoinGroupSucceededToTargetNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.JoinGroupProcessedNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.MTGroup;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.MTGroupUser;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.MTGroups;
import com.prirator.android.components.mt.sdk.android.service.pojo.status.UserStatusData;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

/**
 * <pre>
 * The app's side of IBizInvokeCallback: every callback as an empty method to override.
 * Callbacks whose AIDL form carries enum names are turned into the enum form here; onNotify
 * calls the protected hook it names with its JSON arguments.
 * </pre>
 */
public abstract class AbstractBizInvokeCallbackAdapter extends IBizInvokeCallback.Stub {
    /**
     * Used only by onNotify's default branch, to record notification names that have no case
     * there.
     */
    private static final Logger logger = LoggerFactory.getLogger(AbstractBizInvokeCallbackAdapter.class);

    // ------------------------------------------------------------------ AIDL callbacks

    @Override
    public void onConfigurationComplete() throws RemoteException {
    }

    /**
     * Disconnection has its own AIDL method, but the matching connect event only arrives through
     * onNotify as onConnected, so tracking the link means overriding both.
     */
    @Override
    public void onDisconnected() throws RemoteException {
    }

    @Override
    public void onLoginSuccessful(String userId, String token, String platformData) throws RemoteException {
    }

    @Override
    public void onLoginFailed(int code) throws RemoteException {
    }

    /**
     * Operation.valueOf matches the constant name exactly. LOGIN works, but any other or
     * lower-case name throws IllegalArgumentException and null throws NullPointerException, so the
     * hook is not reached. A subclass that overrides this String form replaces the conversion, and
     * the enum overload below is then no longer called.
     */
    @Override
    public void onOperationTimeout(String operation, String data) throws RemoteException {
        onOperationTimeout(Operation.valueOf(operation), data);
    }

    /**
     * Operation has a single constant, so every call routed here from the String form carries
     * LOGIN.
     */
    public void onOperationTimeout(Operation operation, String data) throws RemoteException {
    }

    @Override
    public void onLogoutSuccessful(String userId) throws RemoteException {
    }

    @Override
    public void onDeleteAccountSuccessful() throws RemoteException {
    }

    @Override
    public void onUsersPoolChanged(List<UserBase> data) throws RemoteException {
    }

    @Override
    public void onFriendGroupsChanged(FriendGroups data) throws RemoteException {
    }

    @Override
    public void onFriendUserInfoChanged(UserBase data) throws RemoteException {
    }

    @Override
    public void onLocalConversationList(List<ConversationData> data) throws RemoteException {
    }

    @Override
    public void onLocalConversation(ConversationData data) throws RemoteException {
    }

    /**
     * contactType must be the exact name of a Messages.RecentContactType constant, or valueOf
     * throws before the enum overload runs.
     */
    @Override
    public void onHistoryMessageSyncComplete(String contactType, String contactId) throws RemoteException {
        onHistoryMessageSyncComplete(Messages.RecentContactType.valueOf(contactType), contactId);
    }

    /**
     * Public and outside the AIDL interface, so the conversion above is its only caller in this
     * class.
     */
    public void onHistoryMessageSyncComplete(Messages.RecentContactType contactType, String contactId) throws RemoteException {
    }

    /**
     * Same exact-name conversion as above; contactId and the message list are passed on as
     * received, with no filtering or sorting here.
     */
    @Override
    public void onLocalConversationMessageList(String contactType, String contactId, List<MessageData> data) throws RemoteException {
        onLocalConversationMessageList(Messages.RecentContactType.valueOf(contactType), contactId, data);
    }

    public void onLocalConversationMessageList(Messages.RecentContactType type, String contactId, List<MessageData> data) throws RemoteException {
    }

    @Override
    public void onMessage(String userId, MessageData data) throws RemoteException {
    }

    /**
     * Only equipment is converted, to Messages.Equipment by exact constant name; toUserId and data
     * go through untouched.
     */
    @Override
    public void onMessageSync(String toUserId, String equipment, MessageData data) throws RemoteException {
        onMessageSync(toUserId, Messages.Equipment.valueOf(equipment), data);
    }

    public void onMessageSync(String toUserId, Messages.Equipment equipment, MessageData data) throws RemoteException {
    }

    @Override
    public void onMessageExt(String userId, MessageData data) throws RemoteException {
    }

    /**
     * Handles the events that have no AIDL method of their own. json is expected to be a JSON
     * array holding this event's arguments in parameter order: name "onFriendNickNameChanged" with
     * ["u1","Ann"] calls onFriendNickNameChanged("u1", "Ann"). Hooks without parameters ignore the
     * array.
     */
    @Override
    public void onNotify(String name, String json) throws RemoteException {
        // Parsing happens before the name is checked, so a payload that is not a JSON array fails
        // here. That includes names with no arguments and names that would fall to the default
        // branch.
        JSONArray args = JSON.parseArray(json);
        // Names are matched exactly and case-sensitively, and a null name makes the String switch
        // throw NullPointerException. A new event needs both a case here and a protected hook,
        // each argument read from the index the sender writes it at.
        switch (name) {
            case "onAddFriendFailNotify":
                // getObject binds the array element at that index to the given class through
                // fastjson's bean mapping. The same pattern decodes every object-typed argument
                // below.
                onAddFriendFailNotify(args.getObject(0, AddFriendFailNotify.class));
                break;
            case "onAddFriendFailUnknownNotify":
                onAddFriendFailUnknownNotify(args.getString(0));
                break;
            case "onAddFriendSucceededToSrcNotify":
                onAddFriendSucceededToSrcNotify(args.getObject(0, AddFriendSucceededToSrcNotify.class));
                break;
            case "onAddFriendSucceededToTargetNotify":
                // The target side is decoded as AddAndAgreeFriendSucceededToTargetNotify, a
                // different class from the AddFriendSucceededToSrcNotify used for the source side.
                onAddFriendSucceededToTargetNotify(args.getObject(0, AddAndAgreeFriendSucceededToTargetNotify.class));
                break;
            case "onAutoLoginFailed":
                onAutoLoginFailed();
                break;
            case "onCleanAccountsSuccessful":
                onCleanAccountsSuccessful();
                break;
            // The connect event is delivered only here, while disconnection comes through the AIDL
            // method onDisconnected.
            case "onConnected":
                onConnected();
                break;
            case "onDeleteFriendGroupSuccessful":
                onDeleteFriendGroupSuccessful(args.getString(0));
                break;
            case "onDiscussionChanged":
                onDiscussionChanged(args.getObject(0, MTGroup.class));
                break;
            case "onDiscussionExitSuccessful":
                onDiscussionExitSuccessful(args.getString(0));
                break;
            case "onDiscussionExpired":
                onDiscussionExpired(args.getString(0));
                break;
            case "onDiscussionNameChanged":
                // The order is discussion id, then new name: ["d1","Team"] gives
                // onDiscussionNameChanged("d1", "Team").
                onDiscussionNameChanged(args.getString(0), args.getString(1));
                break;
            case "onDiscussionUserChanged":
                onDiscussionUserChanged(args.getObject(0, MTGroupUser.class));
                break;
            case "onDiscussionUserExit":
                onDiscussionUserExit(args.getString(0), args.getString(1));
                break;
            case "onDiscussionUserSettingChanged":
                onDiscussionUserSettingChanged(args.getObject(0, GroupSettingData.class));
                break;
            case "onDiscussionsChanged":
                onDiscussionsChanged(args.getObject(0, MTGroups.class));
                break;
            case "onFriendDeleteSuccessful":
                onFriendDeleteSuccessful(args.getString(0));
                break;
            case "onFriendHeadChanged":
                // Index 1 is a Messages.HeadType constant name. As with every valueOf in this
                // switch, an unknown name throws IllegalArgumentException and the hook is not
                // called.
                onFriendHeadChanged(args.getString(0), Messages.HeadType.valueOf(args.getString(1)), args.getString(2));
                break;
            case "onFriendNickNameChanged":
                onFriendNickNameChanged(args.getString(0), args.getString(1));
                break;
            case "onFriendRuleNotify":
                onFriendRuleNotify(args.getString(0), Messages.ValidateRule.valueOf(args.getString(1)));
                break;
            case "onFriendSignatureChanged":
                onFriendSignatureChanged(args.getString(0), args.getString(1));
                break;
            case "onGetGroupRuleSuccessful":
                onGetGroupRuleSuccessful(args.getObject(0, GroupRuleData.class));
                break;
            case "onGetGroupUserRuleSuccessful":
                onGetGroupUserRuleSuccessful(args.getObject(0, GroupUserRuleData.class));
                break;
            case "onGroupChanged":
                onGroupChanged(args.getObject(0, MTGroup.class));
                break;
            case "onGroupDisabled":
                onGroupDisabled(args.getString(0));
                break;
            case "onGroupNickNameChanged":
                onGroupNickNameChanged(args.getString(0), args.getString(1), args.getString(2));
                break;
            case "onGroupUserChanged":
                onGroupUserChanged(args.getObject(0, MTGroupUser.class));
                break;
            case "onGroupUserDeleted":
                // Index 1 must itself be a JSON array and is converted to List<String>:
                // ["g1",["u1","u2"]] gives group g1 with users u1 and u2. A null element there
                // leaves nothing to convert, and the call fails.
                onGroupUserDeleted(args.getString(0), args.getJSONArray(1).toJavaList(String.class));
                break;
            case "onGroupUserDeletedToAdmin":
                onGroupUserDeletedToAdmin(args.getObject(0, DeletedFromGroupToAdminNotify.class));
                break;
            case "onGroupUserDeletedToTarget":
                onGroupUserDeletedToTarget(args.getObject(0, DeletedFromGroupToTargetNotify.class));
                break;
            case "onGroupUserExit":
                onGroupUserExit(args.getObject(0, ExitGroupNotify.class));
                break;
            case "onGroupUserInviteAgreedToAdmin":
                onGroupUserInviteAgreedToAdmin(args.getObject(0, AgreeInviteUserJoinGroupSucceededNotify.class));
                break;
            case "onGroupUserInviteDisagreedToAdmin":
                onGroupUserInviteDisagreedToAdmin(args.getObject(0, DisagreeInviteUserJoinGroupNotify.class));
                break;
            case "onGroupUserInviteSucceededToAdmin":
                onGroupUserInviteSucceededToAdmin(args.getObject(0, InviteUserJoinGroupSucceededToAdminNotify.class));
                break;
            case "onGroupUserInviteSucceededToTarget":
                onGroupUserInviteSucceededToTarget(args.getObject(0, InviteUserJoinGroupSucceededToTargetNotify.class));
                break;
            case "onGroupUserSettingChanged":
                onGroupUserSettingChanged(args.getObject(0, GroupSettingData.class));
                break;
            case "onGroupUserTypeChanged":
                // Three arguments in order: the group id, an array of user ids, and one
                // Messages.UserType constant name passed together with the whole list.
                onGroupUserTypeChanged(args.getString(0), args.getJSONArray(1).toJavaList(String.class), Messages.UserType.valueOf(args.getString(2)));
                break;
            case "onGroupsChanged":
                onGroupsChanged(args.getObject(0, MTGroups.class));
                break;
            case "onJoinGroupAgreed":
                onJoinGroupAgreed(args.getObject(0, AgreeJoinGroupNotify.class));
                break;
            case "onJoinGroupDisagreed":
                onJoinGroupDisagreed(args.getObject(0, DisagreeJoinGroupNotify.class));
                break;
            case "onJoinGroupProcessed":
                onJoinGroupProcessed(args.getObject(0, JoinGroupProcessedNotify.class));
                break;
            case "onJoinGroupSuccessful":
                onJoinGroupSuccessful(args.getString(0), args.getString(1));
                break;
            case "onKeyboardInputMessage":
                onKeyboardInputMessage(args.getString(0));
                break;
            case "onKickout":
                onKickout(args.getString(0), Messages.Equipment.valueOf(args.getString(1)));
                break;
            case "onLocalConversationMessageListOnFetching":
                onLocalConversationMessageListOnFetching(Messages.RecentContactType.valueOf(args.getString(0)), args.getString(1));
                break;
            case "onLocalExtMessageList":
                // Index 1 names a Messages.MessageType constant; index 2 is an array of message
                // objects, each bound to MessageData.
                onLocalExtMessageList(args.getString(0), Messages.MessageType.valueOf(args.getString(1)), args.getJSONArray(2).toJavaList(MessageData.class));
                break;
            case "onMessageBindingUploadTask":
                // getLongValue turns a null element into 0 instead of failing, so a null task id
                // reaches the hook as 0.
                onMessageBindingUploadTask(args.getString(0), args.getLongValue(1));
                break;
            case "onMessageSendFail":
                // contactType stays a raw int, read with getIntValue, which yields 0 for a null
                // element. It is not converted to RecentContactType as it is in the list
                // callbacks.
                onMessageSendFail(args.getString(0), args.getIntValue(1), args.getString(2));
                break;
            case "onMessageSendSuccessful":
                onMessageSendSuccessful(args.getString(0), args.getIntValue(1), args.getString(2));
                break;
            case "onMyEquipmentStatusChanged":
                onMyEquipmentStatusChanged(Messages.Equipment.valueOf(args.getString(0)), Messages.Status.valueOf(args.getString(1)));
                break;
            case "onMyHeadChanged":
                onMyHeadChanged(Messages.HeadType.valueOf(args.getString(0)), args.getString(1));
                break;
            case "onMyInfoChanged":
                onMyInfoChanged(args.getObject(0, UserBase.class));
                break;
            case "onMyNickNameChanged":
                onMyNickNameChanged(args.getString(0));
                break;
            case "onMySignatureChanged":
                onMySignatureChanged(args.getString(0));
                break;
            case "onMyStatusChanged":
                onMyStatusChanged(Messages.Status.valueOf(args.getString(0)));
                break;
            case "onNetworkChanged":
                // Accepts only NULL, WIFI or MOBILE. The constant's getUpload gives that network's
                // segment size: WIFI is 512 * 1024 = 524288 bytes and NULL is 0.
                onNetworkChanged(MTRuntime.Network.valueOf(args.getString(0)));
                break;
            case "onPullLog":
                onPullLog(args.getString(0));
                break;
            case "onSetGroupRuleSuccessful":
                onSetGroupRuleSuccessful(args.getObject(0, GroupRuleData.class));
                break;
            case "onSettingChanged":
                onSettingChanged(args.getObject(0, UserSettingData.class));
                break;
            case "onStatusChanged":
                // The order is user id, Messages.Equipment name, Messages.Status name. Both enum
                // names must match exactly or the hook is skipped.
                onStatusChanged(args.getString(0), Messages.Equipment.valueOf(args.getString(1)), Messages.Status.valueOf(args.getString(2)));
                break;
            case "onStudentInfoChange":
                onStudentInfoChange();
                break;
            case "onSystemNotify":
                onSystemNotify(args.getString(0));
                break;
            case "onTaskComplete":
                onTaskComplete(args.getLongValue(0));
                break;
            case "onTaskFailure":
                onTaskFailure(args.getLongValue(0));
                break;
            case "onTaskProcessing":
                // Three longs in the order task id, total, complete: [7, 2048, 1024] calls
                // onTaskProcessing(7, 2048, 1024), and null elements become 0.
                onTaskProcessing(args.getLongValue(0), args.getLongValue(1), args.getLongValue(2));
                break;
            case "onUpdateFriendNoDisturbChanged":
                // Index 1 is a Messages.Enable constant name, converted by exact match like the
                // other enum arguments.
                onUpdateFriendNoDisturbChanged(args.getString(0), Messages.Enable.valueOf(args.getString(1)));
                break;
            case "onUpdateGroupNickNameSettingSuccessful":
                onUpdateGroupNickNameSettingSuccessful(args.getString(0), args.getString(1), Messages.Enable.valueOf(args.getString(2)));
                break;
            case "onUpdateGroupRemarkSuccessful":
                onUpdateGroupRemarkSuccessful(args.getString(0));
                break;
            case "onUserExitGroup":
                onUserExitGroup(args.getString(0), args.getString(1));
                break;
            case "onUsersStatusChanged":
                // The only case whose first argument is an array: element 0 is a list of status
                // objects, each bound to UserStatusData.
                onUsersStatusChanged(args.getJSONArray(0).toJavaList(UserStatusData.class));
                break;
            // An unknown name is logged at warn level with its payload and then dropped without an
            // exception. A sender that knows more event names than this class therefore does not
            // break the callback.
            default:
                logger.warn("unknown notify {}({})", name, json);
                break;
        }
    }

    // ------------------------------------------------------------------ hooks reached through onNotify

    protected void onAddFriendFailNotify(AddFriendFailNotify addFriendFailNotify) throws RemoteException {
    }

    /**
     * Only the target user id arrives, as a bare string at index 0, not as a notify object like
     * the other add-friend results.
     */
    protected void onAddFriendFailUnknownNotify(String targetUserId) throws RemoteException {
    }

    protected void onAddFriendSucceededToSrcNotify(AddFriendSucceededToSrcNotify addFriendSucceededToSrcNotify) throws RemoteException {
    }

    protected void onAddFriendSucceededToTargetNotify(AddAndAgreeFriendSucceededToTargetNotify addAndAgreeFriendSucceededToTargetNotify) throws RemoteException {
    }

    protected void onAutoLoginFailed() throws RemoteException {
    }

    protected void onCleanAccountsSuccessful() throws RemoteException {
    }

    protected void onConnected() throws RemoteException {
    }

    protected void onDeleteFriendGroupSuccessful(String friendGroupId) throws RemoteException {
    }

    protected void onDiscussionChanged(MTGroup data) throws RemoteException {
    }

    protected void onDiscussionExitSuccessful(String discussionId) throws RemoteException {
    }

    protected void onDiscussionExpired(String discussionId) throws RemoteException {
    }

    protected void onDiscussionNameChanged(String discussionId, String name) throws RemoteException {
    }

    protected void onDiscussionUserChanged(MTGroupUser data) throws RemoteException {
    }

    protected void onDiscussionUserExit(String discussionId, String userId) throws RemoteException {
    }

    protected void onDiscussionUserSettingChanged(GroupSettingData setting) throws RemoteException {
    }

    protected void onDiscussionsChanged(MTGroups discussions) throws RemoteException {
    }

    protected void onFriendDeleteSuccessful(String friendUserId) throws RemoteException {
    }

    protected void onFriendHeadChanged(String userId, Messages.HeadType headType, String userHeadId) throws RemoteException {
    }

    protected void onFriendNickNameChanged(String userId, String newNickName) throws RemoteException {
    }

    protected void onFriendRuleNotify(String targetUserId, Messages.ValidateRule validateRule) throws RemoteException {
    }

    protected void onFriendSignatureChanged(String userId, String newSignature) throws RemoteException {
    }

    protected void onGetGroupRuleSuccessful(GroupRuleData data) throws RemoteException {
    }

    protected void onGetGroupUserRuleSuccessful(GroupUserRuleData data) throws RemoteException {
    }

    protected void onGroupChanged(MTGroup group) throws RemoteException {
    }

    protected void onGroupDisabled(String groupId) throws RemoteException {
    }

    /**
     * Arguments arrive in payload order 0, 1, 2: group id, user id, new group nickname.
     */
    protected void onGroupNickNameChanged(String groupId, String userId, String newGroupNickName) throws RemoteException {
    }

    protected void onGroupUserChanged(MTGroupUser groupUser) throws RemoteException {
    }

    /**
     * userIds is the list decoded from the nested array at index 1 of the payload.
     */
    protected void onGroupUserDeleted(String groupId, List<String> userIds) throws RemoteException {
    }

    protected void onGroupUserDeletedToAdmin(DeletedFromGroupToAdminNotify notify) throws RemoteException {
    }

    protected void onGroupUserDeletedToTarget(DeletedFromGroupToTargetNotify notify) throws RemoteException {
    }

    protected void onGroupUserExit(ExitGroupNotify notify) throws RemoteException {
    }

    protected void onGroupUserInviteAgreedToAdmin(AgreeInviteUserJoinGroupSucceededNotify notify) throws RemoteException {
    }

    protected void onGroupUserInviteDisagreedToAdmin(DisagreeInviteUserJoinGroupNotify notify) throws RemoteException {
    }

    protected void onGroupUserInviteSucceededToAdmin(InviteUserJoinGroupSucceededToAdminNotify notify) throws RemoteException {
    }

    protected void onGroupUserInviteSucceededToTarget(InviteUserJoinGroupSucceededToTargetNotify notify) throws RemoteException {
    }

    protected void onGroupUserSettingChanged(GroupSettingData data) throws RemoteException {
    }

    protected void onGroupUserTypeChanged(String groupId, List<String> userIds, Messages.UserType userType) throws RemoteException {
    }

    protected void onGroupsChanged(MTGroups groups) throws RemoteException {
    }

    protected void onJoinGroupAgreed(AgreeJoinGroupNotify notify) throws RemoteException {
    }

    protected void onJoinGroupDisagreed(DisagreeJoinGroupNotify notify) throws RemoteException {
    }

    protected void onJoinGroupProcessed(JoinGroupProcessedNotify notify) throws RemoteException {
    }

    protected void onJoinGroupSuccessful(String groupId, String groupName) throws RemoteException {
    }

    protected void onKeyboardInputMessage(String fromUserId) throws RemoteException {
    }

    protected void onKickout(String userId, Messages.Equipment equipment) throws RemoteException {
    }

    protected void onLocalConversationMessageListOnFetching(Messages.RecentContactType type, String contactId) throws RemoteException {
    }

    protected void onLocalExtMessageList(String userId, Messages.MessageType type, List<MessageData> messages) throws RemoteException {
    }

    protected void onMessageBindingUploadTask(String localMessageId, long taskId) throws RemoteException {
    }

    /**
     * contactType is the raw int from index 1, or 0 if it was null. localMessageId is the last
     * argument, at index 2.
     */
    protected void onMessageSendFail(String contactId, int contactType, String localMessageId) throws RemoteException {
    }

    protected void onMessageSendSuccessful(String contactId, int contactType, String localMessageId) throws RemoteException {
    }

    protected void onMyEquipmentStatusChanged(Messages.Equipment equipment, Messages.Status status) throws RemoteException {
    }

    protected void onMyHeadChanged(Messages.HeadType headType, String userHeadId) throws RemoteException {
    }

    protected void onMyInfoChanged(UserBase userBase) throws RemoteException {
    }

    protected void onMyNickNameChanged(String newNickName) throws RemoteException {
    }

    protected void onMySignatureChanged(String newSignature) throws RemoteException {
    }

    protected void onMyStatusChanged(Messages.Status status) throws RemoteException {
    }

    /**
     * Receives only the decoded value, and nothing in this class stores it in MTRuntime. An
     * override that wants MTRuntime.getNetwork in this process to follow changes has to call
     * MTRuntime.setNetWork itself.
     */
    protected void onNetworkChanged(MTRuntime.Network newNetwork) throws RemoteException {
    }

    /**
     * Unlike most hooks this declares no RemoteException, so an override cannot throw it. The same
     * holds for onStudentInfoChange and onSystemNotify.
     */
    protected void onPullLog(String logId) {
    }

    protected void onSetGroupRuleSuccessful(GroupRuleData data) throws RemoteException {
    }

    protected void onSettingChanged(UserSettingData userSettingData) throws RemoteException {
    }

    protected void onStatusChanged(String userId, Messages.Equipment equipment, Messages.Status status) throws RemoteException {
    }

    protected void onStudentInfoChange() {
    }

    protected void onSystemNotify(String message) {
    }

    protected void onTaskComplete(long taskId) throws RemoteException {
    }

    protected void onTaskFailure(long taskId) throws RemoteException {
    }

    /**
     * total and complete come straight from the payload, with no check that complete is at most
     * total. Any progress fraction is left to the override: complete 1024 of total 2048 is 50%.
     */
    protected void onTaskProcessing(long taskId, long total, long complete) throws RemoteException {
    }

    protected void onUpdateFriendNoDisturbChanged(String userId, Messages.Enable enable) throws RemoteException {
    }

    protected void onUpdateGroupNickNameSettingSuccessful(String groupId, String userId, Messages.Enable setting) throws RemoteException {
    }

    protected void onUpdateGroupRemarkSuccessful(String groupId) throws RemoteException {
    }

    protected void onUserExitGroup(String groupId, String userId) throws RemoteException {
    }

    protected void onUsersStatusChanged(List<UserStatusData> userStatusDataList) throws RemoteException {
    }
}
