/*
 * Receives callbacks from the messaging SDK service and turns them into app state changes and
 * EventBus events. Connection callbacks update the shared network value in MTRuntime and use two
 * static AtomicBooleans with 2-second delayed tasks: one holds back a disconnect notice, the other
 * holds off background login right after a connect. Login callbacks replace the application-wide
 * IMModel held by MTApplication, and many data callbacks then write into that model and drop their
 * data when no model is set. Session-ending callbacks (failed auto-login, kickout) reset persisted
 * login state, show a dialog on the top activity and, on OK, open LoginActivity in a fresh task.
 * Changes to the own account are mirrored to a disk cache under a key built from two hash codes.
 */
package com.prirator.android.mt.teacher.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.MTRuntime;
import com.prirator.android.components.mt.sdk.android.service.AbstractBizInvokeCallbackAdapter;
import com.prirator.android.components.mt.sdk.android.service.Operation;
import com.prirator.android.components.mt.sdk.android.service.pojo.AbstractMessageData;
import com.prirator.android.components.mt.sdk.android.service.pojo.MessageData;
import com.prirator.android.components.mt.sdk.android.service.pojo.UserSettingData;
import com.prirator.android.components.mt.sdk.android.service.pojo.conversation.ConversationData;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddAndAgreeFriendSucceededToTargetNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddFriendFailNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddFriendSucceededToSrcNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendBase;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendGroup;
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
import com.prirator.android.components.mt.sdk.util.TaskUtil;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.LoginActivity;
import com.prirator.android.mt.teacher.activity.UpdateAppActivity;
import com.prirator.android.mt.teacher.biz.LoginBiz;
import com.prirator.android.mt.teacher.biz.NotificationBiz;
import com.prirator.android.mt.teacher.biz.SettingsMySelfBiz;
import com.prirator.android.mt.teacher.crash.CrashUploadListener;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.index.Systemnotice.SystemNoticeType;
import com.prirator.android.mt.teacher.model.AddFriendRule;
import com.prirator.android.mt.teacher.model.IMModel;
import com.prirator.android.mt.teacher.model.TeacherExt;
import com.prirator.android.mt.teacher.model.impl.IMModelImpl;
import com.prirator.android.mt.teacher.push.AppPushManager;
import com.prirator.android.mt.teacher.util.ActivityManager;
import com.prirator.android.mt.teacher.util.AlertUtil;
import com.prirator.android.mt.teacher.util.CacheUtil;
import com.prirator.android.mt.teacher.util.KeyValueDiskCache;
import com.prirator.android.mt.teacher.util.PreferencesUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>SDK回调管理类</pre>
 */
public class SDKCallback extends AbstractBizInvokeCallbackAdapter {
    private static final String TAG = SDKCallback.class.getSimpleName();
    private static Logger logger = LoggerFactory.getLogger(SDKCallback.class);

    /**
     * Eagerly created single instance; callers register and reach it through getInstance, so every
     * static and instance field below is shared by all callbacks.
     */
    private static final SDKCallback INSTANCE = new SDKCallback();
    /**
     * Public flag that gates onAutoLoginFailed: while it is false, a failed auto-login clears the
     * session and shows the dialog. backToLogin's OK handler sets it to true, and nothing in this
     * class sets it back to false.
     */
    public static boolean autoLoginFailed = false;
    /**
     * Used for two things: how long a disconnect waits before NETWORK_CHANGED is posted, and how
     * long background login stays blocked after a connect.
     */
    private static final long DELAY_SECONDS = 2;
    /**
     * Tells a scheduled disconnect task whether it may still post NETWORK_CHANGED. onDisconnected
     * sets it to true and onConnected sets it to false, so a reconnect inside the delay suppresses
     * the stale notice.
     */
    private static final AtomicBoolean DISCONNECT_NOTIFY = new AtomicBoolean(true);
    /**
     * Public gate read elsewhere for background login. It starts true, is set to false by
     * onConnected, and is set back to true by a task scheduled DELAY_SECONDS later.
     */
    public static final AtomicBoolean IS_CAN_LOGIN_BG = new AtomicBoolean(true);
    /**
     * Activity that was on top when the last kickout or add-friend notice arrived. It is
     * overwritten on each of those callbacks and is used as the dialog host.
     */
    private Activity activity;

