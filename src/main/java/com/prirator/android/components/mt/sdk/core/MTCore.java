/*
 * Runs the IM client session. The public methods post their work onto one single-threaded
 * scheduled executor. There the core sends protobuf requests over MTConnection, matches each
 * answer to its request by seq, and turns answers and server pushes into LocalStore writes and
 * CallbackProxy calls. Every request gets a Pending entry that holds its Answer and a timeout task
 * on the same executor; whichever comes first of the answer, the timeout, a failed send or
 * failAllPending removes the entry, and the others find nothing. Login state, the user pool and
 * the active conversation change only inside posted tasks, so they need no locks. start must run
 * first, because it creates settings and connection.
 */
package com.prirator.android.components.mt.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.IBizInvokeCallback;
import com.prirator.android.components.mt.sdk.KeyValue;
import com.prirator.android.components.mt.sdk.MTRuntime;
import com.prirator.android.components.mt.sdk.android.service.Operation;
import com.prirator.android.components.mt.sdk.android.service.pojo.AbstractMessageData;
import com.prirator.android.components.mt.sdk.android.service.pojo.FetchData;
import com.prirator.android.components.mt.sdk.android.service.pojo.LoginData;
import com.prirator.android.components.mt.sdk.android.service.pojo.MessageData;
import com.prirator.android.components.mt.sdk.android.service.pojo.MessageMeta;
import com.prirator.android.components.mt.sdk.android.service.pojo.UserSettingData;
import com.prirator.android.components.mt.sdk.android.service.pojo.conversation.ConversationData;
import com.prirator.android.components.mt.sdk.android.service.pojo.conversation.ConversationSetting;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddAndAgreeFriendSucceededToTargetNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddFriendAction;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddFriendAnswer;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddFriendFailNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddFriendNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddFriendSucceededToSrcNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendBase;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendGroup;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendGroups;
import com.prirator.android.components.mt.sdk.android.service.pojo.status.UserStatusData;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.components.mt.sdk.core.net.ConnectionListener;
import com.prirator.android.components.mt.sdk.core.net.CoreMessageHandler;
import com.prirator.android.components.mt.sdk.core.net.MTConnection;
import com.prirator.android.components.mt.sdk.core.store.LocalStore;
import com.prirator.android.components.mt.sdk.support.http.range.RangeUploadTask;
import com.prirator.android.components.mt.sdk.support.task.TaskCallback;
import com.prirator.android.components.mt.sdk.util.IDGenerator;
import com.prirator.android.components.mt.sdk.util.LogFormat;
import com.prirator.android.components.mt.sdk.util.NTPTime;
import com.prirator.android.components.mt.sdk.util.TaskUtil;
import com.prirator.tm.open.sdk.messages.TMMessage;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * <pre>
 * The IM SDK core that runs in MTCoreService. All its work runs on one thread, in order.
 *
 * SETTINGS: see CoreSettings (mt.server.host, mt.server.port, mt.http.base, mt.connect.timeout,
 * mt.operation.timeout, mt.heartbeat.interval), read from the asset that syncStart names.
 *
 * PROTOCOL with the IM server (schema: src/main/proto/.../messages.proto, Messages.Packet).
 * Transport: oneway, Formatter.LENGTH_FIELD_BASED (int32 big-endian length + body), the body a
 * serialized Packet (TMMessageCodec); the client writes the heartbeat body {0,0,0,0} after
 * mt.heartbeat.interval s without writing (server: use the same Configuration heartbeatMsg; the
 * decoders swallow it; replying is optional). A request has seq &gt; 0; its answer echoes seq, sets
 * code (0 = done) and the body named here. Pushes have seq 0.
 *
 *   client request            server answer (code 0)              client then
 *   login_request             login_response{user_id, token,      onLoginSuccessful(user_id, token,
 *     {user_name, password,     platform_data = JSON {"eduToken",    platform_data); sync_request;
 *      status, role,            "eduRole"}}                          time_request
 *      equipment=MOBILE_ANDROID, code != 0, no body:               onLoginFailed(code): 10001 wrong
 *      device_info, language,   10001/10020/10021/10022/1001/20005  account/password, 10020 captcha
 *      need_identify,                                               needed, 10021 captcha wrong,
 *      identity_code,                                               10022 captcha expired, 1001
 *      need_overdue,                                                overdue, 20005 account removed;
 *      device_token}                                                link closed
 *                              (no answer in mt.operation.timeout) onOperationTimeout(LOGIN)
 *   time_request              time_response{server_time ms}       NTP offset (syncGetNtpTime)
 *   sync_request{since =      sync_response{me, setting,          onMyInfoChanged, onSettingChanged,
 *     newest stored message     friend_groups (the user's),         onUsersPoolChanged(all users),
 *     timestamp, 0 = none}      users (everyone the groups name),   onFriendGroupsChanged; messages
 *                               messages (chat messages to or from  stored; each friend request:
 *                               the user newer than since),         onLocalConversation(system
 *                               friend_requests (unanswered)}       entry); onLocalConversationList
 *   user_info_request{ids}    user_info_response{users}           onFriendUserInfoChanged each
 *   chat_message{local_message_id, from_user_id, from_user_name,
 *     contact_type, contact_id (receiver user id / group id), msg_type, msg, meta (MessageMeta
 *     JSON with file ids, no local paths), timestamp, from_equipment}
 *                             send_message_response{local_message_id, svr_msg_id, timestamp};
 *                             the server stores the message and pushes it (chat_message with
 *                             svr_msg_id) to the receiver's links (PERSON: contact_id's user;
 *                             GROUP/DISCUSSION: the members) and to the sender's other links
 *                                                                 onMessageSendSuccessful /
 *                                                                 onMessageSendFail
 *   fetch_request{contact_type, contact_id, before (0 = newest), limit}
 *                             fetch_response{contact_type, contact_id, messages}
 *                                                                 onLocalConversationMessageList,
 *                                                                 onHistoryMessageSyncComplete
 *   add_friend_request{target_friend_user_id, src_friend_group_id, ext (JSON {"message": the
 *     verification text the user typed})}
 *                             ack (code != 0: unknown target -> onAddFriendFailUnknownNotify).
 *                             Target's friend rule ALLOW_WITHOUT_VALIDATE: both become friends
 *                             at once: add_friend_result{succeeded, src, target, to_target=false}
 *                             to the requester, {.., to_target=true} to the target, and to both
 *                             friend_groups_push. ALLOW_AFTER_VALIDATE: friend_request_notify
 *                             {svr_msg_id, src_user_id, src_user_name, src_friend_group_id, ext,
 *                             timestamp} to the target (and in its later sync_responses until
 *                             answered).
 *   add_friend_answer{svr_msg_id, src_friend_user_id, src_friend_group_id,
 *     self_friend_group_id, answer, ext}
 *                             ack; AGREE / AGREE_AND_ADD: friends (the requester into
 *                             src_friend_group_id, the answerer into self_friend_group_id, the
 *                             server may use its first group when the id is unknown):
 *                             add_friend_result{succeeded=true, to_target=false} to the
 *                             requester, friend_groups_push to both; REFUSE:
 *                             add_friend_result{succeeded=false} to the requester
 *   friend_rule_request{user_id}   friend_rule_response{user_id, rule}  onFriendRuleNotify
 *   friend_no_disturb_request{friend_user_id, enable}  ack       onUpdateFriendNoDisturbChanged
 *   user_setting_request (UserSetting{friend_rule, group_rule})  ack    onSettingChanged
 *   signature_request{signature}  ack                             onMySignatureChanged
 *   update_account_request{user_name, user_nick_name}  ack
 *   sys_notice_request        sys_notice_response{notices}        onSystemNotify each
 *   logout_request            ack (the client closes the link)    onLogoutSuccessful
 *
 *   server pushes: chat_message (a message for this user: onMessage, onMessageExt for msg_type
 *   NOTICE / WORK, onMessageSync when from this user's other link), friend_request_notify,
 *   add_friend_result, friend_groups_push{friend_groups, users} (onUsersPoolChanged,
 *   onFriendGroupsChanged), kickout{user_id, equipment} (the same account logged in on another
 *   link; onKickout; the server then closes this link), pull_log{log_id} (the server asks for
 *   the user's log: onPullLog), head_changed{user_id, head_type, head_id} (onMyHeadChanged, or
 *   onFriendHeadChanged for another user).
 *
 * After a dropped link comes back the core logs in again with the last login and syncs; a
 * refused login then gives onAutoLoginFailed.
 *
 * FILES (HTTP, on mt.http.base): head images GET {base}/head/{headId}; chat pictures and audio
 * GET {base}/file/{fileId}; upload POST {base}/file/upload, RangeUploadTask ranges with the form
 * fields userId, token, type (multimedia type) and the file field "file"; the last range answers
 * the file id as the plain body.
 * </pre>
 */
public class MTCore implements ConnectionListener, CoreMessageHandler.Receiver {
    private static final Logger logger = LoggerFactory.getLogger(MTCore.class);

    /** 系统通知会话的编号 */
    public static final String SYSTEM_CONTACT_ID = "system";
    /**
     * Page size sent in every fetch_request: fetchGroupMessages always asks for 20 messages.
     */
    private static final int FETCH_LIMIT = 20;

    /**
     * Process-wide singleton, guarded by getInstance's class lock and never reset, so the first
     * settings and connection last for the life of the process.
     */
    private static MTCore instance;

    private final Context context;
    private final ScheduledExecutorService executor;
    private final CallbackProxy callback = new CallbackProxy();
    /**
     * Message, conversation and user-extra storage; every call is scoped by owner().
     */
    private final LocalStore store;
    /**
     * Request sequence source. incrementAndGet yields 1, 2, 3 and so on, so no request carries seq
     * 0, which onReceived keeps for pushes. logout draws from it as well.
     */
    private final AtomicLong seq = new AtomicLong();
    /**
     * Requests awaiting an answer, keyed by seq. Each entry is taken out once by remove, whether
     * by the answer, the timeout, a failed send or failAllPending; the paths that come later get
     * null and do nothing.
     */
    private final Map<Long, Pending> pending = new ConcurrentHashMap<Long, Pending>();
    /**
     * User pool by user id, in first-seen order. It is filled from sync, friend-group pushes and
     * user-info answers, and read by displayName, send and the account updates. It is cleared on
     * logout and when a different account logs in.
     */
    private final Map<String, UserBase> users = new LinkedHashMap<String, UserBase>();
    /**
     * Ids getUserInfo has already asked for, so each id is requested once. A failed request
     * removes its ids again, so a later call retries them.
     */
    private final Set<String> userInfoRequested = new HashSet<String>();
    /**
     * Built with this core as its Receiver; start hands it the connection once the connection
     * exists.
     */
    private final CoreMessageHandler handler = new CoreMessageHandler(this);

    /**
     * Null until the first start; later starts keep the first settings and connection.
     */
    private CoreSettings settings;
    private MTConnection connection;
    /**
     * Keeps the connectivity receiver to a single registration, however many times start runs.
     */
    private boolean networkWatched;
    /**
     * Last network reported to the app; checkNetwork compares against it so that only changes are
     * reported.
     */
    private MTRuntime.Network network;

    /** the login waiting for its answer */
    private LoginData loggingIn;
    /** the login of the running session, used again after a reconnect */
    private LoginData session;
    /**
     * Id of the logged-in user, null before the first login and after logout. login compares it
     * with the answered id to decide whether the user pool belongs to another account.
     */
    private String userId;
    /**
     * Token from the last successful login or auto-login; each upload sends it as a form field.
     */
    private String token;
    /** type:contactId of the conversation the user has open */
    private String activeConversation;

    /**
     * Creates the single core lazily on the first call, and later calls ignore their context. The
     * application context is kept when there is one, so the long-lived core holds no Activity.
     */
    public static synchronized MTCore getInstance(Context context) {
        if (instance == null) {
            instance = new MTCore(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    private MTCore(Context context) {
        this.context = context;
        this.store = new LocalStore(context);
        // One daemon thread named mt-core runs every posted task, timeout and upload follow-up, in
        // submission order. Being a daemon, it never keeps the process alive.
        this.executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "mt-core");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /** Runs the work on the core thread; a failure is logged. */
    private void post(final Runnable work) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Without this catch, the scheduled executor would keep the failure inside the
                // task's future and nothing would be logged. The catch also covers Errors.
                try {
                    work.run();
                } catch (Throwable e) {
                    logger.error(LogFormat.format(LogFormat.LogModule.CORE, LogFormat.Operation.EXCEPTION, "core task failed"), e);
                }
            }
        });
    }

    // ================================================================== start and network

    /**
     * Loads the settings, takes the app's callback, reports the network and then
     * onConfigurationComplete, all before returning.
     */
    public synchronized void start(String confFile, IBizInvokeCallback appCallback) throws IOException {
        // Set on every start, so a restarted service can hand in a new app callback while the
        // connection built earlier stays.
        callback.set(appCallback);
        // Settings and connection are built only on the first start, so a later start with another
        // confFile keeps the first values.
        if (settings == null) {
            settings = CoreSettings.load(context, confFile);
            connection = new MTConnection(settings.getServerHost(), settings.getServerPort(),
                    settings.getConnectTimeout(), settings.getHeartbeatInterval(), handler, this);
            // The connection is built with the handler, so the handler can only receive the
            // connection after it exists.
            handler.setConnection(connection);
        }
        if (!networkWatched) {
            // Each connectivity broadcast calls checkNetwork, which moves the comparison onto the
            // core thread instead of running it on the receiver's thread.
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    checkNetwork();
                }
            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            networkWatched = true;
        }
        // Reported here even when unchanged, so an app that has just attached learns the current
        // state before onConfigurationComplete.
        network = currentNetwork();
        callback.notify("onNetworkChanged", network);
        callback.onConfigurationComplete();
    }

    /** Reports the network when it changed (connectivity broadcasts, service starts). */
    public void checkNetwork() {
        post(new Runnable() {
            @Override
            public void run() {
                MTRuntime.Network now = currentNetwork();
                // Compares enum identity: WIFI followed by WIFI again reports nothing, while WIFI
                // followed by NULL reports NULL once.
                if (now != network) {
                    network = now;
                    callback.notify("onNetworkChanged", now);
                }
            }
        });
    }

    private MTRuntime.Network currentNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing or disconnected network both count as NULL.
        // Any connected type other than Wi-Fi is reported as MOBILE.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return MTRuntime.Network.NULL;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? MTRuntime.Network.WIFI : MTRuntime.Network.MOBILE;
    }

    // ================================================================== requests and answers

    private interface Answer {
        /** code 0 */
        void onAnswer(TMMessage answer);

        /** code != 0, or no answer: not sent, link lost, timeout (code -1) */
        void onFailed(int code);
    }

    /**
     * Links a request's Answer to its timeout task, so whichever path takes the entry can cancel
     * the timeout.
     */
    private static class Pending {
        Answer answer;
        ScheduledFuture<?> timeout;
    }

    /**
     * The pending entry and its timeout are registered before sending, so the entry always exists
     * before an answer can be handled. The timeout runs on the same executor and cannot overlap an
     * answer being handled; pending.remove decides which one wins. With the 15000 ms default and
     * no answer, onFailed(-1) runs about 15 s later. A send that returns false fails the request
     * at once with -1, inside the caller's task.
     */
    private void request(Messages.Packet.Builder body, final Answer answer) {
        final long id = seq.incrementAndGet();
        Pending p = new Pending();
        p.answer = answer;
        pending.put(id, p);
        p.timeout = executor.schedule(new Runnable() {
            @Override
            public void run() {
                Pending timedOut = pending.remove(id);
                if (timedOut != null) {
                    logger.warn(LogFormat.format(LogFormat.LogModule.CORE, LogFormat.Operation.TIMEOUT, "request {} got no answer"), id);
                    timedOut.answer.onFailed(-1);
                }
            }
        }, settings.getOperationTimeout(), TimeUnit.MILLISECONDS);
        // setSeq changes the caller's builder; the seq written here is the one the server echoes
        // in its answer.
        if (!connection.send(new TMMessage(body.setSeq(id).build()))) {
            pending.remove(id);
            // cancel(false) only drops the queued timeout and never interrupts a running one. The
            // remove above has already made a late timeout do nothing.
            p.timeout.cancel(false);
            answer.onFailed(-1);
        }
    }

    /** Requests whose answer needs no more than a log line. */
    private void requestLogged(final String what, Messages.Packet.Builder body) {
        request(body, new Answer() {
            @Override
            public void onAnswer(TMMessage answer) {
            }

            @Override
            public void onFailed(int code) {
                logger.warn("{} failed with code {}", what, code);
            }
        });
    }

    /**
     * Iterates over a copy of the keys and removes each entry before calling onFailed(-1). An
     * onFailed that starts new requests therefore does not disturb the loop, and those new entries
     * are not failed in this pass. Callers see -1, exactly as for a timeout.
     */
    private void failAllPending() {
        for (Long id : new ArrayList<Long>(pending.keySet())) {
            Pending p = pending.remove(id);
            if (p != null) {
                p.timeout.cancel(false);
                p.answer.onFailed(-1);
            }
        }
    }

    @Override
    public void onReceived(final TMMessage message) {
        // Called from the connection side; everything is posted, so pending and the session state
        // change only on the core thread.
        post(new Runnable() {
            @Override
            public void run() {
                // seq 0 marks a server push, and any other seq is an answer that must match a
                // pending request. An answer that arrives after its timeout finds no entry and is
                // only logged.
                if (message.getSeq() != 0) {
                    Pending p = pending.remove(message.getSeq());
                    if (p == null) {
                        logger.warn("answer {} without a request", message);
                        return;
                    }
                    p.timeout.cancel(false);
                    // A non-zero code goes to onFailed with the server's own code; for example,
                    // 10001 for a wrong account or password at login.
                    if (message.isSuccessful()) {
                        p.answer.onAnswer(message);
                    } else {
                        p.answer.onFailed(message.getCode());
                    }
                } else {
                    push(message.getPacket());
                }
            }
        });
    }

    // ================================================================== connection

    @Override
    public void onDisconnected() {
        post(new Runnable() {
            @Override
            public void run() {
                // Pending requests fail with -1 before the app hears of the drop, so each waiting
                // sender has its result first. session is kept, so onReconnected can log in again.
                failAllPending();
                callback.onDisconnected();
            }
        });
    }

    @Override
    public void onReconnected() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.notify("onConnected");
                // Only a session that had logged in is restored. A login still waiting when the
                // link dropped was already failed by onDisconnected.
                if (session != null) {
                    final LoginData data = session;
                    request(loginPacket(data), new Answer() {
                        @Override
                        public void onAnswer(TMMessage answer) {
                            // Only the token is refreshed. userId, the user pool and the active
                            // conversation carry over, and an auto-login sends the app no
                            // onLoginSuccessful.
                            token = answer.getPacket().getLoginResponse().getToken();
                            syncTime();
                            sync();
                        }

                        @Override
                        public void onFailed(int code) {
                            // Code -1 (a timeout or a dropped link) keeps the session for the next
                            // reconnect; only a server refusal, a code above 0, ends it.
                            if (code > 0) {
                                endSession();
                                callback.notify("onAutoLoginFailed");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Clears both logins, fails every pending request with -1 and closes the link. The pending
     * answers run after session and loggingIn are cleared, so a login's onFailed finds no session.
     * userId, token and users stay, and callers such as logout clear them.
     */
    private void endSession() {
        session = null;
        loggingIn = null;
        failAllPending();
        connection.close();
    }

    // ================================================================== login, logout, time

    public void login(final String json) {
        post(new Runnable() {
            @Override
            public void run() {
                // Malformed JSON throws here on the core thread and is only logged by post's
                // wrapper; the app gets no callback.
                final LoginData data = JSON.parseObject(json, LoginData.class);
                // A second login for the same user name while one is waiting is dropped. A
                // different name replaces loggingIn and sends its own request.
                if (loggingIn != null && data.getUserName() != null && data.getUserName().equals(loggingIn.getUserName())) {
                    logger.info("login of {} already waiting for its answer", data.getUserName());
                    return;
                }
                loggingIn = data;
                // Connects on demand. A failed connect is reported as a LOGIN timeout carrying the
                // original JSON, the same callback an unanswered login gives.
                if (!connection.isConnected()) {
                    if (!connection.connect()) {
                        loggingIn = null;
                        callback.onOperationTimeout(Operation.LOGIN, json);
                        return;
                    }
                    callback.notify("onConnected");
                }
                request(loginPacket(data), new Answer() {
                    @Override
                    public void onAnswer(TMMessage answer) {
                        loggingIn = null;
                        Messages.LoginResponse r = answer.getPacket().getLoginResponse();
                        // A different account, or the first login when userId is still null,
                        // empties the user pool and the asked-ids set, so the previous account's
                        // users do not carry into this session. The same account keeps both.
                        if (!r.getUserId().equals(userId)) {
                            users.clear();
                            userInfoRequested.clear();
                        }
                        session = data;
                        userId = r.getUserId();
                        token = r.getToken();
                        // A fresh login starts with no open conversation, so incoming chat
                        // messages count as unread until activeConversation opens one.
                        activeConversation = null;
                        callback.onLoginSuccessful(userId, token, r.getPlatformData());
                        // Time and data sync are sent back to back. Their answers may come in
                        // either order, and each is handled by its own Answer.
                        syncTime();
                        sync();
                    }

                    @Override
                    public void onFailed(int code) {
                        loggingIn = null;
                        // Positive codes are server refusals such as 10001 or 10020. Without a
                        // running session the link is closed; with one, the link stays for that
                        // session. -1 means no answer or a lost link, and maps to
                        // onOperationTimeout.
                        if (code > 0) {
                            if (session == null) {
                                connection.close();
                            }
                            callback.onLoginFailed(code);
                        } else {
                            callback.onOperationTimeout(Operation.LOGIN, json);
                        }
                    }
                });
            }
        });
    }

    /**
     * Maps LoginData to login_request. Null strings become empty, a missing status or role becomes
     * ONLINE or TEACHER_MOBILE, and the equipment is always MOBILE_ANDROID. Status and role are
     * parsed with valueOf, so an unknown name throws IllegalArgumentException inside the posted
     * task.
     */
    private static Messages.Packet.Builder loginPacket(LoginData data) {
        Messages.LoginRequest.Builder login = Messages.LoginRequest.newBuilder()
                .setUserName(nullToEmpty(data.getUserName()))
                .setPassword(nullToEmpty(data.getPassword()))
                .setStatus(data.getStatus() == null ? Messages.Status.ONLINE : Messages.Status.valueOf(data.getStatus()))
                .setRole(data.getRole() == null ? Messages.Role.TEACHER_MOBILE : Messages.Role.valueOf(data.getRole()))
                .setEquipment(Messages.Equipment.MOBILE_ANDROID)
                .setDeviceInfo(nullToEmpty(data.getDeviceInfo()))
                .setLanguage(nullToEmpty(data.getLanguage()))
                .setNeedIdentify(data.isNeedIdentify())
                .setIdentityCode(nullToEmpty(data.getIdentityCode()))
                .setNeedOverdue(data.isNeedOverdue())
                .setDeviceToken(nullToEmpty(data.getDeviceToken()));
        return Messages.Packet.newBuilder().setLoginRequest(login);
    }

    /** the store's owner: the logged-in user, "" before any login */
    private String owner() {
        return userId == null ? "" : userId;
    }

    /**
     * Protobuf setters throw NullPointerException on null, so every optional string goes through
     * here before reaching a builder.
     */
    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    public void logout() {
        post(new Runnable() {
            @Override
            public void run() {
                // Captured before userId is cleared, so onLogoutSuccessful reports who left; it is
                // null when nobody was logged in.
                String loggedOut = userId;
                if (connection.isConnected()) {
                    // Sent without a pending entry and not awaited; endSession closes the link
                    // right after, so logout completes whether or not the server answers.
                    connection.send(new TMMessage(Messages.Packet.newBuilder().setSeq(seq.incrementAndGet())
                            .setLogoutRequest(Messages.LogoutRequest.getDefaultInstance()).build()));
                }
                endSession();
                // endSession keeps userId, token and the user pool, so logout clears them here.
                userId = null;
                token = null;
                users.clear();
                callback.onLogoutSuccessful(loggedOut);
            }
        });
    }

    /** Server time, half the round trip added. */
    private void syncTime() {
        final long sent = System.currentTimeMillis();
        request(Messages.Packet.newBuilder().setTimeRequest(Messages.TimeRequest.getDefaultInstance()), new Answer() {
            @Override
            public void onAnswer(TMMessage answer) {
                long received = System.currentTimeMillis();
                // Assumes equal delay each way. For example, sent at 1000, received at 1200 and
                // server_time 5000 pass 5000 + (1200 - 1000) / 2 = 5100 together with 1200.
                // Integer division drops half a millisecond on an odd round trip.
                NTPTime.sync(answer.getPacket().getTimeResponse().getServerTime() + (received - sent) / 2, received);
            }

            @Override
            public void onFailed(int code) {
                logger.warn("time request failed with code {}", code);
            }
        });
    }

    /**
     * Runs on the caller's thread, not posted.
     */
    public long getNtpTime() {
        return NTPTime.now();
    }

    // ================================================================== sync and pushes

    private void sync() {
        // Asks only for messages newer than the newest one stored for this owner. receive drops
        // any message already stored, so an overlap at the boundary does no harm.
        request(Messages.Packet.newBuilder().setSyncRequest(
                Messages.SyncRequest.newBuilder().setSince(store.newestTimestamp(owner()))), new Answer() {
            @Override
            public void onAnswer(TMMessage answer) {
                Messages.SyncResponse r = answer.getPacket().getSyncResponse();
                UserBase me = toUserBase(r.getMe());
                // The user's own record enters the pool first, so the pool that friendsChanged
                // reports below includes it.
                users.put(me.getUserId(), me);
                callback.notify("onMyInfoChanged", me);
                UserSettingData setting = new UserSettingData();
                setting.setFriendRule(r.getSetting().getFriendRule());
                setting.setGroupRule(r.getSetting().getGroupRule());
                callback.notify("onSettingChanged", setting);
                // Friends are processed before messages, so conversations created below get
                // display names from the fresh pool.
                friendsChanged(r.getFriendGroupsList(), r.getUsersList());
                for (Messages.ChatMessage message : r.getMessagesList()) {
                    // With live=false, messages are stored and conversations updated, but no
                    // per-message callback fires; the app gets the whole list once, at the end.
                    receive(message, false);
                }
                // Unanswered requests come again in every sync; friendRequest stores an entry only
                // once but reports it every time.
                for (Messages.FriendRequestNotify request : r.getFriendRequestsList()) {
                    friendRequest(request);
                }
                // Sent last, so the list reflects every message and friend request stored above.
                callback.onLocalConversationList(store.conversations(owner()));
            }

            @Override
            public void onFailed(int code) {
                logger.warn("sync failed with code {}", code);
            }
        });
    }

    private void push(Messages.Packet packet) {
        // Routes server pushes by body case; any other body case is logged and dropped.
        switch (packet.getBodyCase()) {
            case CHAT_MESSAGE:
                // With live=true, each new chat message also reaches the app as onMessage,
                // onMessageSync or onMessageExt.
                receive(packet.getChatMessage(), true);
                break;
            case FRIEND_REQUEST_NOTIFY:
                friendRequest(packet.getFriendRequestNotify());
                break;
            case ADD_FRIEND_RESULT:
                addFriendResult(packet.getAddFriendResult());
                break;
            case FRIEND_GROUPS_PUSH:
                friendsChanged(packet.getFriendGroupsPush().getFriendGroupsList(), packet.getFriendGroupsPush().getUsersList());
                break;
            case KICKOUT:
                Messages.Kickout kickout = packet.getKickout();
                // The session ends before the app is told, so no auto-login follows, and pending
                // requests have already failed with -1 when onKickout arrives.
                endSession();
                callback.notify("onKickout", kickout.getUserId(), kickout.getEquipment());
                break;
            case PULL_LOG:
                callback.notify("onPullLog", packet.getPullLog().getLogId());
                break;
            case HEAD_CHANGED:
                headChanged(packet.getHeadChanged());
                break;
            default:
                logger.warn("unexpected push {}", packet.getBodyCase());
                break;
        }
    }

    /** A user's new head picture: kept on the user, told to the app. */
    private void headChanged(Messages.HeadChanged changed) {
        // The cached user is updated when known, and the app is told either way, split by whether
        // the change belongs to the logged-in user.
        UserBase user = users.get(changed.getUserId());
        if (user != null) {
            user.setUserHeadType(changed.getHeadType());
            user.setUserHeadId(changed.getHeadId());
        }
        if (changed.getUserId().equals(userId)) {
            callback.notify("onMyHeadChanged", changed.getHeadType(), changed.getHeadId());
        } else {
            callback.notify("onFriendHeadChanged", changed.getUserId(), changed.getHeadType(), changed.getHeadId());
        }
    }

    /** Friend groups and the users they name: the whole pool, then the groups. */
    private void friendsChanged(List<Messages.FriendGroupInfo> groups, List<Messages.UserInfo> named) {
        // Named users are merged into the pool and replace older records with the same id. Users
        // not named keep their entries, so the pool only grows until logout or an account change.
        for (Messages.UserInfo info : named) {
            users.put(info.getUserId(), toUserBase(info));
        }
        // The app gets a copy of the whole pool, not just the users named here.
        callback.onUsersPoolChanged(new ArrayList<UserBase>(users.values()));
        // Built fresh from the given groups each time, so every call reports the complete set it
        // received rather than a difference. An empty list gives an empty FriendGroups.
        FriendGroups value = new FriendGroups(userId);
        for (Messages.FriendGroupInfo info : groups) {
            FriendGroup group = new FriendGroup();
            group.setFriendGroupId(info.getFriendGroupId());
            group.setFriendGroupName(info.getFriendGroupName());
            group.setFriendGroupType(info.getFriendGroupType());
            for (Messages.FriendInfo f : info.getFriendsList()) {
                FriendBase friend = new FriendBase();
                friend.setFriendUserId(f.getFriendUserId());
                // Each friend's group id comes from the enclosing group.
                friend.setFriendGroupId(info.getFriendGroupId());
                friend.setRemark(f.getRemark());
                friend.setNoDisturb(f.getNoDisturb());
                group.addFriend(friend);
            }
            value.getFriendGroups().add(group);
        }
        callback.onFriendGroupsChanged(value);
    }

    /**
     * Copies every user field and wraps the status in a UserStatusData with the same user id. ext
     * stays null, so app-side extras on a replaced pool entry are not carried over.
     */
    private static UserBase toUserBase(Messages.UserInfo info) {
        UserBase user = new UserBase();
        user.setUserId(info.getUserId());
        user.setUserName(info.getUserName());
        user.setUserNickName(info.getUserNickName());
        user.setUserSignature(info.getUserSignature());
        user.setUserHeadId(info.getUserHeadId());
        user.setUserHeadType(info.getUserHeadType());
        user.setTeacherType(info.getTeacherType());
        UserStatusData status = new UserStatusData();
        status.setUserId(info.getUserId());
        status.setStatus(info.getStatus());
        user.setStatusData(status);
        return user;
    }

    /**
     * Stores a chat message for this user; live ones are also told to the app (a conversation
     * seen for the first time before its message).
     */
    private void receive(Messages.ChatMessage message, boolean live) {
        // Whether the logged-in user sent it. Such messages are filed under the receiver, count as
        // read, and are reported as onMessageSync.
        boolean mine = message.getFromUserId().equals(userId);
        MessageData data = toMessageData(message, mine);
        // Deduplicates by local message id per owner, so a message seen in a sync and again as a
        // push, or in two syncs, is stored and reported once.
        if (store.containsMessage(owner(), data.getLocalMessageId())) {
            return;
        }
        // Read when sent by this user or when it belongs to the open conversation. For example,
        // with activeConversation PERSON:u2, a PERSON message from u2 is stored as read and adds
        // no unread count.
        data.setRead(mine || key(message.getContactType(), data.getContactId()).equals(activeConversation));
        store.saveMessage(owner(), data);
        // Messages other than CHAT are stored but create no conversation, and only live ones reach
        // the app, through onMessageExt.
        if (message.getMsgType() != Messages.MessageType.CHAT) {
            if (live) {
                callback.onMessageExt(message.getFromUserId(), data);
            }
            return;
        }
        ConversationData conversation = store.conversation(owner(), message.getContactType(), data.getContactId());
        boolean created = conversation == null;
        if (created) {
            // A new conversation is named after the other party: the receiver for one's own
            // message, otherwise the sender. Each falls back to the id, or to the name in the
            // message, when the pool lacks that user.
            conversation = newConversation(message.getContactType(), data.getContactId(),
                    mine ? displayName(data.getContactId(), data.getContactId()) : displayName(message.getFromUserId(), message.getFromUserName()));
        }
        if (live && created) {
            // told before its message counts: the app counts an unread message on onMessage
            conversation.setMsg(data);
            callback.onLocalConversation(conversation);
        }
        // When a live message opens a conversation, setMsg runs twice. lastMessage then counts the
        // message if it is unread and saves the conversation, which stores a new one for the first
        // time.
        lastMessage(conversation, data);
        if (live) {
            if (mine) {
                // Copies sent from another of this user's links report the receiver and the
                // sending equipment instead of the sender.
                callback.onMessageSync(message.getContactId(), message.getFromEquipment(), data);
            } else {
                callback.onMessage(message.getFromUserId(), data);
            }
        }
    }

    private MessageData toMessageData(Messages.ChatMessage message, boolean mine) {
        MessageData data = new MessageData();
        data.setSvrMsgId(message.getSvrMsgId());
        // A message without a local id uses its server id as that id, so deduplication and later
        // lookups still have a key.
        data.setLocalMessageId(message.getLocalMessageId().isEmpty() ? message.getSvrMsgId() : message.getLocalMessageId());
        data.setFromUserId(message.getFromUserId());
        data.setFromUserName(message.getFromUserName());
        // The numeric type is stored, and sendMessage turns it back into the enum with forNumber.
        data.setContactType(message.getContactTypeValue());
        // a person chat is filed under the other user
        data.setContactId(message.getContactType() == Messages.RecentContactType.PERSON && !mine
                ? message.getFromUserId() : message.getContactId());
        data.setMsgType(message.getMsgType());
        data.setMsg(message.getMsg());
        // Empty meta means no metadata; anything else must parse as MessageMeta JSON, or the parse
        // throws inside the task.
        if (!message.getMeta().isEmpty()) {
            data.setMsgMeta(JSON.parseObject(message.getMeta(), MessageMeta.class));
        }
        data.setTimestamp(message.getTimestamp());
        // Everything received has passed through the server, so it is marked as sent.
        data.setSendStatus(AbstractMessageData.Status.SEND_SUCCESSFUL);
        return data;
    }

    /**
     * Gives the pool's display name when the user is known, otherwise fallback. For example, a
     * user with nickname "N" and name "n1" gives "N", and an unknown id gives fallback.
     */
    private String displayName(String id, String fallback) {
        UserBase user = users.get(id);
        return user != null && user.getDisplayName() != null ? user.getDisplayName() : fallback;
    }

    /**
     * Builds a conversation key such as PERSON:u2, the form activeConversation holds.
     */
    private static String key(Messages.RecentContactType type, String contactId) {
        return type.name() + ":" + contactId;
    }

    /**
     * Builds an unsaved conversation whose setting carries the same type and id; callers decide
     * when to save it.
     */
    private ConversationData newConversation(Messages.RecentContactType type, String contactId, String name) {
        ConversationData conversation = new ConversationData();
        conversation.setType(type);
        conversation.setContactId(contactId);
        conversation.setContactName(name);
        conversation.getSetting().setType(type);
        conversation.getSetting().setContactId(contactId);
        return conversation;
    }

    /** The message becomes the conversation's last one; an unread one counts. */
    private void lastMessage(ConversationData conversation, MessageData data) {
        conversation.setMsg(data);
        // Each unread message adds one; three messages that arrive while the conversation is
        // closed give an unread count of 3, and activeConversation resets it.
        if (!data.isRead()) {
            conversation.setUnreadCount(conversation.getUnreadCount() + 1);
        }
        store.saveConversation(owner(), conversation);
    }

    /** A friend request becomes an entry of the system conversation. */
    private void friendRequest(Messages.FriendRequestNotify request) {
        // The request's fields are kept as JSON in the entry's notify property.
        AddFriendNotify notify = new AddFriendNotify();
        notify.setSvrMsgId(request.getSvrMsgId());
        notify.setSrcUserId(request.getSrcUserId());
        notify.setSrcUserName(request.getSrcUserName());
        notify.setSrcFriendGroupId(request.getSrcFriendGroupId());
        notify.setExt(request.getExt());
        notify.setTimestamp(request.getTimestamp());

        // The entry serves as both the stored message and the system conversation. It is keyed by
        // the request's server id, under the single system contact.
        ConversationData entry = newConversation(Messages.RecentContactType.SYSTEM_NOTICE, SYSTEM_CONTACT_ID, "系统消息");
        entry.setSvrMsgId(request.getSvrMsgId());
        entry.setLocalMessageId(request.getSvrMsgId());
        entry.setFromUserId(request.getSrcUserId());
        entry.setFromUserName(request.getSrcUserName());
        entry.setMsg(request.getSrcUserName() + " 请求添加您为好友");
        entry.setTimestamp(request.getTimestamp());
        entry.setNotify(JSON.toJSONString(notify));
        entry.setRead(false);
        // A first-seen request adds one to the system conversation's unread count; with no system
        // conversation yet the base is 0, so the first request gives 1. It is then saved both as a
        // message and as the system conversation. A repeated request reloads the stored entry
        // instead.
        if (!store.containsMessage(owner(), entry.getLocalMessageId())) {
            ConversationData system = store.conversation(owner(), Messages.RecentContactType.SYSTEM_NOTICE, SYSTEM_CONTACT_ID);
            entry.setUnreadCount((system == null ? 0 : system.getUnreadCount()) + 1);
            store.saveMessage(owner(), entry);
            store.saveConversation(owner(), entry);
        } else {
            entry = (ConversationData) store.message(owner(), entry.getLocalMessageId());
        }
        // Reported in both cases, so each sync announces unanswered requests again.
        callback.onLocalConversation(entry);
    }

    private void addFriendResult(Messages.AddFriendResult result) {
        // to_target is checked first, so the target hears of success whatever succeeded says; for
        // the requester, succeeded chooses between the success and failure notifies.
        if (result.getToTarget()) {
            AddAndAgreeFriendSucceededToTargetNotify notify = new AddAndAgreeFriendSucceededToTargetNotify();
            notify.setSrcUserId(result.getSrcUserId());
            callback.notify("onAddFriendSucceededToTargetNotify", notify);
        } else if (result.getSucceeded()) {
            AddFriendSucceededToSrcNotify notify = new AddFriendSucceededToSrcNotify();
            notify.setTargetFriendUserId(result.getTargetUserId());
            callback.notify("onAddFriendSucceededToSrcNotify", notify);
        } else {
            AddFriendFailNotify notify = new AddFriendFailNotify();
            notify.setTargetFriendUserId(result.getTargetUserId());
            callback.notify("onAddFriendFailNotify", notify);
        }
    }

    // ================================================================== conversations and messages

    public void getLocalConversationList() {
        post(new Runnable() {
            @Override
            public void run() {
                // Answers from the local store only; nothing is sent to the server.
                callback.onLocalConversationList(store.conversations(owner()));
            }
        });
    }

    public void getLocalConversationMessageList(final String contactType, final String contactId, final long before, final int limit) {
        post(new Runnable() {
            @Override
            public void run() {
                // valueOf throws IllegalArgumentException for an unknown type name; post logs it
                // and the app gets no answer.
                Messages.RecentContactType type = Messages.RecentContactType.valueOf(contactType);
                callback.onLocalConversationMessageList(type, contactId, store.messages(owner(), type, contactId, before, limit));
            }
        });
    }

    public void fetchGroupMessages(final String json) {
        post(new Runnable() {
            @Override
            public void run() {
                FetchData fetch = JSON.parseObject(json, FetchData.class);
                final Messages.RecentContactType type = fetch.getType();
                final String contactId = fetch.getContactId();
                // The app is told the fetch is under way before the request goes out. A failed
                // fetch is only logged, so no completion callback follows it.
                callback.notify("onLocalConversationMessageListOnFetching", type, contactId);
                // Sends type, id and FETCH_LIMIT; by the protocol table, leaving before unset asks
                // for the newest page.
                request(Messages.Packet.newBuilder().setFetchRequest(Messages.FetchRequest.newBuilder()
                        .setContactType(type).setContactId(contactId).setLimit(FETCH_LIMIT)), new Answer() {
                    @Override
                    public void onAnswer(TMMessage answer) {
                        List<MessageData> fetched = new ArrayList<MessageData>();
                        for (Messages.ChatMessage message : answer.getPacket().getFetchResponse().getMessagesList()) {
                            // older history: stored as read, the conversation's last message stays
                            MessageData old = toMessageData(message, message.getFromUserId().equals(userId));
                            if (!store.containsMessage(owner(), old.getLocalMessageId())) {
                                old.setRead(true);
                                store.saveMessage(owner(), old);
                            }
                            // Read back with the same key toMessageData chose, so a message that
                            // was already stored comes back in its stored form rather than as
                            // converted here.
                            MessageData data = store.message(owner(), message.getLocalMessageId().isEmpty()
                                    ? message.getSvrMsgId() : message.getLocalMessageId());
                            if (data != null) {
                                fetched.add(data);
                            }
                        }
                        callback.onLocalConversationMessageList(type, contactId, fetched);
                        callback.onHistoryMessageSyncComplete(type, contactId);
                    }

                    @Override
                    public void onFailed(int code) {
                        logger.warn("fetch of {} {} failed with code {}", type, contactId, code);
                    }
                });
            }
        });
    }

    public void activeConversation(final String contactType, final String contactId, final boolean active) {
        post(new Runnable() {
            @Override
            public void run() {
                Messages.RecentContactType type = Messages.RecentContactType.valueOf(contactType);
                String key = key(type, contactId);
                // Closing clears the key only when it names the open conversation, so closing an
                // older one late does not unset a newer one.
                if (!active) {
                    if (key.equals(activeConversation)) {
                        activeConversation = null;
                    }
                    return;
                }
                // Opening marks stored messages read, and later messages to this conversation
                // count as read in receive.
                activeConversation = key;
                store.markRead(owner(), type, contactId);
                ConversationData conversation = store.conversation(owner(), type, contactId);
                // Saved only when something was unread, which avoids a write on every open.
                if (conversation != null && conversation.getUnreadCount() > 0) {
                    conversation.setUnreadCount(0);
                    conversation.setRead(true);
                    store.saveConversation(owner(), conversation);
                }
            }
        });
    }

    public void updateConversationSetting(final String json) {
        post(new Runnable() {
            @Override
            public void run() {
                ConversationSetting setting = JSON.parseObject(json, ConversationSetting.class);
                // A missing conversation is created, so a setting can be stored before any
                // message; the new conversation is not announced to the app.
                ConversationData conversation = store.conversation(owner(), setting.getType(), setting.getContactId());
                if (conversation == null) {
                    conversation = newConversation(setting.getType(), setting.getContactId(),
                            displayName(setting.getContactId(), setting.getContactId()));
                }
                conversation.setSetting(setting);
                store.saveConversation(owner(), conversation);
            }
        });
    }

    public void deleteLocalExtMessage(final String json) {
        post(new Runnable() {
            @Override
            public void run() {
                // The JSON must be a single MessageType value, which is handed to the store as the
                // type to delete.
                store.deleteMessages(owner(), JSON.parseObject(json, Messages.MessageType.class));
            }
        });
    }

    /**
     * Stores the message as waiting, uploads its picture or audio file first when it has one,
     * then sends it.
     */
    public void sendMessage(final String json) {
        post(new Runnable() {
            @Override
            public void run() {
                final MessageData data = JSON.parseObject(json, MessageData.class);
                // The sender id, status and read flag are set here whatever the JSON said. The
                // message is saved as PRE_SEND before anything is sent, so it stays in the store
                // even if the send never completes.
                data.setFromUserId(userId);
                data.setSendStatus(AbstractMessageData.Status.PRE_SEND);
                data.setRead(true);
                store.saveMessage(owner(), data);
                Messages.RecentContactType type = Messages.RecentContactType.forNumber((int) data.getContactType());
                ConversationData conversation = store.conversation(owner(), type, data.getContactId());
                boolean created = conversation == null;
                if (created) {
                    conversation = newConversation(type, data.getContactId(), displayName(data.getContactId(), data.getContactId()));
                }
                // Order matters: lastMessage saves the conversation before onLocalConversation, so
                // the announced conversation already holds the message.
                lastMessage(conversation, data);
                if (created) {
                    // a chat begun by this user joins the conversation list
                    callback.onLocalConversation(conversation);
                }

                // Only the first attachment that still needs an upload is uploaded before sending;
                // see pendingUpload.
                final MessageMeta.MultiMediaDescriptor media = pendingUpload(data);
                if (media == null) {
                    send(data);
                    return;
                }
                // The task id is bound to the local message before the upload starts, so progress
                // and end callbacks can be matched to the message.
                final long taskId = IDGenerator.getTaskId();
                callback.notify("onMessageBindingUploadTask", data.getLocalMessageId(), taskId);
                List<KeyValue> form = new ArrayList<KeyValue>();
                form.add(new KeyValue("userId", userId));
                form.add(new KeyValue("token", token));
                form.add(new KeyValue("type", String.valueOf(media.getType())));
                try {
                    // The upload runs outside the core thread. onSuccessful posts back, so the
                    // file id, the save and the send happen on the core thread, while onProcess
                    // notifies from whatever thread the task reports on.
                    TaskUtil.execute(new RangeUploadTask(taskId, settings.uploadUrl(), media.getFile(), "file", form, new TaskCallback() {
                        @Override
                        public void onSuccessful(long id, final String fileId) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    // The last range's plain body is the new file id. It is
                                    // written into the media before the save, so the stored
                                    // message and the copy that send makes both carry it.
                                    media.setFileId(fileId);
                                    store.saveMessage(owner(), data);
                                    callback.notify("onTaskComplete", taskId);
                                    send(data);
                                }
                            });
                        }

                        @Override
                        public void onFailure(long id, Throwable cause) {
                            // Failure and cancellation end the same way: a task failure notice,
                            // then the message marked as failed.
                            uploadEnded(data, taskId);
                        }

                        @Override
                        public void onProcess(long id, long complete, long total) {
                            callback.notify("onTaskProcessing", taskId, total, complete);
                        }

                        @Override
                        public void onCanceled(long id) {
                            uploadEnded(data, taskId);
                        }
                    }));
                } catch (IOException e) {
                    // A task that cannot even be set up fails the message the same way.
                    // uploadEnded posts, so the failure is reported after this task returns.
                    logger.warn("message {} can not upload {}", data.getLocalMessageId(), media.getFile(), e);
                    uploadEnded(data, taskId);
                }
            }
        });
    }

    /** The attachment still to upload: a local file without a file id. */
    private static MessageMeta.MultiMediaDescriptor pendingUpload(MessageData data) {
        // Null when there is no meta, no custom meta or no media list. Otherwise it is the first
        // media with a local file and no file id, so media that already have an id are skipped.
        MessageMeta meta = data.getMsgMeta();
        if (meta == null || meta.getCustomMeta() == null || meta.getCustomMeta().getMultiMedias() == null) {
            return null;
        }
        for (MessageMeta.MultiMediaDescriptor media : meta.getCustomMeta().getMultiMedias()) {
            if (media.getFile() != null && media.getFileId() == null) {
                return media;
            }
        }
        return null;
    }

    private void uploadEnded(final MessageData data, final long taskId) {
        // Posted because the upload callbacks may arrive outside the core thread; sendFailed
        // writes to the store and reports onMessageSendFail.
        post(new Runnable() {
            @Override
            public void run() {
                callback.notify("onTaskFailure", taskId);
                sendFailed(data);
            }
        });
    }

    private void send(final MessageData data) {
        // the receivers get the file ids, never this device's paths
        String meta = "";
        if (data.getMsgMeta() != null) {
            // A deep copy made by a JSON round trip, so clearing file paths leaves data's own
            // meta, and the stored message, holding the paths.
            MessageMeta copy = JSON.parseObject(JSON.toJSONString(data.getMsgMeta()), MessageMeta.class);
            if (copy.getCustomMeta() != null && copy.getCustomMeta().getMultiMedias() != null) {
                for (MessageMeta.MultiMediaDescriptor media : copy.getCustomMeta().getMultiMedias()) {
                    media.setFile(null);
                }
            }
            meta = JSON.toJSONString(copy);
        }
        // The sender name prefers the message's own, then the pool's user name for this user, then
        // empty.
        UserBase me = users.get(userId);
        Messages.ChatMessage.Builder message = Messages.ChatMessage.newBuilder()
                .setLocalMessageId(data.getLocalMessageId())
                .setFromUserId(userId)
                .setFromUserName(data.getFromUserName() != null ? data.getFromUserName() : me != null ? nullToEmpty(me.getUserName()) : "")
                .setContactTypeValue((int) data.getContactType())
                .setContactId(data.getContactId())
                .setMsgType(data.getMsgType())
                .setMsg(nullToEmpty(data.getMsg()))
                .setMeta(meta)
                .setTimestamp(data.getTimestamp())
                .setFromEquipment(Messages.Equipment.MOBILE_ANDROID);
        // Success stores the server id and SEND_SUCCESSFUL. Any failure, a timeout or a dropped
        // link included, marks SEND_FAIL, and no retry follows.
        request(Messages.Packet.newBuilder().setChatMessage(message), new Answer() {
            @Override
            public void onAnswer(TMMessage answer) {
                Messages.SendMessageResponse r = answer.getPacket().getSendMessageResponse();
                data.setSvrMsgId(r.getSvrMsgId());
                data.setSendStatus(AbstractMessageData.Status.SEND_SUCCESSFUL);
                store.saveMessage(owner(), data);
                callback.notify("onMessageSendSuccessful", data.getContactId(), (int) data.getContactType(), data.getLocalMessageId());
            }

            @Override
            public void onFailed(int code) {
                sendFailed(data);
            }
        });
    }

    private void sendFailed(MessageData data) {
        // Saved before notifying, so an app that reads the store after onMessageSendFail sees
        // SEND_FAIL.
        data.setSendStatus(AbstractMessageData.Status.SEND_FAIL);
        store.saveMessage(owner(), data);
        callback.notify("onMessageSendFail", data.getContactId(), (int) data.getContactType(), data.getLocalMessageId());
    }

    // ================================================================== users and friends

    /** Users not asked for yet (one request per user and session). */
    public void getUserInfo(final String json) {
        post(new Runnable() {
            @Override
            public void run() {
                // Ignored without a session: before login, after logout, after a kickout, and
                // after a refused auto-login.
                if (session == null) {
                    return;
                }
                Messages.UserInfoRequest.Builder request = Messages.UserInfoRequest.newBuilder();
                for (String id : JSON.parseArray(json, String.class)) {
                    // add returns false for ids already asked, so ["u1","u2","u1"] with u2 asked
                    // before sends only u1. Null and empty ids are skipped.
                    if (id != null && id.length() > 0 && userInfoRequested.add(id)) {
                        request.addUserIds(id);
                    }
                }
                if (request.getUserIdsCount() == 0) {
                    return;
                }
                // Copied so that a failure can release exactly these ids for a later retry.
                final List<String> asked = new ArrayList<String>(request.getUserIdsList());
                request(Messages.Packet.newBuilder().setUserInfoRequest(request), new Answer() {
                    @Override
                    public void onAnswer(TMMessage answer) {
                        for (Messages.UserInfo info : answer.getPacket().getUserInfoResponse().getUsersList()) {
                            UserBase user = toUserBase(info);
                            // Each returned user replaces its pool entry and is reported on its
                            // own; ids the server did not return stay marked as asked.
                            users.put(user.getUserId(), user);
                            callback.onFriendUserInfoChanged(user);
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        logger.warn("user info request failed with code {}", code);
                        userInfoRequested.removeAll(asked);
                    }
                });
            }
        });
    }

    public void addFriend(final String json) {
        post(new Runnable() {
            @Override
            public void run() {
                final AddFriendAction action = JSON.parseObject(json, AddFriendAction.class);
                request(Messages.Packet.newBuilder().setAddFriendRequest(Messages.AddFriendRequest.newBuilder()
                        .setTargetFriendUserId(nullToEmpty(action.getTargetFriendUserId()))
                        .setSrcFriendGroupId(nullToEmpty(action.getSrcFriendGroupId()))
                        .setExt(verification(action.getExt()))), new Answer() {
                    @Override
                    public void onAnswer(TMMessage answer) {
                    }

                    @Override
                    public void onFailed(int code) {
                        // Any failure, a timeout included, is reported as an unknown target.
                        // Success sends nothing here, since the outcome arrives as pushes.
                        callback.notify("onAddFriendFailUnknownNotify", action.getTargetFriendUserId());
                    }
                });
            }
        });
    }

    /**
     * The ext of a friend request as the receiving app reads it (AddFriendProvingMessageAdapter,
     * VerificationMessageActivity): a JSON object whose "message" is the verification text.
     */
    private static String verification(String text) {
        // A null text gives an empty message: null becomes {"message":""} and "hi" becomes
        // {"message":"hi"}.
        JSONObject ext = new JSONObject();
        ext.put("message", nullToEmpty(text));
        return ext.toJSONString();
    }

    public void addFriendAnswer(final String json) {
        post(new Runnable() {
            @Override
            public void run() {
                AddFriendAnswer answer = JSON.parseObject(json, AddFriendAnswer.class);
                // The ack is only logged; the result reaches both users as add_friend_result and
                // friend_groups_push pushes.
                requestLogged("add friend answer", Messages.Packet.newBuilder().setAddFriendAnswer(Messages.AddFriendAnswerRequest.newBuilder()
                        .setSvrMsgId(nullToEmpty(answer.getSvrMsgId()))
                        .setSrcFriendUserId(nullToEmpty(answer.getSrcFriendUserId()))
                        .setSrcFriendGroupId(nullToEmpty(answer.getSrcFriendGroupId()))
                        .setSelfFriendGroupId(nullToEmpty(answer.getSelfFriendGroupId()))
                        .setAnswer(answer.getAnswer())
                        .setExt(nullToEmpty(answer.getExt()))));
            }
        });
    }

    public void getFriendRule(final String targetUserId) {
        post(new Runnable() {
            @Override
            public void run() {
                // targetUserId goes to the builder unchecked, so a null id throws
                // NullPointerException in the task, and post logs it.
                request(Messages.Packet.newBuilder().setFriendRuleRequest(
                        Messages.FriendRuleRequest.newBuilder().setUserId(targetUserId)), new Answer() {
                    @Override
                    public void onAnswer(TMMessage answer) {
                        Messages.FriendRuleResponse r = answer.getPacket().getFriendRuleResponse();
                        callback.notify("onFriendRuleNotify", r.getUserId(), r.getRule());
                    }

                    @Override
                    public void onFailed(int code) {
                        logger.warn("friend rule of {} failed with code {}", targetUserId, code);
                    }
                });
            }
        });
    }

    public void updateFriendNoDisturb(final String friendUserId, final String enable) {
        post(new Runnable() {
            @Override
            public void run() {
                // enable must name an Enable constant, or valueOf throws before any request. The
                // app is told only after the server's ack, and no local friend data changes here.
                final Messages.Enable value = Messages.Enable.valueOf(enable);
                request(Messages.Packet.newBuilder().setFriendNoDisturbRequest(Messages.FriendNoDisturbRequest.newBuilder()
                        .setFriendUserId(friendUserId).setEnable(value)), new Answer() {
                    @Override
                    public void onAnswer(TMMessage answer) {
                        callback.notify("onUpdateFriendNoDisturbChanged", friendUserId, value);
                    }

                    @Override
                    public void onFailed(int code) {
                        logger.warn("no-disturb of {} failed with code {}", friendUserId, code);
                    }
                });
            }
        });
    }

    public void updateLocalUserExt(final String json) {
        post(new Runnable() {
            @Override
            public void run() {
                // Only the userId key is required. The whole JSON is stored as that user's extra
                // data for the current owner and is never sent to the server.
                String extUserId = JSONObject.parseObject(json).getString("userId");
                if (extUserId == null) {
                    logger.warn("local user ext without userId: {}", json);
                    return;
                }
                store.saveUserExt(owner(), extUserId, json);
            }
        });
    }

    // ================================================================== my account and settings

    public void updateUserSetting(final String json) {
        post(new Runnable() {
            @Override
            public void run() {
                final UserSettingData setting = JSON.parseObject(json, UserSettingData.class);
                Messages.UserSetting.Builder request = Messages.UserSetting.newBuilder();
                // Unset rules are left out of the request rather than sent as defaults.
                if (setting.getFriendRule() != null) {
                    request.setFriendRule(setting.getFriendRule());
                }
                if (setting.getGroupRule() != null) {
                    request.setGroupRule(setting.getGroupRule());
                }
                request(Messages.Packet.newBuilder().setUserSettingRequest(request), new Answer() {
                    @Override
                    public void onAnswer(TMMessage answer) {
                        // Reports the setting as requested, null rules included, rather than a
                        // merged view.
                        callback.notify("onSettingChanged", setting);
                    }

                    @Override
                    public void onFailed(int code) {
                        logger.warn("user setting failed with code {}", code);
                    }
                });
            }
        });
    }

    public void updateMySignature(final String signature) {
        post(new Runnable() {
            @Override
            public void run() {
                request(Messages.Packet.newBuilder().setSignatureRequest(
                        Messages.SignatureRequest.newBuilder().setSignature(nullToEmpty(signature))), new Answer() {
                    @Override
                    public void onAnswer(TMMessage answer) {
                        // The pool record is updated only after the ack, so a refused change
                        // leaves the cached user as it was.
                        UserBase me = users.get(userId);
                        if (me != null) {
                            me.setUserSignature(signature);
                        }
                        callback.notify("onMySignatureChanged", signature);
                    }

                    @Override
                    public void onFailed(int code) {
                        logger.warn("signature failed with code {}", code);
                    }
                });
            }
        });
    }

    public void updateAccount(final String json) {
        post(new Runnable() {
            @Override
            public void run() {
                final UserBase account = JSON.parseObject(json, UserBase.class);
                request(Messages.Packet.newBuilder().setUpdateAccountRequest(Messages.UpdateAccountRequest.newBuilder()
                        .setUserName(nullToEmpty(account.getUserName()))
                        .setUserNickName(nullToEmpty(account.getUserNickName()))), new Answer() {
                    @Override
                    public void onAnswer(TMMessage answer) {
                        // Copies the values as given, nulls included, into the user's own pool
                        // record; unlike the signature change, no callback tells the app.
                        UserBase me = users.get(userId);
                        if (me != null) {
                            me.setUserName(account.getUserName());
                            me.setUserNickName(account.getUserNickName());
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        logger.warn("account update failed with code {}", code);
                    }
                });
            }
        });
    }

    public void getSysNty() {
        post(new Runnable() {
            @Override
            public void run() {
                request(Messages.Packet.newBuilder().setSysNoticeRequest(Messages.SysNoticeRequest.getDefaultInstance()), new Answer() {
                    @Override
                    public void onAnswer(TMMessage answer) {
                        // Gives one onSystemNotify per notice, in the server's order; an empty
                        // list gives no callback.
                        for (String notice : answer.getPacket().getSysNoticeResponse().getNoticesList()) {
                            callback.notify("onSystemNotify", notice);
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        logger.warn("system notices failed with code {}", code);
                    }
                });
            }
        });
    }

    // ================================================================== file addresses

    public String headImageUrl(String headId) {
        // Runs on the caller's thread and needs start to have loaded the settings; for example,
        // headId h1 gives {base}/head/h1.
        return settings.headUrl(headId);
    }

    public String fileUrl(String fileId) {
        // Same precondition as headImageUrl; fileId f1 gives {base}/file/f1.
        return settings.fileUrl(fileId);
    }

    public String imagePlaceholder() {
        return AbstractMessageData.IMAGE_PLACEHOLDER;
    }
}
