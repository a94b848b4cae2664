/*
 * The in-memory state of the IM half of the stand-in (see ImServer): each teacher's friend
 * groups, friend rule and settings, every chat message, the friend requests and the system
 * notices waiting for their user. The teachers themselves (accounts, names, signature, head)
 * are the shared Store's. Every method runs under the Store's lock (ImServer takes it).
 * Test scope only.
 */
package stubserver.im;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Store;

final class ImData {

    /** One friend group of a user. */
    static final class Group {
        final String id;
        final String name;
        final int type;
        /** friend user id -> the friend entry */
        final Map<String, Friend> friends = new LinkedHashMap<>();

        Group(String id, String name, int type) {
            this.id = id;
            this.name = name;
            this.type = type;
        }
    }

    static final class Friend {
        final String userId;
        String remark = "";
        boolean noDisturb;

        Friend(String userId) {
            this.userId = userId;
        }
    }

    /** A friend request waiting for the target's answer (rule ALLOW_AFTER_VALIDATE). */
    static final class FriendRequest {
        final Messages.FriendRequestNotify notify;
        final String targetUserId;
        boolean answered;

        FriendRequest(Messages.FriendRequestNotify notify, String targetUserId) {
            this.notify = notify;
            this.targetUserId = targetUserId;
        }
    }

    /** A system notice for one user; delivered once pushed to a link or fetched. */
    static final class Notice {
        final String svrMsgId;
        final String type;
        final String text;
        final long time;
        boolean delivered;

        Notice(String svrMsgId, String type, String text, long time) {
            this.svrMsgId = svrMsgId;
            this.type = type;
            this.text = text;
            this.time = time;
        }
    }

    private final Store store;
    private final Map<String, Map<String, Group>> groups = new HashMap<>();
    private final Map<String, Messages.UserSetting> settings = new HashMap<>();
    private final List<Messages.ChatMessage> messages = new ArrayList<>();
    private final List<FriendRequest> requests = new ArrayList<>();
    private final Map<String, List<Notice>> notices = new HashMap<>();
    /** part of every id handed out, so ids of an earlier run of the stand-in are not met again */
    private final String run = Long.toString(System.currentTimeMillis(), 36);
    private long ids;
    private long lastTimestamp;

    ImData(Store store) {
        this.store = store;
    }

    String newId(String prefix) {
        return prefix + run + "-" + (++ids);
    }

    /** Server time, strictly rising, so the order of the messages is the order of their times. */
    long timestamp() {
        lastTimestamp = Math.max(System.currentTimeMillis(), lastTimestamp + 1);
        return lastTimestamp;
    }

    // ------------------------------------------------------------------ users

    Messages.UserInfo userInfo(JSONObject t, boolean online) {
        return Messages.UserInfo.newBuilder()
                .setUserId(t.getString("userId"))
                .setUserName(nn(t.getString("userName")))
                .setUserNickName(nn(t.getString("userRealName")))
                .setUserSignature(nn(t.getString("signature")))
                .setUserHeadId(nn(t.getString("headId")))
                .setUserHeadType("CUSTOM".equals(t.getString("headType")) ? Messages.HeadType.CUSTOM : Messages.HeadType.SYSTEM)
                .setTeacherType(Messages.TeacherType.COMMON)
                .setStatus(online ? Messages.Status.ONLINE : Messages.Status.OFFLINE)
                .build();
    }

    // ------------------------------------------------------------------ friends

    /**
     * The user's friend groups. The first time: one group "default" (the app shows it as "my
     * friends") holding the teachers who teach one of the user's classes, as the seed gives them.
     */
    Map<String, Group> groupsOf(String userId) {
        Map<String, Group> mine = groups.get(userId);
        if (mine == null) {
            mine = new LinkedHashMap<>();
            Group colleagues = new Group("default-" + userId, "default", 0);
            JSONObject me = store.teacher(userId);
            JSONArray myClasses = me == null ? null : me.getJSONArray("classIds");
            for (JSONObject t : store.teachers()) {
                String other = t.getString("userId");
                JSONArray classes = t.getJSONArray("classIds");
                if (!other.equals(userId) && myClasses != null && classes != null && shareOne(myClasses, classes)) {
                    colleagues.friends.put(other, new Friend(other));
                }
            }
            mine.put(colleagues.id, colleagues);
            groups.put(userId, mine);
        }
        return mine;
    }

    private static boolean shareOne(JSONArray a, JSONArray b) {
        for (Object x : a) {
            if (b.contains(x)) {
                return true;
            }
        }
        return false;
    }

