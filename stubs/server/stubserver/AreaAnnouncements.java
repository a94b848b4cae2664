/*
 * Stand-in area: announcements a teacher received (from the school, or notices other
 * teachers sent to staff): the list with unread marks, the detail that marks a record read, the
 * questionnaire reply, and the offline state log of read / withdrawn / answered records.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.StandInServer.Reply;
import stubserver.StandInServer.Req;

class AreaAnnouncements extends AreaBase {

    static final int CODE_WITHDRAWN = 10004;
    static final int CODE_PAST_DEADLINE = 20012;

    private final AreaNotices notices;

    AreaAnnouncements(Store store) {
        super(store);
        notices = new AreaNotices(store);
    }

    /** The receiver records of a teacher over all notices, each with its notice under "notice". */
    static List<JSONObject[]> received(Store store, String uid) {
        List<JSONObject[]> out = new ArrayList<>();
        for (Object o : store.coll("notices")) {
            JSONObject n = (JSONObject) o;
            if (n.getBooleanValue("deleted") || uid.equals(n.getString("senderId"))) {
                continue;
            }
            for (JSONObject rec : AreaNotices.receivers(n)) {
                if (uid.equals(rec.getString("userId"))) {
                    out.add(new JSONObject[] {rec, n});
                }
            }
        }
        return out;
    }

    static int unreadCount(Store store, String uid) {
        int n = 0;
        for (JSONObject[] p : received(store, uid)) {
            n += !p[0].getBooleanValue("read") && !p[1].getBooleanValue("withdrawn") ? 1 : 0;
        }
        return n;
    }

    @Override
    public Reply handle(Req r) throws Exception {
        if (r.is("GET", "/services/focus-teach/announcement/receive/index")) {
            return list(need(r), r);
        }
        if (r.is("POST", "/services/focus-teach/announcement/schoolOrteacher/receive/reply")) {
            return reply(need(r), r.json("json"));
        }
        String recId = r.tail("/services/focus-teach/announcement/schoolOrteacher/receive");
        if (recId != null && r.method.equals("GET")) {
            JSONObject t = need(r);
            JSONObject[] p = record(t.getString("userId"), recId);
            if (p == null || p[1].getBooleanValue("withdrawn")) {
                return code(CODE_WITHDRAWN, "withdrawn");
            }
            if (!p[0].getBooleanValue("read")) {
                p[0].put("read", true);
                p[0].put("time", store.now());
                p[0].put("readTime", store.now());
            }
            return ok(notices.overview(p[1], t.getString("userId")));
        }
        if (r.is("GET", "/services/focus-teach/offline/list")) {
            return ok(offline(need(r), r));
        }
        return null;
    }

    JSONObject[] record(String uid, String recId) {
        for (JSONObject[] p : received(store, uid)) {
            if (recId.equals(p[0].getString("recId"))) {
                return p;
            }
        }
        return null;
    }

    private Reply list(JSONObject t, Req r) {
        String uid = t.getString("userId");
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject[] p : received(store, uid)) {
            items.add(announcement(p[0], p[1]));
        }
        items = newestFirst(items, "publishTime");
        List<JSONObject> page = pageById(items, "recId", r.get("fromId"), r.get("toId"), 15);
        boolean more = !page.isEmpty() && items.indexOf(page.get(page.size() - 1)) < items.size() - 1
                && (r.get("fromId") == null || r.get("fromId").isEmpty());
        return ok(obj("lists", arr(page), "existMore", more, "unreadCount", unreadCount(store, uid)));
    }

    /** db.gen.TeacherSchoolAnnouncement */
    JSONObject announcement(JSONObject rec, JSONObject n) {
        return obj("recId", rec.getString("recId"), "noticeId", n.getString("noticeId"),
                "publishTime", n.getLongValue("publishTime"), "noticeType", n.getIntValue("noticeType"),
                "title", n.getString("title"), "senderName", n.getString("senderName"),
                "senderTimeStr", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(n.getLongValue("publishTime"))),
                "noticeText", n.getString("noticeContent"), "descImg", AreaNotices.firstPic(n),
                "addUserId", n.getString("senderId"), "role", "school".equals(n.getString("senderId")) ? "SCHOOL" : "TEACHER",
                "hasAudio", n.getString("mediaFileId") != null, "join", rec.getBooleanValue("reply"),
                "overDue", notices.overDue(n), "read", rec.getBooleanValue("read"),
                "withdrawn", n.getBooleanValue("withdrawn"), "flag", 0);
    }

    /** A questionnaire answer (model.NoticeQuestionSubmit: recId, noticeQuestions[questionId, answers[optionId, answer]]). */
    private Reply reply(JSONObject t, JSONObject j) {
        String uid = t.getString("userId");
        JSONObject[] p = record(uid, j.getString("recId"));
        if (p == null || p[1].getBooleanValue("withdrawn")) {
            return code(CODE_WITHDRAWN, "withdrawn");
        }
        if (notices.overDue(p[1])) {
            return code(CODE_PAST_DEADLINE, "past the deadline");
        }
        JSONArray answers = p[1].getJSONArray("answers");
        if (answers == null) {
            answers = new JSONArray();
            p[1].put("answers", answers);
        }
        for (Object o : anyCaseArray(j, "noticeQuestions")) {
            JSONObject q = (JSONObject) o;
            for (Object ao : anyCaseArray(q, "answers")) {
                JSONObject a = (JSONObject) ao;
                answers.add(obj("userId", uid, "questionId", q.getString("questionId"), "optionId", a.getString("optionId"),
                        "answer", a.getString("answer")));
            }
        }
        p[0].put("reply", true);
        p[0].put("read", true);
        p[0].put("replyTime", store.now());
        return ok();
    }

    /** OfflineLogResp: the state changes since "time" of the records between fromId and toId. */
    private JSONObject offline(JSONObject t, Req r) {
        long since = r.getLong("time", 0);
        JSONArray log = new JSONArray();
        for (JSONObject[] p : received(store, t.getString("userId"))) {
            JSONObject rec = p[0];
            if (p[1].getBooleanValue("withdrawn") && p[1].getLongValue("withdrawnTime") >= since) {
                log.add(obj("b", rec.getString("recId"), "s", 2));
            } else if (rec.getBooleanValue("reply") && rec.getLongValue("replyTime") >= since) {
                log.add(obj("b", rec.getString("recId"), "s", 3));
            } else if (rec.getBooleanValue("read") && rec.getLongValue("readTime") >= since) {
                log.add(obj("b", rec.getString("recId"), "s", 1));
            }
        }
        return obj("log", log);
    }
}
