/*
 * Stand-in area: the teacher's attendance clock-ins, internal messages, parcels at
 * the school gate (signing moves one to the signed list) and meeting confirmations.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.StandInServer.Reply;
import stubserver.StandInServer.Req;

class AreaOffice extends AreaBase {

    static final int CODE_NOT_FOUND = 10004;
    static final int CODE_ALREADY_SIGNED = 99999;
    /** Meeting codes MeetingInfoAdapter handles. */
    static final int MEETING_DELETED = 40040, MEETING_CONFIRMED = 40045, MEETING_CANCELLED_BY_SYSTEM = 40047,
            MEETING_DECLINED = 40050;
    /** Meeting states MeetingInfoAdapter shows: 3 waiting, 2 confirmed, 1 declined, 4 cancelled by the school. */
    static final int WAITING = 3, CONFIRMED = 2, DECLINED = 1, SYSTEM_CANCELLED = 4;

    AreaOffice(Store store) {
        super(store);
    }

    @Override
    public Reply handle(Req r) throws Exception {
        if (r.is("GET", path("app.url.teacher-attendance"))) {
            return ok(attendance(need(r), r));
        }
        if (r.is("GET", path("app.url.internal.message"))) {
            return ok(internal(need(r), r));
        }
        if (r.is("GET", "/services/express/app/list")) {
            return ok(parcels(need(r), r));
        }
        if (r.is("POST", "/services/express/sign")) {
            JSONObject t = need(r);
            JSONObject p = store.find("parcels", "expressId", r.get("expressId"));
            if (p == null || !t.getString("userId").equals(p.getString("toUserId"))) {
                return code(CODE_NOT_FOUND, "no such parcel");
            }
            if (p.getIntValue("status") == 1) {
                return code(CODE_ALREADY_SIGNED, "already signed");
            }
            p.put("status", 1);
            p.put("signedUserId", t.getString("userId"));
            p.put("signedUserName", t.getString("userRealName"));
            p.put("signedTime", store.now());
            p.put("changeFlag", 1);
            return ok(JSON.toJSONString(p.getString("expressId")));
        }
        if (r.is("GET", path("app.url.teacher.meeting.comfirm"))) {
            return ok(meetings(need(r), r));
        }
        if (r.is("PUT", path("app.url.teacher.meeting.comfirm.comfirm"))) {
            return meetingAnswer(need(r), r.get("meetingComfirmId"), CONFIRMED);
        }
        if (r.is("DELETE", path("app.url.teacher.meeting.comfirm.cancel"))) {
            return meetingAnswer(need(r), r.get("meetingComfirmId"), DECLINED);
        }
        return null;
    }

    /**
     * Clock-in days of the teacher (model.AttendanceMsgBean: uploadTime of the day, list of
     * actions), newest first: latest 1 gives the days after the day of fromTime, 0 the days before
     * it, containsToday 1 that day too (a day chosen in the calendar is sent as its midnight), no
     * fromTime the latest days. Reading the list marks the abnormal days seen.
     */
    private JSONObject attendance(JSONObject t, Req r) {
        List<JSONObject> days = newestFirst(store.filter("attendance", "userId", t.getString("userId")), "uploadTime");
        long from = r.getLong("fromTime", 0);
        boolean latest = r.getInt("latest", 1) == 1;
        boolean withDay = r.getInt("containsToday", 1) == 1;
        java.time.ZoneId zone = java.time.ZoneId.systemDefault();
        java.time.LocalDate fromDay = java.time.Instant.ofEpochMilli(from).atZone(zone).toLocalDate();
        JSONArray out = new JSONArray();
        for (JSONObject d : days) {
            long time = d.getLongValue("uploadTime");
            int c = java.time.Instant.ofEpochMilli(time).atZone(zone).toLocalDate().compareTo(fromDay);
            if (from > 0 && (latest ? c < 0 || (c == 0 && !withDay) : c > 0 || (c == 0 && !withDay))) {
                continue;
            }
            d.put("read", true);
            out.add(obj("uploadTime", time, "list", d.getJSONArray("list")));
            if (out.size() >= 31) {
                break;
            }
        }
        return obj("messages", out);
    }

    /** Internal messages (model.SubMsg): latest 1 newer than fromId, else older than it (first page without). */
    private JSONObject internal(JSONObject t, Req r) {
        List<JSONObject> msgs = newestFirst(store.filter("internalMessages", "toUserId", t.getString("userId")), "publishTime");
        String fromId = r.get("fromId");
        boolean latest = r.getInt("latest", 0) == 1;
        List<JSONObject> page = latest ? pageById(msgs, "id", fromId, null, 20) : pageById(msgs, "id", null, fromId, 20);
        JSONArray out = new JSONArray();
        for (JSONObject m : page) {
            m.put("read", true);
            out.add(obj("id", m.getString("id"), "title", m.getString("title"), "content", m.getString("content"),
                    "publishTime", m.getLongValue("publishTime"), "senderName", m.getString("senderName")));
        }
        return obj("messages", out);
    }

    /** model.ExpressInfoValue: the unsigned (status 0) or signed (status 1) page and both counts. */
    private JSONObject parcels(JSONObject t, Req r) {
        List<JSONObject> mine = newestFirst(store.filter("parcels", "toUserId", t.getString("userId")), "receiveTime");
        List<JSONObject> signed = new ArrayList<>(), unsigned = new ArrayList<>();
        for (JSONObject p : mine) {
            (p.getIntValue("status") == 1 ? signed : unsigned).add(p);
        }
        int status = r.getInt("status", 0);
        List<JSONObject> page = pageById(status == 1 ? signed : unsigned, "expressId", r.get("fromId"), r.get("toId"), 20);
        JSONArray items = new JSONArray();
        for (JSONObject p : page) {
            items.add(obj("expressId", p.getString("expressId"), "changeFlag", p.getIntValue("changeFlag"),
                    "receiveTime", p.getLongValue("receiveTime"), "expressCompany", p.getString("expressCompany"),
                    "expressInfo", p.getString("expressInfo"), "expressAddress", p.getString("expressAddress"),
                    "doorName", p.getString("doorName"), "signedUserName", p.getString("signedUserName"),
                    "signedUserId", p.getString("signedUserId"), "expressType", p.getIntValue("expressType")));
        }
        return obj("signedLists", status == 1 ? items : new JSONArray(), "unsignedLists", status == 1 ? new JSONArray() : items,
                "signedNum", signed.size(), "unsignedNum", unsigned.size());
    }

    /** model.MeetingEntity: latest "0" the newest page (after fromId when given), "1" older than fromId. */
    private JSONObject meetings(JSONObject t, Req r) {
        List<JSONObject> mine = new ArrayList<>();
        int unread = 0;
        for (JSONObject m : newestFirst(store.filter("meetings", "userId", t.getString("userId")), "addTime")) {
            if (!m.getBooleanValue("deleted")) {
                mine.add(m);
                unread += m.getIntValue("status") == WAITING ? 1 : 0;
            }
        }
        String fromId = r.get("fromId");
        if ("0".equals(fromId)) {
            fromId = null;
        }
        int size = r.getInt("pageSize", 10);
        boolean older = "1".equals(r.get("latest"));
        List<JSONObject> page = older ? pageById(mine, "meetingComfirmId", null, fromId, size)
                : pageById(mine, "meetingComfirmId", fromId, null, size);
        boolean eof = page.isEmpty() || mine.indexOf(page.get(page.size() - 1)) == mine.size() - 1;
        JSONArray items = new JSONArray();
        for (JSONObject m : page) {
            items.add(obj("meetingComfirmId", m.getString("meetingComfirmId"), "theme", m.getString("theme"),
                    "meetingRoomName", m.getString("meetingRoomName"), "addTime", m.getLongValue("addTime"),
                    "startTime", m.getLongValue("startTime"), "endTime", m.getLongValue("endTime"),
                    "status", m.getIntValue("status")));
        }
        return obj("messages", items, "unreadCount", unread, "EOF", eof);
    }

    private Reply meetingAnswer(JSONObject t, String id, int to) {
        JSONObject m = store.find("meetings", "meetingComfirmId", id);
        if (m == null || m.getBooleanValue("deleted") || !t.getString("userId").equals(m.getString("userId"))) {
            return code(MEETING_DELETED, "meeting deleted");
        }
        switch (m.getIntValue("status")) {
            case CONFIRMED:
                return code(MEETING_CONFIRMED, "already confirmed");
            case DECLINED:
                return code(MEETING_DECLINED, "already declined");
            case SYSTEM_CANCELLED:
                return code(MEETING_CANCELLED_BY_SYSTEM, "meeting cancelled");
            default:
                m.put("status", to);
                return ok();
        }
    }
}
