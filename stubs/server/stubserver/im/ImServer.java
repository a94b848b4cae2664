/*
 * IM half of the backend stand-in: it stands for the IM server that the app's SDK core
 * (sdk/core/MTCore, in MTCoreService) logs in to, which is not part of this project. It listens
 * on the port that src/main/assets/mt-sdk-publish.conf names (mt.server.port; the core connects
 * to mt.server.host 127.0.0.1) with the project's own oneway Receiver, length-field frames and
 * TMMessageCodec, and answers every request of the protocol written at the top of MTCore (schema
 * src/main/proto/.../messages.proto) from real in-memory state: the teachers, passwords and
 * eduTokens of the shared Store (seed.json), friend groups, chat messages kept for their
 * receivers, friend requests, settings and the system notices the HTTP half sends.
 *
 * Login: account (userName or mobile) + password of a seed teacher; the answer carries the
 * user id, a token and platform_data {"eduToken", "eduRole"}, the token being the Store's
 * eduToken so the HTTP half accepts it (also for the chat file uploads). A wrong account or
 * password answers 10001; from the 5th wrong one in a row on an account, 10020 (identity code
 * needed). A login with an identity code (need_identify, or the code given) is checked against
 * the last code /im/identity drew for the account: 10021 wrong, 10022 none or older than five
 * minutes. A teacher marked "removed" in the seed answers 20005, one marked "overdue" 1001
 * unless the login says need_overdue. A second login of the same account from the same
 * equipment kicks the older link out (kickout, then the link is closed).
 * Test scope only: nothing here ships with the app.
 */
package stubserver.im;

import com.alibaba.fastjson.JSONObject;
import com.prirator.tm.components.oneway.Configuration;
import com.prirator.tm.components.oneway.Formatter;
import com.prirator.tm.components.oneway.HandlerAdapter;
import com.prirator.tm.components.oneway.Receiver;
import com.prirator.tm.open.sdk.messages.TMMessage;
import com.prirator.tm.open.sdk.messages.TMMessageCodec;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import io.netty.channel.Channel;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import stubserver.Store;

public class ImServer {

    public static final String HOST = "127.0.0.1";
    /** The sender of pushed system notices. */
    public static final String SYSTEM_USER_ID = "system";

    /** Failure codes (SDKCallback.onLoginFailed reads the login ones). */
    public static final int CODE_WRONG_ACCOUNT = 10001;
    public static final int CODE_NEED_IDENTIFY = 10020;
    public static final int CODE_OVERDUE = 1001;
    public static final int CODE_REMOVED = 20005;
    public static final int CODE_NAME_TAKEN = 10010;
    public static final int CODE_NOT_LOGGED_IN = Store.CODE_TOKEN_INVALID;
    public static final int CODE_UNKNOWN_USER = 30001;
    public static final int CODE_NOT_FRIEND = 30002;
    public static final int CODE_NO_SUCH_REQUEST = 30003;
    public static final int CODE_UNKNOWN_CONTACT = 30004;
    public static final int CODE_BAD_REQUEST = 40000;

    /** Wrong passwords in a row on one account before the login wants an identity code. */
    static final int FAILURES_BEFORE_IDENTIFY = 5;
    /** eduRole in platform_data: a teacher (the app parses it and keeps nothing). */
    static final int EDU_ROLE_TEACHER = 1;
    private static final int FETCH_LIMIT = 20;

    static final Logger LOG = Logger.getLogger("stubserver.im");

    private static ImServer running;

    /** One logged-in link. */
    private static final class Session {
        final String userId;
        final Messages.Equipment equipment;

        Session(String userId, Messages.Equipment equipment) {
            this.userId = userId;
            this.equipment = equipment;
        }
    }