    public static SDKCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public void onDisconnected() throws RemoteException {
        // The log line is written before the network is overwritten, so it shows the network that
        // was lost, not NULL.
        if (logger.isWarnEnabled()) {
            logger.warn("on-disconnected:" + MTRuntime.getNetwork().name());
        }
        MTRuntime.setNetWork(MTRuntime.Network.NULL);
        if (logger.isInfoEnabled()) {
            logger.info("net-work-change:" + MTRuntime.getNetwork().name());
        }

        // The flag is raised before the task is scheduled. Example: a disconnect at t=0 schedules
        // a check for t=2; a connect at t=1 clears the flag and posts its own NETWORK_CHANGED; the
        // check at t=2 sees false and posts nothing. With no reconnect, the check posts
        // NETWORK_CHANGED at t=2.
        DISCONNECT_NOTIFY.set(true);
        EventBus.getDefault().post(Event.NETWORK_DISCONNECTED);

        TaskUtil.schedule(new Runnable() {
            @Override
            public void run() {
                if (DISCONNECT_NOTIFY.get()) {
                    EventBus.getDefault().post(Event.NETWORK_CHANGED);
                }
            }
        }, DELAY_SECONDS, TimeUnit.SECONDS);
    }

    @Override
    protected void onConnected() throws RemoteException {
        // A connect can arrive while the stored network is null or NULL, for example after
        // onDisconnected. WIFI is then assumed so the name() call below has a real value to print.
        if (MTRuntime.getNetwork() == null || MTRuntime.Network.NULL == MTRuntime.getNetwork()) {
            MTRuntime.setNetWork(MTRuntime.Network.WIFI);
        }
        if (logger.isInfoEnabled()) {
            logger.info("onConnected:" + MTRuntime.getNetwork().name());
        }

        // 连接成功后延迟一段时间才允许后台登录
        IS_CAN_LOGIN_BG.set(false);
        // Each connect schedules its own re-enable task. A second connect inside the window does
        // not cancel the first task, so the gate reopens DELAY_SECONDS after the earlier connect.
        TaskUtil.schedule(new Runnable() {
            @Override
            public void run() {
                IS_CAN_LOGIN_BG.set(true);
            }
        }, DELAY_SECONDS, TimeUnit.SECONDS);

        // Clearing the flag here is what cancels a disconnect notice that is still pending from
        // onDisconnected.
        DISCONNECT_NOTIFY.set(false);
        EventBus.getDefault().post(Event.NETWORK_CONNECTED);

        EventBus.getDefault().post(Event.NETWORK_CHANGED);
    }