    Friend friend(String userId, String friendUserId) {
        for (Group g : groupsOf(userId).values()) {
            Friend f = g.friends.get(friendUserId);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    boolean areFriends(String a, String b) {
        return friend(a, b) != null;
    }

    /** Puts friendUserId into the user's group groupId (the first group when the id is unknown). */
    void addFriend(String userId, String groupId, String friendUserId) {
        if (friend(userId, friendUserId) != null) {
            return;
        }
        Map<String, Group> mine = groupsOf(userId);
        Group g = mine.get(groupId);
        if (g == null) {
            g = mine.values().iterator().next();
        }
        g.friends.put(friendUserId, new Friend(friendUserId));
    }

    List<String> friendIds(String userId) {
        List<String> out = new ArrayList<>();
        for (Group g : groupsOf(userId).values()) {
            out.addAll(g.friends.keySet());
        }
        return out;
    }

    List<Messages.FriendGroupInfo> friendGroupInfos(String userId) {
        List<Messages.FriendGroupInfo> out = new ArrayList<>();
        for (Group g : groupsOf(userId).values()) {
            Messages.FriendGroupInfo.Builder b = Messages.FriendGroupInfo.newBuilder()
                    .setFriendGroupId(g.id).setFriendGroupName(g.name).setFriendGroupType(g.type);
            for (Friend f : g.friends.values()) {
                b.addFriends(Messages.FriendInfo.newBuilder().setFriendUserId(f.userId).setFriendGroupId(g.id)
                        .setRemark(f.remark).setNoDisturb(f.noDisturb));
            }
            out.add(b.build());
        }
        return out;
    }

    /** Friend rule ALLOW_AFTER_VALIDATE unless the user changed it. */
    Messages.UserSetting setting(String userId) {
        Messages.UserSetting s = settings.get(userId);
        return s != null ? s : Messages.UserSetting.newBuilder()
                .setFriendRule(Messages.ValidateRule.ALLOW_AFTER_VALIDATE)
                .setGroupRule(Messages.ValidateRule.ALLOW_AFTER_VALIDATE).build();
    }

    void setSetting(String userId, Messages.UserSetting setting) {
        settings.put(userId, setting);
    }

    // ------------------------------------------------------------------ friend requests

    /** The unanswered request from src to target, or null. */
    FriendRequest pendingRequest(String srcUserId, String targetUserId) {
        for (FriendRequest r : requests) {
            if (!r.answered && r.targetUserId.equals(targetUserId) && r.notify.getSrcUserId().equals(srcUserId)) {
                return r;
            }
        }
        return null;
    }

    FriendRequest request(String svrMsgId) {
        for (FriendRequest r : requests) {
            if (r.notify.getSvrMsgId().equals(svrMsgId)) {
                return r;
            }
        }
        return null;
    }

    void addRequest(FriendRequest r) {
        requests.add(r);
    }

    List<Messages.FriendRequestNotify> unansweredRequestsTo(String userId) {
        List<Messages.FriendRequestNotify> out = new ArrayList<>();
        for (FriendRequest r : requests) {
            if (!r.answered && r.targetUserId.equals(userId)) {
                out.add(r.notify);
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ chat messages

    /** The message a sender already sent under this local id (a resend), or null. */
    Messages.ChatMessage sent(String fromUserId, String localMessageId) {
        if (localMessageId.isEmpty()) {
            return null;
        }
        for (Messages.ChatMessage m : messages) {
            if (m.getFromUserId().equals(fromUserId) && m.getLocalMessageId().equals(localMessageId)) {
                return m;
            }
        }
        return null;
    }

    void addMessage(Messages.ChatMessage m) {
        messages.add(m);
    }

    /** Person messages to or from the user with a timestamp from since on. */
    List<Messages.ChatMessage> messagesOf(String userId, long since) {
        List<Messages.ChatMessage> out = new ArrayList<>();
        for (Messages.ChatMessage m : messages) {
            if (m.getTimestamp() >= since && (m.getFromUserId().equals(userId) || m.getContactId().equals(userId))) {
                out.add(m);
            }
        }
        return out;
    }

    /** The person chat of a and b: the newest limit messages older than before (0 = newest), oldest first. */
    List<Messages.ChatMessage> conversation(String a, String b, long before, int limit) {
        List<Messages.ChatMessage> all = new ArrayList<>();
        for (Messages.ChatMessage m : messages) {
            boolean between = (m.getFromUserId().equals(a) && m.getContactId().equals(b))
                    || (m.getFromUserId().equals(b) && m.getContactId().equals(a));
            if (between && (before <= 0 || m.getTimestamp() < before)) {
                all.add(m);
            }
        }
        return new ArrayList<>(all.subList(Math.max(0, all.size() - limit), all.size()));
    }

    // ------------------------------------------------------------------ system notices

    /** Keeps a notice for the user; its text is JSON {userId, type, meta, time}. */
    Notice addNotice(String userId, String type, String meta) {
        long time = timestamp();
        JSONObject text = new JSONObject(true);
        text.put("userId", userId);
        text.put("type", type);
        text.put("meta", meta);
        text.put("time", time);
        Notice n = new Notice(newId("sys"), type, text.toJSONString(), time);
        notices.computeIfAbsent(userId, k -> new ArrayList<>()).add(n);
        return n;
    }

    /** The notices not yet delivered to the user, now counted as delivered. */
    List<Notice> takeUndelivered(String userId) {
        List<Notice> out = new ArrayList<>();
        for (Notice n : notices.getOrDefault(userId, new ArrayList<Notice>())) {
            if (!n.delivered) {
                n.delivered = true;
                out.add(n);
            }
        }
        return out;
    }

    static String nn(String s) {
        return s == null ? "" : s;
    }
}