    private final Store store;
    private final int port;
    private final ImData data;
    private final Captchas captchas = new Captchas();
    private final Receiver receiver;
    private final EventLoopGroup bossGroup = new NioEventLoopGroup(1);
    private final EventLoopGroup workGroup = new NioEventLoopGroup(2);
    /** every open link, logged in or not (under the store's lock) */
    private final Map<Channel, Session> links = new LinkedHashMap<>();
    /** wrong passwords in a row, per account (lower case) */
    private final Map<String, Integer> failures = new HashMap<>();

    private ImServer(Store store, int port) {
        this.store = store;
        this.port = port;
        this.data = new ImData(store);
        Configuration configuration = new Configuration();
        configuration.setFormatter(Formatter.LENGTH_FIELD_BASED);
        configuration.setCustomCodec(new TMMessageCodec());
        configuration.setMessageHandler(new Link());
        configuration.setUseCustomReactor(true);
        configuration.setMainGroup(bossGroup);
        configuration.setWorkGroup(workGroup);
        receiver = new Receiver(port, configuration);
        receiver.start();
        synchronized (store) {
            for (Store.SystemNotice n : store.sentSystemNotices()) {
                data.addNotice(n.userId, n.type, n.meta);
            }
            store.setSystemNoticeSink(n -> pushSystemNotice(n.userId, n.type, n.meta));
        }
        LOG.info("stand-in IM server on " + HOST + ":" + port);
    }

    /** Starts the IM half on the shared store, or returns the one already running. */
    public static synchronized ImServer start(Store store) {
        if (running == null) {
            running = new ImServer(store, Integer.parseInt(sdkSetting("mt.server.port").trim()));
        }
        return running;
    }

    /** The running IM half, or null. */
    public static synchronized ImServer current() {
        return running;
    }

    /** Stops the running IM half, if any. */
    public static synchronized void stopRunning() {
        if (running != null) {
            running.stop();
        }
    }

