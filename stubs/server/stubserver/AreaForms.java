/*
 * Stand-in area: student leave requests, visitor invitations and class-brand
 * messages seen by a teacher, the receiver lists their H5 forms use, and the H5 detail pages
 * themselves (a placeholder page; opening one marks the item read for the token's teacher).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubserver.StandInServer.Reply;
import stubserver.StandInServer.Req;

class AreaForms extends AreaBase {

    AreaForms(Store store) {
        super(store);
    }

    /** Whether a leave, visit or brand message reaches the teacher (addressed to them, or to a class they teach). */
    static boolean visibleTo(Store store, JSONObject x, String uid) {
        if (x.getString("toUserId") != null) {
            return uid.equals(x.getString("toUserId"));
        }
        JSONObject t = store.teacher(uid);
        return t != null && x.getString("classId") != null && t.getJSONArray("classIds") != null
                && t.getJSONArray("classIds").contains(x.getString("classId"));
    }

    static boolean readBy(JSONObject x, String uid) {
        JSONArray r = x.getJSONArray("readBy");
        return r != null && r.contains(uid);
    }

    static void markRead(JSONObject x, String uid) {
        JSONArray r = x.getJSONArray("readBy");
        if (r == null) {
            r = new JSONArray();
            x.put("readBy", r);
        }
        if (!r.contains(uid)) {
            r.add(uid);
        }
    }

    @Override
    public Reply handle(Req r) throws Exception {
        if (r.is("GET", path("app.url.teacher-leave"))) {
            JSONObject t = need(r);
            return ok(byTime(t, "studentLeaves", r, "leaveId"));
        }
        if (r.is("GET", path("app.url.teacher-invited"))) {
            JSONObject t = need(r);
            return ok(byTime(t, "visitors", r, "accessId"));
        }
        if (r.is("GET", path("app.url.electron.message"))) {
            return ok(electron(need(r), r));
        }
        if (r.is("GET", "/services/focus-teach/home-work/class/students-leave")
                || r.is("GET", "/services/focus-teach/home-work/class/students-invited")
                || r.is("GET", "/services/focus-teach/electron/message/teacher/students")) {
            JSONArray out = new JSONArray();
            boolean brandOnly = r.path.contains("electron");
            for (JSONObject c : store.classesOf(need(r))) {
                if (!brandOnly || c.getBooleanValue("brand")) {
                    out.add(store.clazzBean(c, true));
                }
            }
            return ok(out);
        }
        return null;
    }

    /**
     * Leave requests (model.LeaveMsgBean) or visits (VisitMsgBean) of the teacher, newest first by
     * updateTime: latest 1 after fromTime, 0 before it, no fromTime the newest page.
     */
    private JSONObject byTime(JSONObject t, String coll, Req r, String idField) {
        String uid = t.getString("userId");
        List<JSONObject> mine = new ArrayList<>();
        int unread = 0;
        for (JSONObject x : all(store.coll(coll))) {
            if (visibleTo(store, x, uid)) {
                mine.add(x);
                unread += readBy(x, uid) ? 0 : 1;
            }
        }
        mine = newestFirst(mine, "updateTime");
        List<JSONObject> page = pageByTime(mine, "updateTime", r.getLong("fromTime", 0), r.getInt("latest", 1) == 1, 20);
        JSONArray out = new JSONArray();
        for (JSONObject x : page) {
            JSONObject o = obj(idField, x.getString(idField), "title", x.getString("title"), "summary", x.getString("summary"),
                    "status", x.getIntValue("status"), "isRead", readBy(x, uid) ? 1 : 0, "updateTime", x.getLongValue("updateTime"));
            if (x.containsKey("accessType")) {
                o.put("accessType", x.getIntValue("accessType"));
            }
            out.add(o);
        }
        return obj("messages", out, "unreadCount", unread);
    }

    /** model.electronmessage.ElectronMsgResp; fromId is the rownum of the last item (latest 0: older ones). */
    private JSONObject electron(JSONObject t, Req r) {
        String uid = t.getString("userId");
        List<JSONObject> mine = new ArrayList<>();
        int unread = 0;
        for (JSONObject x : all(store.coll("electronMessages"))) {
            if (visibleTo(store, x, uid)) {
                mine.add(x);
                unread += readBy(x, uid) ? 0 : 1;
            }
        }
        mine = newestFirst(mine, "changeTime");
        int start = 0;
        String from = r.get("fromId");
        if (r.getInt("latest", 1) == 0 && from != null && !from.isEmpty()) {
            try {
                start = Integer.parseInt(from);
            } catch (NumberFormatException e) {
                start = 0;
            }
        }
        JSONArray out = new JSONArray();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (int i = start; i < mine.size() && out.size() < 20; i++) {
            JSONObject x = mine.get(i);
            out.add(obj("id", x.getString("id"), "rownum", String.valueOf(i + 1), "msgTitle", x.getString("msgTitle"),
                    "msgContent", x.getString("msgContent"), "msgStatus", readBy(x, uid) ? 1 : 0,
                    "msgMarks", x.getIntValue("msgMarks"), "changeTime", f.format(new Date(x.getLongValue("changeTime")))));
        }
        boolean brand = false;
        for (JSONObject c : store.classesOf(t)) {
            brand |= c.getBooleanValue("brand");
        }
        return obj("messages", out, "unreadCount", unread, "EOF", start + out.size() >= mine.size(),
                "extendDto", obj("checkBrandClass", brand));
    }

    /**
     * The platform's H5 pages (leave and visit detail and forms, brand messages, dynamics, H5
     * apps) are not rebuilt: a placeholder page that names what it stands for. A detail page
     * marks its item read for the teacher of the token in its URL.
     */
    Reply page(Req r) {
        String uid = r.userId();
        String p = r.path;
        if (uid != null) {
            String[] parts = p.split("/");
            for (String part : parts) {
                for (String coll : new String[] {"studentLeaves", "visitors", "electronMessages"}) {
                    String idField = coll.equals("studentLeaves") ? "leaveId" : coll.equals("visitors") ? "accessId" : "id";
                    JSONObject x = store.find(coll, idField, part);
                    if (x != null && visibleTo(store, x, uid)) {
                        markRead(x, uid);
                    }
                }
            }
        }
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>stand-in</title></head>"
                + "<body><p>stand-in page for " + p.replace("<", "&lt;") + "</p></body></html>");
    }
}
