/*
 * Stand-in area: the staff leave workflow. An application reaches its approvers'
 * and CC's lists; agree, refuse, transfer, release and delete change it for everyone.
 * Leave status (Constants.TeacherLeaveStatus): 1 pending, 2 in approval, 3 agreed, 4 refused,
 * 5 released. Per user (LeaveSelectUserBean): type 1 approver, 2 CC, 3 an approver who transferred
 * (its transferUserId names the new approver, who is added as type 1: the detail screen lets only a
 * type 1 approver without transferUserId act); workflowUserStatus 1 pending, 2 agreed, 3 refused,
 * 4 transferred.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.StandInServer.Reply;
import stubserver.StandInServer.Req;

class AreaStaffLeave extends AreaBase {

    static final int PENDING = 1, IN_APPROVAL = 2, AGREED = 3, REFUSED = 4, RELEASED = 5;
    static final int ACT_AGREE = 2, ACT_REFUSE = 3, ACT_TRANSFER = 4, ACT_RELEASE = 5;
    static final int DELETED = 40200, APPROVERS_CHANGED = 40201, STATUS_CHANGED = 40202, IN_APPROVAL_NO_DELETE = 40203,
            IN_APPROVAL_NO_MODIFY = 40204, TIME_CONFLICT = 40205, TRANSFER_IS_APPROVER = 40208, ALREADY_DELETED = 40209;
    static final String PREFIX = "/services/wrokflow/leave/teacher/";

    AreaStaffLeave(Store store) {
        super(store);
    }

    /** How many applications wait for this approver. */
    static int pendingFor(Store store, String uid) {
        int n = 0;
        for (Object o : store.coll("staffLeaves")) {
            JSONObject l = (JSONObject) o;
            JSONObject u = userOf(l, uid, true);
            if (!l.getBooleanValue("deleted") && u != null && u.getIntValue("workflowUserStatus") == 1
                    && (l.getIntValue("status") == PENDING || l.getIntValue("status") == IN_APPROVAL)) {
                n++;
            }
        }
        return n;
    }

    /** The user's approver (or CC when approver is false) record of a leave, the live one. */
    static JSONObject userOf(JSONObject l, String uid, boolean approver) {
        for (Object o : l.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            boolean isApprover = u.getIntValue("type") == 1 || u.getIntValue("type") == 3;
            if (uid.equals(u.getString("userId")) && isApprover == approver
                    && (u.getString("transferUserId") == null || u.getString("transferUserId").isEmpty())) {
                return u;
            }
        }
        return null;
    }

    @Override
    public Reply handle(Req r) throws Exception {
        if (!r.path.startsWith(PREFIX)) {
            return null;
        }
        String rest = r.path.substring(PREFIX.length());
        JSONObject t = need(r);
        String uid = t.getString("userId");
        if (r.method.equals("GET") && rest.endsWith("/list")) {
            return ok(list(uid, rest.substring(0, rest.length() - 5), r));
        }
        if (r.method.equals("GET") && rest.endsWith("/edit")) {
            return detail(t, rest.substring(0, rest.length() - 5), r.get("id"), truthy(r.get("islook")));
        }
        if (r.method.equals("POST") && rest.equals("edit")) {
            return submit(t, r.json("json"));
        }
        if (r.method.equals("PUT") && rest.equals("change")) {
            return change(t, r.get("id"), r.getInt("status", 0), r.get("transferUserId"));
        }
        if (r.method.equals("DELETE") && rest.equals("delete")) {
            JSONObject l = store.find("staffLeaves", "id", r.get("id"));
            if (l == null || l.getBooleanValue("deleted")) {
                return code(ALREADY_DELETED, "deleted");
            }
            if (!uid.equals(l.getString("applyUserId")) || l.getIntValue("status") != PENDING) {
                return code(IN_APPROVAL_NO_DELETE, "in approval");
            }
            l.put("deleted", true);
            l.put("deleteFlag", 1);
            return ok();
        }
        return null;
    }

    private List<JSONObject> visible(String uid, String param) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : all(store.coll("staffLeaves"))) {
            if (l.getBooleanValue("deleted")) {
                continue;
            }
            boolean mine = uid.equals(l.getString("applyUserId"));
            if ("my".equals(param) ? mine : "approval".equals(param) ? approverEver(l, uid) : userOf(l, uid, false) != null) {
                out.add(l);
            }
        }
        return newestFirst(out, "addTime");
    }

    static boolean approverEver(JSONObject l, String uid) {
        for (Object o : l.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            if (uid.equals(u.getString("userId")) && (u.getIntValue("type") == 1 || u.getIntValue("type") == 3)) {
                return true;
            }
        }
        return false;
    }

    /** model.leave.LeaveInfoBean of the my / approval / cc list. */
    private JSONObject list(String uid, String param, Req r) {
        List<JSONObject> items = visible(uid, param);
        List<JSONObject> page = pageByTime(items, "addTime", r.getLong("fromTime", 0), r.getInt("latest", 1) == 1, 20);
        JSONArray out = new JSONArray();
        int unread = 0;
        for (JSONObject l : items) {
            if ("approval".equals(param)) {
                JSONObject u = userOf(l, uid, true);
                unread += u != null && u.getIntValue("workflowUserStatus") == 1
                        && (l.getIntValue("status") == PENDING || l.getIntValue("status") == IN_APPROVAL) ? 1 : 0;
            } else if ("cc".equals(param)) {
                unread += readBy(l, uid) ? 0 : 1;
            }
        }
        for (JSONObject l : page) {
            JSONObject me = "approval".equals(param) ? userOf(l, uid, true) : userOf(l, uid, false);
            out.add(obj("id", l.getString("id"), "addTime", l.getLongValue("addTime"), "fromDate", l.getLongValue("fromDate"),
                    "endDate", l.getLongValue("endDate"), "leaveTypeName", l.getString("leaveTypeName"),
                    "reason", l.getString("reason"), "status", l.getIntValue("status"), "leaveTime", l.getDoubleValue("leaveTime"),
                    "applyUserName", l.getString("applyUserName"), "isRead", "my".equals(param) || readBy(l, uid) ? 1 : 0,
                    "workflowUserStatus", me == null ? 0 : me.getIntValue("workflowUserStatus")));
        }
        boolean eof = page.isEmpty() || items.indexOf(page.get(page.size() - 1)) == items.size() - 1;
        return obj("messages", out, "unreadCount", unread, "EOF", eof);
    }

    static boolean readBy(JSONObject l, String uid) {
        JSONArray r = l.getJSONArray("readBy");
        return r != null && r.contains(uid);
    }

    private JSONArray leaveTypes() {
        JSONArray out = new JSONArray();
        for (Object o : store.coll("leaveTypes")) {
            out.add(AreaBase.copy((JSONObject) o));
        }
        return out;
    }

    /** model.leave.LeaveInfoDetailBean; without an id, the leave types and the last approvers for a new form. */
    private Reply detail(JSONObject t, String param, String id, boolean look) {
        String uid = t.getString("userId");
        if (id == null || id.isEmpty()) {
            JSONArray last = new JSONArray();
            for (JSONObject l : visible(uid, "my")) {
                for (Object o : l.getJSONArray("users")) {
                    JSONObject u = (JSONObject) o;
                    if (u.getIntValue("type") != 3) {
                        last.add(obj("userId", u.getString("userId"), "userName", u.getString("userName"),
                                "type", u.getIntValue("type"), "workflowUserStatus", 1));
                    }
                }
                break;
            }
            return ok(obj("leaveTypes", leaveTypes(), "selectUsers", last, "approvalUsers", new JSONArray(), "status", 0));
        }
        JSONObject l = store.find("staffLeaves", "id", id);
        if (l == null || l.getBooleanValue("deleted")) {
            return code(DELETED, "deleted");
        }
        if (look && !uid.equals(l.getString("applyUserId"))) {
            JSONArray rb = l.getJSONArray("readBy");
            if (!rb.contains(uid)) {
                rb.add(uid);
            }
        }
        JSONArray users = new JSONArray();
        for (Object o : l.getJSONArray("users")) {
            users.add(AreaBase.copy((JSONObject) o));
        }
        JSONArray select = new JSONArray();
        for (Object o : users) {
            if (((JSONObject) o).getIntValue("type") != 3) {
                select.add(o);
            }
        }
        return ok(obj("id", l.getString("id"), "applyUserName", l.getString("applyUserName"),
                "addTime", l.getLongValue("addTime"), "fromDate", l.getLongValue("fromDate"), "endDate", l.getLongValue("endDate"),
                "leaveTime", l.getDoubleValue("leaveTime"), "reason", l.getString("reason"), "ffsIds", l.getJSONArray("ffsIds"),
                "selectLeaveTypeId", l.getString("leaveTypeId"), "selectLeaveTypeName", l.getString("leaveTypeName"),
                "leaveTypes", leaveTypes(), "selectUsers", select, "approvalUsers", users,
                "status", l.getIntValue("status"), "deleteFlag", 0));
    }

    /** A new application, or a change of a pending one (model.leave.SubmitTeacherLeaveBean). */
    private Reply submit(JSONObject t, JSONObject j) {
        String uid = t.getString("userId");
        JSONObject l = null;
        if (j.getString("id") != null && !j.getString("id").isEmpty()) {
            l = store.find("staffLeaves", "id", j.getString("id"));
            if (l == null || l.getBooleanValue("deleted")) {
                return code(DELETED, "deleted");
            }
            if (l.getIntValue("status") != PENDING) {
                return code(IN_APPROVAL_NO_MODIFY, "in approval");
            }
        }
        long from = j.getLongValue("fromDate"), end = j.getLongValue("endDate");
        for (JSONObject other : visible(uid, "my")) {
            int s = other.getIntValue("status");
            if (other != l && s != REFUSED && s != RELEASED && from < other.getLongValue("endDate")
                    && end > other.getLongValue("fromDate")) {
                return code(TIME_CONFLICT, "time conflict");
            }
        }
        JSONObject type = store.find("leaveTypes", "id", j.getString("selectLeaveTypeId"));
        JSONArray users = new JSONArray();
        for (Object o : anyCaseArray(j, "selectUsers")) {
            JSONObject u = (JSONObject) o;
            JSONObject x = store.teacher(u.getString("userId"));
            if (x != null) {
                users.add(obj("userId", u.getString("userId"), "userName", x.getString("userRealName"),
                        "type", u.getIntValue("type") == 2 ? 2 : 1, "workflowUserStatus", 1, "transferUserId", null));
            }
        }
        boolean isNew = l == null;
        if (isNew) {
            l = obj("id", store.newId("tl"), "applyUserId", uid, "applyUserName", t.getString("userRealName"),
                    "addTime", store.now(), "status", PENDING, "readBy", new JSONArray());
            store.coll("staffLeaves").add(l);
        }
        l.put("leaveTypeId", j.getString("selectLeaveTypeId"));
        l.put("leaveTypeName", type == null ? "" : type.getString("name"));
        l.put("fromDate", from);
        l.put("endDate", end);
        l.put("leaveTime", j.getDoubleValue("leaveTime"));
        l.put("reason", j.getString("reason"));
        l.put("ffsIds", anyCaseArray(j, "ffsIds"));
        l.put("users", users);
        for (Object o : users) {
            JSONObject u = (JSONObject) o;
            notify(l, u.getString("userId"), u.getIntValue("type") == 2 ? "cc" : "approval");
        }
        return ok(JSON.toJSONString(l.getString("id")));
    }

    private void notify(JSONObject l, String to, String type) {
        store.push(to, "LEAVE_TEACHER", obj("leaveTeacherRecordId", l.getString("id"), "type", type,
                "content", l.getString("applyUserName") + "的" + l.getString("leaveTypeName") + "申请"));
    }

    /** Agree, refuse, transfer (by an approver whose turn it is) or release (by the applicant). */
    private Reply change(JSONObject t, String id, int action, String transferTo) {
        String uid = t.getString("userId");
        JSONObject l = store.find("staffLeaves", "id", id);
        if (l == null || l.getBooleanValue("deleted")) {
            return code(DELETED, "deleted");
        }
        int status = l.getIntValue("status");
        if (action == ACT_RELEASE) {
            if (!uid.equals(l.getString("applyUserId")) || status != AGREED) {
                return code(STATUS_CHANGED, "status changed");
            }
            l.put("status", RELEASED);
            return ok();
        }
        JSONObject me = userOf(l, uid, true);
        if (me == null) {
            return code(APPROVERS_CHANGED, "not an approver");
        }
        if ((status != PENDING && status != IN_APPROVAL) || me.getIntValue("workflowUserStatus") != 1) {
            return code(STATUS_CHANGED, "status changed");
        }
        if (action == ACT_AGREE) {
            me.put("workflowUserStatus", 2);
            boolean all = true;
            for (Object o : l.getJSONArray("users")) {
                JSONObject u = (JSONObject) o;
                if ((u.getIntValue("type") == 1 || u.getIntValue("type") == 3) && u.getIntValue("workflowUserStatus") == 1) {
                    all = false;
                }
            }
            l.put("status", all ? AGREED : IN_APPROVAL);
        } else if (action == ACT_REFUSE) {
            me.put("workflowUserStatus", 3);
            l.put("status", REFUSED);
        } else if (action == ACT_TRANSFER) {
            JSONObject to = store.teacher(transferTo);
            if (to == null || userOf(l, transferTo, true) != null || transferTo.equals(l.getString("applyUserId"))) {
                return code(TRANSFER_IS_APPROVER, "already an approver");
            }
            me.put("workflowUserStatus", 4);
            me.put("transferUserId", transferTo);
            me.put("type", 3);
            l.getJSONArray("users").add(obj("userId", transferTo, "userName", to.getString("userRealName"), "type", 1,
                    "workflowUserStatus", 1, "transferUserId", null));
            notify(l, transferTo, "approval");
        } else {
            return code(STATUS_CHANGED, "unknown action");
        }
        return ok();
    }
}
