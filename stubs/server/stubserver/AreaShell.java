/*
 * Stand-in area: the workbench modules of the school with their unread counts, and
 * the teachers' dynamics feed.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import stubserver.StandInServer.Reply;
import stubserver.StandInServer.Req;

class AreaShell extends AreaBase {

    AreaShell(Store store) {
        super(store);
    }

    @Override
    public Reply handle(Req r) throws Exception {
        if (r.is("GET", "/services/workbench")) {
            return ok(workbench(need(r)));
        }
        if (r.is("GET", "/services/workbench/unread")) {
            JSONArray out = new JSONArray();
            for (Object o : workbench(need(r))) {
                JSONObject w = (JSONObject) o;
                out.add(obj("typeId", w.getString("typeId"), "noticeType", w.getString("noticeType"),
                        "unreadNum", w.getIntValue("unreadNum"), "showType", w.getIntValue("showType")));
            }
            return ok(out);
        }
        if (r.is("GET", "/services/dynamic/teacher/list")) {
            need(r);
            List<JSONObject> feed = newestFirst(all(store.coll("dynamics")), "publishTime");
            long from = r.getLong("fromTime", 0), to = r.getLong("toTime", 0);
            // the app sends no page size and takes a page of fewer than 15 as the last one
            List<JSONObject> page = to > 0 ? pageByTime(feed, "publishTime", to, false, 15)
                    : pageByTime(feed, "publishTime", from, true, 15);
            boolean more = to > 0 ? countOlder(feed, page) > 0 : from <= 0 ? feed.size() > page.size()
                    : pageByTime(feed, "publishTime", from, true, Integer.MAX_VALUE).size() > page.size();
            JSONArray lists = new JSONArray();
            for (JSONObject d : page) {
                lists.add(copy(d));
            }
            return ok(obj("existMore", more, "lists", lists));
        }
        if (r.is("GET", "/services/dynamic/countunread")) {
            need(r);
            long newTime = r.getLong("newTime", 0);
            int n = 0;
            for (JSONObject d : all(store.coll("dynamics"))) {
                if (d.getLongValue("publishTime") > newTime) {
                    n++;
                }
            }
            return ok(n);
        }
        return null;
    }

    private static int countOlder(List<JSONObject> feed, List<JSONObject> page) {
        if (page.isEmpty()) {
            return 0;
        }
        long last = page.get(page.size() - 1).getLongValue("publishTime");
        int n = 0;
        for (JSONObject d : feed) {
            if (d.getLongValue("publishTime") < last) {
                n++;
            }
        }
        return n;
    }

    /**
     * The school's workbench modules (db.gen.Workbench fields): typeId is the module's
     * WorkbenchModule name, noticeType its numeric type (several modules share type 0, the name
     * tells them apart), groupName the section, unreadNum what is waiting for this teacher.
     */
    JSONArray workbench(JSONObject teacher) {
        JSONArray out = new JSONArray();
        for (Object o : store.coll("workbench")) {
            JSONObject w = copy((JSONObject) o);
            w.put("unreadNum", unread(teacher, w.getString("typeId")));
            out.add(w);
        }
        return out;
    }

    /** What waits for the teacher in one module. */
    int unread(JSONObject t, String module) {
        String uid = t.getString("userId");
        int n = 0;
        if ("NOTICE".equals(module)) {
            n = AreaAnnouncements.unreadCount(store, uid);
        } else if ("INTERNAL".equals(module)) {
            for (JSONObject m : store.filter("internalMessages", "toUserId", uid)) {
                n += m.getBooleanValue("read") ? 0 : 1;
            }
        } else if ("EXPRESS".equals(module)) {
            for (JSONObject p : store.filter("parcels", "toUserId", uid)) {
                n += p.getIntValue("status") == 0 ? 1 : 0;
            }
        } else if ("MEETINGCOMFIRM".equals(module)) {
            for (JSONObject m : store.filter("meetings", "userId", uid)) {
                n += m.getIntValue("status") == AreaOffice.WAITING && !m.getBooleanValue("deleted") ? 1 : 0;
            }
        } else if ("LEAVE_TEACHER".equals(module)) {
            n = AreaStaffLeave.pendingFor(store, uid);
        } else if ("LEAVE".equals(module) || "INVITED".equals(module) || "ELECTRONMESSAGE".equals(module)) {
            String coll = "LEAVE".equals(module) ? "studentLeaves" : "INVITED".equals(module) ? "visitors" : "electronMessages";
            for (JSONObject x : all(store.coll(coll))) {
                if (AreaForms.visibleTo(store, x, uid) && !AreaForms.readBy(x, uid)) {
                    n++;
                }
            }
        } else if ("ATTENDANCEERROR".equals(module)) {
            for (JSONObject a : store.filter("attendance", "userId", uid)) {
                n += a.getBooleanValue("abnormal") && !a.getBooleanValue("read") ? 1 : 0;
            }
        }
        return n;
    }
}