    public void stop() {
        store.setSystemNoticeSink(null);
        receiver.stop();
        bossGroup.terminationFuture().syncUninterruptibly();
        workGroup.terminationFuture().syncUninterruptibly();
        synchronized (ImServer.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    public int port() {
        return port;
    }

    /** A key of src/main/assets/mt-sdk-publish.conf, the settings the SDK core reads. */
    static String sdkSetting(String key) {
        String[] places = {System.getProperty("stubserver.sdkconf", ""), "src/main/assets/mt-sdk-publish.conf"};
        for (String place : places) {
            File f = new File(place);
            if (!place.isEmpty() && f.isFile()) {
                Properties p = new Properties();
                try (InputStream in = new FileInputStream(f)) {
                    p.load(in);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                String v = p.getProperty(key);
                if (v == null) {
                    throw new IllegalStateException("no key " + key + " in " + f);
                }
                return v;
            }
        }
        throw new IllegalStateException("mt-sdk-publish.conf not found (set -Dstubserver.sdkconf)");
    }

    // ------------------------------------------------------------------ the link

    /** The oneway message handler of every accepted link. */
    private final class Link extends HandlerAdapter<TMMessage> {
        @Override
        public void messageReceived(Channel channel, TMMessage message) {
            // Receiver binds every interface; only this machine's links are served
            SocketAddress remote = channel.remoteAddress();
            if (!(remote instanceof InetSocketAddress) || !((InetSocketAddress) remote).getAddress().isLoopbackAddress()) {
                channel.close();
                return;
            }
            synchronized (store) {
                if (!links.containsKey(channel)) {
                    links.put(channel, null);
                }
                try {
                    handle(channel, message);
                } catch (RuntimeException e) {
                    LOG.log(Level.WARNING, "IM request " + message + " failed", e);
                    if (message.getSeq() != 0) {
                        fail(channel, message, CODE_BAD_REQUEST, e.toString());
                    }
                }
            }
        }

        @Override
        public void onChannelClosed(Channel channel) {
            synchronized (store) {
                links.remove(channel);
            }
        }

        @Override
        public void onException(Channel channel, Throwable cause) {
            LOG.fine("IM link " + channel + ": " + cause);
            channel.close();
        }
    }

    private void handle(Channel ch, TMMessage m) {
        Messages.Packet p = m.getPacket();
        switch (p.getBodyCase()) {
            case LOGIN_REQUEST:
                login(ch, m);
                return;
            case TIME_REQUEST:
                answer(ch, m, Messages.Packet.newBuilder().setTimeResponse(
                        Messages.TimeResponse.newBuilder().setServerTime(System.currentTimeMillis())));
                return;
            default:
                break;
        }
        Session s = links.get(ch);
        if (s == null) {
            fail(ch, m, CODE_NOT_LOGGED_IN, "not logged in");
            return;
        }
        String me = s.userId;
        switch (p.getBodyCase()) {
            case LOGOUT_REQUEST:
                links.put(ch, null);
                ack(ch, m);
                break;
            case SYNC_REQUEST:
                sync(ch, m, me, p.getSyncRequest().getSince());
                break;
            case USER_INFO_REQUEST:
                Messages.UserInfoResponse.Builder infos = Messages.UserInfoResponse.newBuilder();
                for (String id : p.getUserInfoRequest().getUserIdsList()) {
                    JSONObject t = store.teacher(id);
                    if (t != null) {
                        infos.addUsers(data.userInfo(t, isOnline(id)));
                    }
                }
                answer(ch, m, Messages.Packet.newBuilder().setUserInfoResponse(infos));
                break;
            case CHAT_MESSAGE:
                chat(ch, m, me, p.getChatMessage());
                break;
            case FETCH_REQUEST:
                fetch(ch, m, me, p.getFetchRequest());
                break;
            case ADD_FRIEND_REQUEST:
                addFriend(ch, m, me, p.getAddFriendRequest());
                break;
            case ADD_FRIEND_ANSWER:
                addFriendAnswer(ch, m, me, p.getAddFriendAnswer());
                break;
            case FRIEND_RULE_REQUEST:
                String whose = p.getFriendRuleRequest().getUserId();
                if (store.teacher(whose) == null) {
                    fail(ch, m, CODE_UNKNOWN_USER, "no user " + whose);
                    break;
                }
                answer(ch, m, Messages.Packet.newBuilder().setFriendRuleResponse(Messages.FriendRuleResponse.newBuilder()
                        .setUserId(whose).setRule(data.setting(whose).getFriendRule())));
                break;
            case FRIEND_NO_DISTURB_REQUEST:
                Messages.FriendNoDisturbRequest nd = p.getFriendNoDisturbRequest();
                ImData.Friend friend = data.friend(me, nd.getFriendUserId());
                if (friend == null) {
                    fail(ch, m, CODE_NOT_FRIEND, nd.getFriendUserId() + " is no friend");
                    break;
                }
                // ENABLE: messages of this friend notify; DISABLE: no disturbing
                friend.noDisturb = nd.getEnable() == Messages.Enable.DISABLE;
                ack(ch, m);
                break;
            case USER_SETTING_REQUEST:
                data.setSetting(me, p.getUserSettingRequest());
                ack(ch, m);
                break;
            case SIGNATURE_REQUEST:
                store.teacher(me).put("signature", p.getSignatureRequest().getSignature());
                ack(ch, m);
                break;
            case UPDATE_ACCOUNT_REQUEST:
                updateAccount(ch, m, me, p.getUpdateAccountRequest());
                break;
            case SYS_NOTICE_REQUEST:
                Messages.SysNoticeResponse.Builder notices = Messages.SysNoticeResponse.newBuilder();
                for (ImData.Notice n : data.takeUndelivered(me)) {
                    notices.addNotices(n.text);
                }
                answer(ch, m, Messages.Packet.newBuilder().setSysNoticeResponse(notices));
                break;
            default:
                fail(ch, m, CODE_BAD_REQUEST, "unexpected " + p.getBodyCase());
                break;
        }
    }

    // ------------------------------------------------------------------ login

    private void login(Channel ch, TMMessage m) {
        Messages.LoginRequest r = m.getPacket().getLoginRequest();
        String account = r.getUserName().trim();
        String key = account.toLowerCase(Locale.ROOT);
        int failed = failures.getOrDefault(key, 0);
        if (r.getNeedIdentify() || !r.getIdentityCode().isEmpty()) {
            int checked = captchas.check(account, r.getIdentityCode());
            if (checked != Captchas.OK) {
                fail(ch, m, checked, checked == Captchas.WRONG ? "identity code wrong" : "identity code expired");
                return;
            }
        } else if (failed >= FAILURES_BEFORE_IDENTIFY) {
            fail(ch, m, CODE_NEED_IDENTIFY, "identity code needed");
            return;
        }
        JSONObject t = store.findTeacher(account, r.getPassword());
        if (t == null) {
            failed++;
            failures.put(key, failed);
            fail(ch, m, failed >= FAILURES_BEFORE_IDENTIFY ? CODE_NEED_IDENTIFY : CODE_WRONG_ACCOUNT,
                    "wrong account or password");
            return;
        }
        failures.remove(key);
        if (t.getBooleanValue("removed")) {
            fail(ch, m, CODE_REMOVED, "account removed");
            return;
        }
        if (t.getBooleanValue("overdue") && !r.getNeedOverdue()) {
            fail(ch, m, CODE_OVERDUE, "account overdue");
            return;
        }
        String userId = t.getString("userId");
        String token = store.issueEduToken(userId);
        JSONObject platform = new JSONObject(true);
        platform.put("eduToken", token);
        platform.put("eduRole", EDU_ROLE_TEACHER);
        links.put(ch, new Session(userId, r.getEquipment()));
        for (final Channel other : new ArrayList<>(links.keySet())) {
            Session s = links.get(other);
            if (other != ch && s != null && s.userId.equals(userId) && s.equipment == r.getEquipment()) {
                links.put(other, null);
                other.writeAndFlush(new TMMessage(Messages.Packet.newBuilder().setKickout(
                        Messages.Kickout.newBuilder().setUserId(userId).setEquipment(r.getEquipment())).build()));
                // time for the core to end its session before the link drops, so it does not reconnect
                other.eventLoop().schedule(() -> {
                    other.close();
                }, 1, TimeUnit.SECONDS);
            }
        }
        answer(ch, m, Messages.Packet.newBuilder().setLoginResponse(Messages.LoginResponse.newBuilder()
                .setUserId(userId).setToken(token).setPlatformData(platform.toJSONString())));
        LOG.info("IM login of " + userId + " (" + account + ", " + r.getEquipment() + ")");
        // the functions the school grants this teacher, after every login (FTPermissionProcessor)
        store.push(userId, "INITIALIZATION", permissions(t));
    }

    /**
     * The teacher's feature permissions as FTPermissionUtil reads them: a granted function is an
     * object whose key "true" names the data scope, a school switch is a boolean.
     */
    static JSONObject permissions(JSONObject t) {
        boolean headmaster = t.getBooleanValue("headmaster");
        JSONObject p = new JSONObject(true);
        p.put("postSendInform", scope(headmaster ? "OWNBYSCHOOL" : "OWNBYCLASS"));
        p.put("postSendHomeWork", scope("OWNBYCLASS"));
        p.put("getInsideLetter", scope("OWNBYPERSONAL"));
        p.put("putAttendance", scope("OWNBYPERSONAL"));
        p.put("getVisitingManagement", scope("OWNBYPERSONAL"));
        p.put("isHeadmaster", headmaster);
        p.put("isSecuritySchool", true);
        p.put("electronCenten", true);
        p.put("hasElectronMessage", true);
        p.put("expressApp", true);
        return p;
    }

    private static JSONObject scope(String authority) {
        JSONObject o = new JSONObject();
        o.put("true", authority);
        return o;
    }

    /** Everything the core keeps after a login: me, settings, friends, messages, friend requests. */
    private void sync(Channel ch, TMMessage m, String me, long since) {
        Messages.SyncResponse.Builder b = Messages.SyncResponse.newBuilder()
                .setMe(data.userInfo(store.teacher(me), true))
                .setSetting(data.setting(me))
                .addAllFriendGroups(data.friendGroupInfos(me));
        Set<String> named = new LinkedHashSet<>(data.friendIds(me));
        for (Messages.ChatMessage message : data.messagesOf(me, since)) {
            b.addMessages(message);
            named.add(message.getFromUserId());
            named.add(message.getContactId());
        }
        for (Messages.FriendRequestNotify request : data.unansweredRequestsTo(me)) {
            b.addFriendRequests(request);
            named.add(request.getSrcUserId());
        }
        named.remove(me);
        b.addAllUsers(userInfos(named));
        answer(ch, m, Messages.Packet.newBuilder().setSyncResponse(b));
    }

    private List<Messages.UserInfo> userInfos(Iterable<String> ids) {
        List<Messages.UserInfo> out = new ArrayList<>();
        for (String id : ids) {
            JSONObject t = store.teacher(id);
            if (t != null) {
                out.add(data.userInfo(t, isOnline(id)));
            }
        }
        return out;
    }

    private void updateAccount(Channel ch, TMMessage m, String me, Messages.UpdateAccountRequest r) {
        JSONObject t = store.teacher(me);
        String name = r.getUserName().trim();
        if (!name.isEmpty() && !name.equals(t.getString("userName"))) {
            for (JSONObject other : store.teachers()) {
                if (other != t && (name.equals(other.getString("userName")) || name.equals(other.getString("mobile")))) {
                    fail(ch, m, CODE_NAME_TAKEN, "account name taken");
                    return;
                }
            }
            t.put("userName", name);
            t.put("userNameChanged", true);
        }
        if (!r.getUserNickName().trim().isEmpty()) {
            t.put("userRealName", r.getUserNickName().trim());
        }
        ack(ch, m);
    }

    // ------------------------------------------------------------------ messages

    /** Stores a person message, hands it to the receiver's links and the sender's other links. */
    private void chat(Channel ch, TMMessage m, String me, Messages.ChatMessage in) {
        String to = in.getContactId();
        if (in.getContactType() != Messages.RecentContactType.PERSON || store.teacher(to) == null) {
            fail(ch, m, CODE_UNKNOWN_CONTACT, "no contact " + in.getContactType() + " " + to);
            return;
        }
        Messages.ChatMessage stored = data.sent(me, in.getLocalMessageId());
        if (stored == null) {
            String name = in.getFromUserName().isEmpty() ? store.teacher(me).getString("userRealName") : in.getFromUserName();
            stored = in.toBuilder()
                    .setSvrMsgId(data.newId("m"))
                    .setFromUserId(me)
                    .setFromUserName(ImData.nn(name))
                    .setTimestamp(data.timestamp())
                    .build();
            data.addMessage(stored);
            Messages.Packet.Builder push = Messages.Packet.newBuilder().setChatMessage(stored);
            push(to, push, ch);
            if (!to.equals(me)) {
                push(me, push, ch);
            }
        }
        answer(ch, m, Messages.Packet.newBuilder().setSendMessageResponse(Messages.SendMessageResponse.newBuilder()
                .setLocalMessageId(stored.getLocalMessageId())
                .setSvrMsgId(stored.getSvrMsgId())
                .setTimestamp(stored.getTimestamp())));
    }

    private void fetch(Channel ch, TMMessage m, String me, Messages.FetchRequest r) {
        Messages.FetchResponse.Builder b = Messages.FetchResponse.newBuilder()
                .setContactType(r.getContactType()).setContactId(r.getContactId());
        if (r.getContactType() == Messages.RecentContactType.PERSON) {
            b.addAllMessages(data.conversation(me, r.getContactId(), r.getBefore(), r.getLimit() > 0 ? r.getLimit() : FETCH_LIMIT));
        }
        answer(ch, m, Messages.Packet.newBuilder().setFetchResponse(b));
    }

    // ------------------------------------------------------------------ friends

    private void addFriend(Channel ch, TMMessage m, String me, Messages.AddFriendRequest r) {
        String target = r.getTargetFriendUserId();
        if (store.teacher(target) == null || target.equals(me)) {
            fail(ch, m, CODE_UNKNOWN_USER, "no user " + target);
            return;
        }
        ack(ch, m);
        if (data.areFriends(me, target)) {
            push(me, result(true, me, target, false), null);
            pushFriendGroups(me);
            return;
        }
        if (data.setting(target).getFriendRule() == Messages.ValidateRule.ALLOW_WITHOUT_VALIDATE) {
            data.addFriend(me, r.getSrcFriendGroupId(), target);
            data.addFriend(target, "", me);
            push(me, result(true, me, target, false), null);
            push(target, result(true, me, target, true), null);
            pushFriendGroups(me);
            pushFriendGroups(target);
            return;
        }
        ImData.FriendRequest request = data.pendingRequest(me, target);
        if (request == null) {
            request = new ImData.FriendRequest(Messages.FriendRequestNotify.newBuilder()
                    .setSvrMsgId(data.newId("f"))
                    .setSrcUserId(me)
                    .setSrcUserName(ImData.nn(store.teacher(me).getString("userRealName")))
                    .setSrcFriendGroupId(r.getSrcFriendGroupId())
                    .setExt(r.getExt())
                    .setTimestamp(data.timestamp())
                    .build(), target);
            data.addRequest(request);
        }
        push(target, Messages.Packet.newBuilder().setFriendRequestNotify(request.notify), null);
    }

    private void addFriendAnswer(Channel ch, TMMessage m, String me, Messages.AddFriendAnswerRequest a) {
        ImData.FriendRequest request = data.request(a.getSvrMsgId());
        if (request == null || request.answered || !request.targetUserId.equals(me)) {
            request = data.pendingRequest(a.getSrcFriendUserId(), me);
        }
        if (request == null) {
            fail(ch, m, CODE_NO_SUCH_REQUEST, "no friend request " + a.getSvrMsgId());
            return;
        }
        request.answered = true;
        ack(ch, m);
        String src = request.notify.getSrcUserId();
        if (a.getAnswer() == Messages.FriendAnswer.REFUSE) {
            push(src, result(false, src, me, false), null);
            return;
        }
        data.addFriend(src, a.getSrcFriendGroupId().isEmpty() ? request.notify.getSrcFriendGroupId() : a.getSrcFriendGroupId(), me);
        data.addFriend(me, a.getSelfFriendGroupId(), src);
        push(src, result(true, src, me, false), null);
        pushFriendGroups(src);
        pushFriendGroups(me);
    }

    private static Messages.Packet.Builder result(boolean succeeded, String src, String target, boolean toTarget) {
        return Messages.Packet.newBuilder().setAddFriendResult(Messages.AddFriendResult.newBuilder()
                .setSucceeded(succeeded).setSrcUserId(src).setTargetUserId(target).setToTarget(toTarget));
    }

    private void pushFriendGroups(String userId) {
        push(userId, Messages.Packet.newBuilder().setFriendGroupsPush(Messages.FriendGroupsPush.newBuilder()
                .addAllFriendGroups(data.friendGroupInfos(userId))
                .addAllUsers(userInfos(data.friendIds(userId)))), null);
    }

    // ------------------------------------------------------------------ system notices

    /**
     * A system notice for a teacher (the HTTP half sends them through Store.push): kept for the
     * user, pushed at once to the user's links as a chat_message of type NOTICE from "system"
     * (contact SYSTEM_NOTICE, contact id the notice type), else handed out by the next
     * sys_notice_request. The text is JSON {userId, type, meta, time}.
     */
    public void pushSystemNotice(String userId, String type, String meta) {
        synchronized (store) {
            if (store.teacher(userId) == null) {
                return;
            }
            ImData.Notice n = data.addNotice(userId, type, meta);
            if (!isOnline(userId)) {
                return;
            }
            n.delivered = true;
            push(userId, Messages.Packet.newBuilder().setChatMessage(Messages.ChatMessage.newBuilder()
                    .setSvrMsgId(n.svrMsgId)
                    .setLocalMessageId(n.svrMsgId)
                    .setFromUserId(SYSTEM_USER_ID)
                    .setFromUserName("系统消息")
                    .setContactType(Messages.RecentContactType.SYSTEM_NOTICE)
                    .setContactId(type)
                    .setMsgType(Messages.MessageType.NOTICE)
                    .setMsg(n.text)
                    .setTimestamp(n.time)), null);
        }
    }

    /** The server asks the user's app for its log (pull_log); the upload names the log id. */
    public void pullLog(String userId, String logId) {
        synchronized (store) {
            push(userId, Messages.Packet.newBuilder().setPullLog(Messages.PullLog.newBuilder().setLogId(logId)), null);
        }
    }

    /** The user's head picture changed (an avatar upload on the HTTP half): the user and the friends learn it. */
    public void headChanged(String userId) {
        synchronized (store) {
            Messages.UserInfo info = data.userInfo(store.teacher(userId), false);
            Messages.Packet.Builder changed = Messages.Packet.newBuilder().setHeadChanged(Messages.HeadChanged.newBuilder()
                    .setUserId(userId).setHeadType(info.getUserHeadType()).setHeadId(info.getUserHeadId()));
            push(userId, changed, null);
            for (String friend : data.friendIds(userId)) {
                push(friend, changed, null);
            }
        }
    }

    // ------------------------------------------------------------------ files and identity codes

    /** {code: 0, imageData: base64 PNG} with a new identity code for the account (/im/identity). */
    public JSONObject identity(String userName) {
        JSONObject o = new JSONObject(true);
        o.put("code", 0);
        o.put("imageData", captchas.issue(userName));
        return o;
    }

    /** The identity code last drawn for the account, or null (tests cannot read the picture). */
    public String identityCode(String userName) {
        return captchas.codeOf(userName);
    }

    /** The head picture of a head id that names no uploaded file (a SYSTEM head). */
    public static byte[] defaultHead(String headId) {
        return Captchas.head(headId);
    }

    // ------------------------------------------------------------------ for tests

    public boolean isOnline(String userId) {
        synchronized (store) {
            for (Session s : links.values()) {
                if (s != null && s.userId.equals(userId)) {
                    return true;
                }
            }
            return false;
        }
    }

    public boolean areFriends(String a, String b) {
        synchronized (store) {
            return data.areFriends(a, b);
        }
    }

    /** The person chat of a and b kept on the server, oldest first. */
    public List<Messages.ChatMessage> messagesBetween(String a, String b) {
        synchronized (store) {
            return data.conversation(a, b, 0, Integer.MAX_VALUE);
        }
    }

    // ------------------------------------------------------------------ writing

    /** A push (seq 0) to every logged-in link of the user but one. */
    private void push(String userId, Messages.Packet.Builder body, Channel except) {
        TMMessage message = new TMMessage(body.setSeq(0).setCode(0).build());
        for (Map.Entry<Channel, Session> e : links.entrySet()) {
            if (e.getKey() != except && e.getValue() != null && e.getValue().userId.equals(userId)) {
                e.getKey().writeAndFlush(message);
            }
        }
    }

    private static void answer(Channel ch, TMMessage request, Messages.Packet.Builder body) {
        ch.writeAndFlush(TMMessage.answer(request, 0, body));
    }

    private static void ack(Channel ch, TMMessage request) {
        answer(ch, request, Messages.Packet.newBuilder().setAck(Messages.Ack.getDefaultInstance()));
    }

    private static void fail(Channel ch, TMMessage request, int code, String error) {
        ch.writeAndFlush(TMMessage.answer(request, code, Messages.Packet.newBuilder().setError(error)));
    }
}