    @Override
    protected void onNetworkChanged(MTRuntime.Network newNetwork) throws RemoteException {
        // The SDK's value is stored as given, NULL included. Only a usable network triggers the
        // crash upload below.
        MTRuntime.setNetWork(newNetwork);
        if (logger.isInfoEnabled()) {
            logger.info("net-work-change:" + MTRuntime.getNetwork().name());
        }

        if (newNetwork != MTRuntime.Network.NULL) {
            // The upload runs on a TaskUtil worker, not the callback thread. Catching Throwable
            // keeps an upload failure from propagating back into the SDK callback.
            TaskUtil.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        CrashUploadListener.uploadCrash();
                    } catch (Throwable e) {
                        Log.e("crash", "error", e);
                    }
                }
            });

        }
    }

    @Override
    public void onConfigurationComplete() throws RemoteException {
        Log.d("onConfigurationComplete", "onConfigurationComplete");
        // This assumes a model is already installed. It marks the model as loading and records the
        // completion time in epoch milliseconds before subscribers hear TENOR_CONNECT_SUCCESSFUL.
        MTApplication.getModel().setIsLoading(true);
        MTApplication.getModel().setEndTime(System.currentTimeMillis());
        EventBus.getDefault().post(Event.TENOR_CONNECT_SUCCESSFUL);
    }

    @Override
    public void onLoginSuccessful(String userId, String token, String platformData) throws RemoteException {
        // LoginBiz's in-progress flag is cleared first so that a subscriber reacting to the event
        // below can start a new login.
        LoginBiz.isLogining = false;
        logger.info("on login Successful");
        // A fresh model replaces any previous one before the conversation list is requested. The
        // async result arrives through onLocalConversationList and lands in this new model rather
        // than an old one.
        MTApplication.setModel(new IMModelImpl(userId, token,platformData));
        MTApplication.getSdkService().asyncGetLocalConversationList();
        EventBus.getDefault().post(Event.LOGIN_STATUS_SUCCESSFUL);
        AppPushManager.resumePush(MTApplication.getContext(), userId);
    }

    @Override
    public void onLoginFailed(int code) throws RemoteException {
        logger.info("on login failed with code: " + code);
        LoginBiz.isLogining = false;
        // A placeholder model with empty ids is installed so that getModel() is non-null and
        // subscribers can read the fail code. Each listed code maps to its own event, and any
        // other code falls through to LOGIN_FAILED. Example: code 10021 posts
        // LOGIN_SYSTEM_IDENTIFY_ERROR, while code 500 posts LOGIN_FAILED.
        MTApplication.setModel(new IMModelImpl("", "", ""));
        MTApplication.getModel().setLoginFailCode(code);
        if (code == 10001) {
            EventBus.getDefault().post(Event.LOGIN_STATUS_FAIL);
        } else if(code == 20005) {
            EventBus.getDefault().post(Event.STUDENT_INFO_DELETE);
        }else if(code == 10020) {
            EventBus.getDefault().post(Event.LOGIN_SYSTEM_NEED_IDENTIFY);
        }else if(code == 10021){
            EventBus.getDefault().post(Event.LOGIN_SYSTEM_IDENTIFY_ERROR);
        }else if(code == 10022){
            EventBus.getDefault().post(Event.LOGIN_SYSTEM_IDENTIFY_EXPIRE);
        }else if (1001 == code) {// 登录过期
            if (logger.isInfoEnabled()) {
                logger.info("{}: sdk login overdue", TAG);
            }
            EventBus.getDefault().post(Event.LOGIN_OVERDUE);
        } else {
            EventBus.getDefault().post(Event.LOGIN_FAILED);
        }
    }

    @Override
    protected void onAutoLoginFailed() throws RemoteException {
        logger.info("on auto login failed with autoLoginFailed value: " + autoLoginFailed);
        // The session state is cleared at once (model, persisted loginState, app login flag), and
        // backToLogin then asks the user to log in again. Once the user has accepted that dialog,
        // autoLoginFailed is true and later auto-login failures do nothing here.
        if (!autoLoginFailed) {
            MTApplication.setModel(null);
            PreferencesUtils.putBoolean("loginState", false, "login_infos");
            MTApplication.setLoginState(false);
            backToLogin(MTApplication.getContext().getString(R.string.service_reconnect_fail_login_again));
        }
    }

    private void backToLogin(String msg) {
        // The dialog is hosted by the current top activity. Its OK handler repeats the state
        // reset, because onKickout sets some of that state only after this call returns. OK then
        // marks autoLoginFailed and opens the login screen, and cancel does nothing.
        AlertUtil.alertOk(ActivityManager.getInstance().getLastActivity(), msg, false, new AlertUtil.AlertCallback() {
            @Override
            public void onOKClicked() {
                autoLoginFailed = true;
                MTApplication.setLoginState(false);
                PreferencesUtils.putBoolean("loginState", false, "login_infos");
                MTApplication.setModel(null);
                toLogin();
            }

            @Override
            public void onCancelClicked() {}
        });
    }

    private void toLogin() {
        Intent intent = new Intent();
        // The top activity is checked before removeAllActivity, because the removal would lose it.
        // When an app update was showing, LoginActivity receives continueUpdate=true.
        if (ActivityManager.getInstance().getLastActivity() instanceof UpdateAppActivity) {
            intent.putExtra("continueUpdate", true);
        }
        ActivityManager.getInstance().removeAllActivity();
        intent.setClass(MTApplication.getContext(), LoginActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // Context, not from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MTApplication.getContext().startActivity(intent);
    }

    @Override
    public void onDeleteAccountSuccessful() throws RemoteException {
        EventBus.getDefault().post(Event.ACCOUNT_DELETE);
    }

    @Override
    public void onOperationTimeout(Operation operation, String data) throws RemoteException {
        logger.info("onOperationTimeout " + System.currentTimeMillis());
        // Only LOGIN timeouts are acted on. The fail code -1 sets them apart from the server codes
        // stored by onLoginFailed, and the event lets the login screen react. Other operations are
        // only logged.
        switch (operation) {
            case LOGIN:
                MTApplication.getModel().setLoginFailCode(-1);
                EventBus.getDefault().post(Event.LOGIN_TIME_OUT);
                break;
            default:
                break;
        }
    }

    @Override
    public void onUsersPoolChanged(List<UserBase> data) throws RemoteException {
        IMModel model = MTApplication.getModel();
        if (model != null) {
            // Collections.synchronizedList wraps the SDK's list rather than copying it, so model
            // readers on other threads share the same underlying list.
            model.getMTModel().setUsers(Collections.synchronizedList(data));
        }
    }

    @Override
    public void onFriendGroupsChanged(FriendGroups data) throws RemoteException {
        IMModel model = MTApplication.getModel();
        if (model != null) {
            // The event is posted only when a model took the data. Before login or after logout
            // the groups are dropped silently, and so is the event.
            model.getMTModel().setFriendGroups(data);
            EventBus.getDefault().post(Event.FRIEND_GROUPS_CHANGED);
        }
    }

    @Override
    public void onFriendUserInfoChanged(UserBase data) throws RemoteException {
        IMModel model = MTApplication.getModel();
        if (model != null) {
            // The user entry is merged into the model's user pool, and FRIEND_INFO_CHANGED tells
            // the views to refresh.
            model.getMTModel().addOrUpdateUserBase(data, true);
            EventBus.getDefault().post(Event.FRIEND_INFO_CHANGED);
        }
    }

    @Override
    public void onLocalConversationList(List<ConversationData> data) throws RemoteException {
        IMModel model = MTApplication.getModel();
        if (model != null) {
            // This answers the asyncGetLocalConversationList requests made on login success and
            // after history sync.
            model.addConversationList(data);
        }
    }

    @Override
    public void onLocalConversation(ConversationData data) throws RemoteException {
        IMModel model = MTApplication.getModel();
        if (model != null) {
            model.addConversation(data);
            // A system conversation is stored twice: once as an ordinary conversation and once as
            // a new system message.
            if (data.isSystem()) {
                model.addNewSystemMessage(data);
            }
        }
    }

    @Override
    public void onHistoryMessageSyncComplete(Messages.RecentContactType contactType, String contactId) throws RemoteException {
        // After a sync for any contact, the whole local conversation list is requested again; the
        // result comes back through onLocalConversationList.
        MTApplication.getSdkService().asyncGetLocalConversationList();
    }

    @Override
    public void onLocalConversationMessageList(Messages.RecentContactType type, String contactId, List<MessageData> data) throws RemoteException {
        IMModel model = MTApplication.getModel();
        if (model != null) {
            model.setConversationMessageList(type, contactId, data);
        }
    }

    @Override
    public void onMessage(String userId, MessageData data) throws RemoteException {
        IMModel model = MTApplication.getModel();
        if (model != null) {
            // The conversation is taken from the message itself. Its numeric contact type is cast
            // to int and mapped to the enum, and its contact id is used as the key.
            model.addNewChatMessage(Messages.RecentContactType.valueOf((int) data.getContactType()), data.getContactId(), data);
        }
    }

    @Override
    public void onMessageSync(String toUserId, Messages.Equipment equipment, MessageData data) throws RemoteException {
        IMModel model = MTApplication.getModel();
        if (model != null) {
            // A message sent from another of the user's devices is always filed under a PERSON
            // conversation keyed by the recipient id.
            model.addNewChatMessage(Messages.RecentContactType.PERSON, toUserId, data);
        }
    }

    @Override
    public void onMessageExt(String toUserId, MessageData data) throws RemoteException {
        Log.i("refresh", "onMessageExt");
        if (data.getMsgType() == Messages.MessageType.WORK) {
        } else if (data.getMsgType() == Messages.MessageType.NOTICE) {
            // a system notice pushed while online: the same text as a fetched one
            onSystemNotify(data.getMsg());
        }
    }

    @Override
    public void onLogoutSuccessful(String userId) throws RemoteException {
        logger.info("on onLogoutSuccessful");
        // The stored user id is removed and LOGOUT_SUCCESSFUL is posted while the model is still
        // set. The model is cleared right after, and push is paused for the user who logged out.
        PreferencesUtils.removeString("userId", "login_infos");
        EventBus.getDefault().post(Event.LOGOUT_SUCCESSFUL);
        // 重置model状态
        MTApplication.setModel(null);
        AppPushManager.pausePush(MTApplication.getContext(), userId);

    }

    @Override
    protected void onCleanAccountsSuccessful() throws RemoteException {

    }

    @Override
    protected void onKickout(String userId, Messages.Equipment equipment) throws RemoteException {
        logger.info("on onKickout");
        // The persisted login flag is cleared before the dialog appears, so a restart during the
        // dialog does not resume the session. The badge count is reset on the captured top
        // activity and all notifications are cleared.
        PreferencesUtils.putBoolean("loginState", false, "login_infos");
        activity = ActivityManager.getInstance().getLastActivity();
        ShortcutBadger.removeCount(activity);
        NotificationBiz.clearAllNotifications();
        backToLogin(MTApplication.getContext().getString(R.string.the_other_one_device_login));
        // The in-memory login flag is cleared only after backToLogin has queued the dialog. The
        // dialog's OK handler clears it again along with the model.
        MTApplication.setLoginState(false);
        AppPushManager.pausePush(MTApplication.getContext(), userId);

    }

    @Override
    protected void onMyStatusChanged(Messages.Status status) throws RemoteException {
    }

    @Override
    protected void onMyEquipmentStatusChanged(Messages.Equipment equipment, Messages.Status status) throws RemoteException {
    }

    @Override
    protected void onStatusChanged(String userId, Messages.Equipment equipment, Messages.Status status) throws RemoteException {
    }

    @Override
    protected void onUsersStatusChanged(List<UserStatusData> userStatusDataList) throws RemoteException {

    }

    @Override
    protected void onMyInfoChanged(UserBase userBase) throws RemoteException {
        IMModel model = MTApplication.getModel();
        if (model != null) {
            //update the MyInfo cache data
            String myUserbase = KeyValueDiskCache.get(KeyValueDiskCache.CacheType.LOGIN_INFO,
                    String.valueOf(CacheUtil.getUserId().hashCode()) + String.valueOf(SettingsMySelfBiz.cacheUserBase.hashCode()));
            // The cache key joins two decimal hash codes. Example: a user id hash of 12 and a
            // cacheUserBase hash of 345 give the key "12345". When an earlier account JSON is
            // cached, its "ext" object is parsed as TeacherExt, its mobile number goes into the
            // model and the ext is attached to the incoming userBase, so the cached ext is kept
            // over whatever ext the SDK sent.
            if (StringUtils.isNotEmpty(myUserbase)) {
                JSONObject object = JSONObject.parseObject(myUserbase);
                if (object != null) {
                    TeacherExt entity = JSONObject.parseObject(object.getString("ext"), TeacherExt.class);
                    if (entity != null) {
                        model.setMobile(entity.getUserMobilePhone());
                        userBase.setExt(entity);
                    }
                }
            }
            // The merged account becomes the model's account and is written back under the same
            // key, so the next call reads it. MYINFOCHANED is posted even when no model was set.
            model.setAccount(userBase);
            Log.d("sdkCallback1", CacheUtil.getUserId().hashCode() + "");
            KeyValueDiskCache.set(KeyValueDiskCache.CacheType.LOGIN_INFO,
                    String.valueOf(CacheUtil.getUserId().hashCode()) + String.valueOf(SettingsMySelfBiz.cacheUserBase.hashCode()),
                    JSONObject.toJSONString(MTApplication.getModel().getAccount()));
        }
        EventBus.getDefault().post(Event.MYINFOCHANED);
    }

    @Override
    protected void onMySignatureChanged(String newSignature) throws RemoteException {
        // The account is changed in place in the model, with no null check on the model, and then
        // written to the same cache key used by onMyInfoChanged.
        MTApplication.getModel().getAccount().setUserSignature(newSignature);
        UserBase account = MTApplication.getModel().getAccount();

        KeyValueDiskCache.set(KeyValueDiskCache.CacheType.LOGIN_INFO,
                String.valueOf(CacheUtil.getUserId().hashCode()) + String.valueOf(SettingsMySelfBiz.cacheUserBase.hashCode()),
                JSONObject.toJSON(account).toString());

        EventBus.getDefault().post(Event.UPDATE_AUTOGRAPH);
    }

    @Override
    protected void onFriendSignatureChanged(String userId, String newSignature) throws RemoteException {

    }

    @Override
    protected void onMyNickNameChanged(String newNickName) throws RemoteException {
        // The nickname is changed in memory only; it is not written to the disk cache and no event
        // is posted.
        MTApplication.getModel().getAccount().setUserNickName(newNickName);
    }

    @Override
    protected void onFriendNickNameChanged(String userId, String newNickName) throws RemoteException {

    }

    @Override
    protected void onMyHeadChanged(Messages.HeadType headType, String userHeadId) throws RemoteException {
        UserBase ub = MTApplication.getModel().getAccount();
        // The head type and id are set on the model's account object itself, cached under the
        // shared key, and announced with UPDATE_HEAD.
        ub.setUserHeadType(headType);
        ub.setUserHeadId(userHeadId);

        KeyValueDiskCache.set(KeyValueDiskCache.CacheType.LOGIN_INFO,
                String.valueOf(CacheUtil.getUserId().hashCode()) + String.valueOf(SettingsMySelfBiz.cacheUserBase.hashCode()),
                JSONObject.toJSONString(ub));
        EventBus.getDefault().post(Event.UPDATE_HEAD);
    }

    @Override
    protected void onFriendHeadChanged(String userId, Messages.HeadType headType, String userHeadId) throws RemoteException {

    }

    @Override
    protected void onSettingChanged(UserSettingData userSettingData) throws RemoteException {
        IMModel model = MTApplication.getModel();
        if (model != null) {
            model.setUserSettingData(userSettingData);
        }
    }

    @Override
    protected void onUpdateFriendNoDisturbChanged(String userId, Messages.Enable enable) throws RemoteException {

    }

    @Override
    protected void onLocalExtMessageList(String userId, Messages.MessageType type, List<MessageData> messages) throws RemoteException {
    }

    @Override
    protected void onLocalConversationMessageListOnFetching(Messages.RecentContactType type, String contactId) throws RemoteException {

    }

    @Override
    protected void onMessageBindingUploadTask(String localMessageId, long taskId) throws RemoteException {
        IMModel model = MTApplication.getModel();
        if (model != null) {
            // The local message id is linked to an upload task id. onTaskComplete and
            // onTaskFailure later remove that link by task id; progress updates are ignored.
            model.bindMessageUploadTask(localMessageId, taskId);
        }
    }

    @Override
    protected void onMessageSendFail(String contactId, int contactType, String localMessageId) throws RemoteException {
        IMModel model = MTApplication.getModel();
        if (model != null) {
            // The int contact type is mapped to the enum, and the message is located by contact
            // and local id to be marked SEND_FAIL. The success handler below differs only in the
            // status it sets.
            model.chatMessageStatusChanged(Messages.RecentContactType.valueOf(contactType), contactId, localMessageId, AbstractMessageData.Status.SEND_FAIL);
        }
    }

    @Override
    protected void onMessageSendSuccessful(String contactId, int contactType, String localMessageId) throws RemoteException {
        IMModel model = MTApplication.getModel();
        if (model != null) {
            model.chatMessageStatusChanged(Messages.RecentContactType.valueOf(contactType), contactId, localMessageId, AbstractMessageData.Status.SEND_SUCCESSFUL);
        }
    }

    @Override
    protected void onKeyboardInputMessage(String fromUserId) throws RemoteException {

    }

    @Override
    protected void onTaskProcessing(long taskId, long total, long complete) throws RemoteException {
    }

    @Override
    protected void onTaskComplete(long taskId) throws RemoteException {
        IMModel model = MTApplication.getModel();
        if (model != null) {
            // A finished task and a failed task are treated the same: either way the task's
            // binding is dropped.
            model.unbindTask(taskId);
        }
    }

    @Override
    protected void onTaskFailure(long taskId) throws RemoteException {
        IMModel model = MTApplication.getModel();
        if (model != null) {
            model.unbindTask(taskId);
        }
    }

    @Override
    protected void onAddFriendSucceededToSrcNotify(final AddFriendSucceededToSrcNotify addFriendSucceededToSrcNotify) throws RemoteException {
        // The model holds the friend group already chosen for the target user. A FriendBase for
        // that user is added to each listed group whose id equals it. Because equals is called on
        // the listed id, a null lookup result matches no group.
        List<FriendGroup> listGroups = MTApplication.getModel().getFriendGroups().getFriendGroups();
        String addFriendGroupId = (String) MTApplication.getModel().getFriendGroup(addFriendSucceededToSrcNotify.getTargetFriendUserId());
        for (int i = 0; i < listGroups.size(); i++) {
            String sysFriendGroupId = listGroups.get(i).getFriendGroupId();
            if (sysFriendGroupId.equals(addFriendGroupId)) {
                FriendBase friendBase = new FriendBase();
                friendBase.setFriendGroupId(addFriendGroupId);
                friendBase.setFriendUserId(addFriendSucceededToSrcNotify.getTargetFriendUserId());
                listGroups.get(i).addFriend(friendBase);
            }
        }
        activity = ActivityManager.getInstance().getLastActivity();
        // The dialog is hosted by the current top activity, and both handlers are empty, so it
        // only informs the user.
        AlertUtil.alertOk(activity, activity.getString(R.string.add_friend_success), new AlertUtil.AlertCallback() {
            @Override
            public void onOKClicked() {
            }

            @Override
            public void onCancelClicked() {
            }
        });
    }

    @Override
    protected void onAddFriendFailNotify(AddFriendFailNotify addFriendFailNotify) throws RemoteException {
        activity = ActivityManager.getInstance().getLastActivity();
        // The same kind of informational dialog, showing the add-friend failure text on the top
        // activity.
        AlertUtil.alertOk(activity, activity.getString(R.string.add_friend_fail), new AlertUtil.AlertCallback() {
            @Override
            public void onOKClicked() {
            }

            @Override
            public void onCancelClicked() {
            }
        });
    }

    @Override
    protected void onAddFriendFailUnknownNotify(String targetUserId) throws RemoteException {

    }

    @Override
    protected void onAddFriendSucceededToTargetNotify(final AddAndAgreeFriendSucceededToTargetNotify addAndAgreeFriendSucceededToTargetNotify) throws RemoteException {
    }

    @Override
    protected void onFriendRuleNotify(String targetUserId, Messages.ValidateRule validateRule) throws RemoteException {
        // The target's validation rule is posted as an AddFriendRule object rather than an Event
        // constant, so it reaches subscribers that take that type.
        AddFriendRule rule = new AddFriendRule();
        rule.setTargetUserId(targetUserId);
        rule.setValidateRule(validateRule);
        EventBus.getDefault().post(rule);
    }

    @Override
    protected void onFriendDeleteSuccessful(String friendUserId) throws RemoteException {

    }

    @Override
    protected void onSetGroupRuleSuccessful(GroupRuleData data) throws RemoteException {

    }

    @Override
    protected void onGetGroupRuleSuccessful(GroupRuleData data) throws RemoteException {

    }

    @Override
    protected void onGetGroupUserRuleSuccessful(GroupUserRuleData data) throws RemoteException {

    }

    @Override
    protected void onGroupsChanged(MTGroups groups) throws RemoteException {
        IMModel model = MTApplication.getModel();
        if (model != null) {
            // The whole group list is replaced. onGroupChanged and onGroupUserChanged below pass
            // single updates to the model.
            model.setGroups(groups);
        }
    }

    @Override
    protected void onGroupChanged(MTGroup group) throws RemoteException {
        IMModel model = MTApplication.getModel();
        if (model != null) {
            model.onGroupChanged(group);
        }
    }

    @Override
    protected void onGroupUserChanged(MTGroupUser groupUser) throws RemoteException {
        IMModel model = MTApplication.getModel();
        if (model != null) {
            model.onGroupUserChanged(groupUser);
        }
    }

    @Override
    protected void onUpdateGroupNickNameSettingSuccessful(String groupId, String userId, Messages.Enable setting) throws RemoteException {

    }

    @Override
    protected void onUpdateGroupRemarkSuccessful(String groupId) throws RemoteException {

    }

    @Override
    protected void onGroupNickNameChanged(String groupId, String userId, String newGroupNickName) throws RemoteException {

    }

    @Override
    protected void onGroupUserSettingChanged(GroupSettingData data) throws RemoteException {

    }

    @Override
    protected void onUserExitGroup(String groupId, String userId) throws RemoteException {

    }

    @Override
    protected void onGroupUserDeleted(String groupId, List<String> userIds) throws RemoteException {

    }

    @Override
    protected void onGroupDisabled(String groupId) throws RemoteException {

    }

    @Override
    protected void onGroupUserTypeChanged(String groupId, List<String> userIds, Messages.UserType userType) throws RemoteException {

    }

    @Override
    protected void onGroupUserInviteAgreedToAdmin(AgreeInviteUserJoinGroupSucceededNotify notify) throws RemoteException {

    }

    @Override
    protected void onGroupUserDeletedToAdmin(DeletedFromGroupToAdminNotify notify) throws RemoteException {

    }

    @Override
    protected void onGroupUserDeletedToTarget(DeletedFromGroupToTargetNotify notify) throws RemoteException {

    }

    @Override
    protected void onGroupUserExit(ExitGroupNotify notify) throws RemoteException {

    }

    @Override
    protected void onGroupUserInviteSucceededToAdmin(InviteUserJoinGroupSucceededToAdminNotify notify) throws RemoteException {

    }

    @Override
    protected void onGroupUserInviteSucceededToTarget(InviteUserJoinGroupSucceededToTargetNotify notify) throws RemoteException {

    }

    @Override
    protected void onJoinGroupSuccessful(String groupId, String groupName) throws RemoteException {

    }

    @Override
    protected void onJoinGroupProcessed(JoinGroupProcessedNotify notify) throws RemoteException {

    }

    @Override
    protected void onJoinGroupAgreed(AgreeJoinGroupNotify notify) throws RemoteException {

    }

    @Override
    protected void onJoinGroupDisagreed(DisagreeJoinGroupNotify notify) throws RemoteException {

    }

    @Override
    protected void onDiscussionsChanged(MTGroups discussions) throws RemoteException {
        IMModel model = MTApplication.getModel();
        if (model != null) {
            // Discussions follow the same pattern as groups: the list is replaced here, and the
            // two handlers below apply single discussion and member updates.
            model.setDiscussions(discussions);
        }
    }

    @Override
    protected void onDiscussionChanged(MTGroup data) throws RemoteException {
        IMModel model = MTApplication.getModel();
        if (model != null) {
            model.onDiscussionChanged(data);
        }
    }

    @Override
    protected void onDiscussionUserChanged(MTGroupUser data) throws RemoteException {
        IMModel model = MTApplication.getModel();
        if (model != null) {
            model.onDiscussionUserChanged(data);
        }
    }

    @Override
    protected void onDiscussionExpired(String discussionId) throws RemoteException {

    }

    @Override
    protected void onDiscussionUserExit(String discussionId, String userId) throws RemoteException {

    }

    @Override
    protected void onDiscussionExitSuccessful(String discussionId) throws RemoteException {

    }

    @Override
    protected void onDiscussionUserSettingChanged(GroupSettingData setting) throws RemoteException {

    }

    @Override
    protected void onDiscussionNameChanged(String discussionId, String name) throws RemoteException {

    }

    @Override
    protected void onGroupUserInviteDisagreedToAdmin(DisagreeInviteUserJoinGroupNotify notify) throws RemoteException {

    }

    @Override
    protected void onDeleteFriendGroupSuccessful(String friendGroupId) throws RemoteException {

    }

    /**
     * <pre>
     * 执行用户日志上传
     * </pre>
     */
    @Override
    protected void onPullLog(String logId) {
        Log.d("pullLog","logId=" + logId);
        // The log id is stored before the event is posted, so subscribers to UPLOAD_USER_LOG can
        // read it from the model. Like several handlers here, this assumes a model is installed.
        MTApplication.getModel().setPullLogId(logId);
        EventBus.getDefault().post(Event.UPLOAD_USER_LOG);
    }

    @Override
    protected void onStudentInfoChange() {

    }

    @Override
    protected void onSystemNotify(String message) {
        Log.d("onSystemNotify",message);
        // {userId, type, meta}: the notice type's processor handles the meta for that user
        JSONObject notice = JSONObject.parseObject(message);
        // parse picks the notice type from its "type" string. That type's processor is bound to
        // the target user through toUserId, which returns the processor so the calls can be
        // chained, and then gets the raw "meta" string together with the application Context.
        // Notices pushed through onMessageExt take the same path.
        SystemNoticeType.parse(notice.getString("type")).getProcessor().toUserId(notice.getString("userId"))
                .processMeta(MTApplication.getContext(), notice.getString("meta"));
    }
}
