/*
 * Stand-in area: moral evaluation of classes (grades, evaluation items, scores) and
 * what follows a decoded QR code: binding a class brand to the user, confirming a brand's QR
 * login, the brand's temporary password and signing in to a meeting room.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StandInServer.Reply;
import stubserver.StandInServer.Req;

class AreaMoralScan extends AreaBase {

    static final int CLASS_MISSING = 30004, ITEMS_CHANGED = 40030, PUBLISHED = 40031;
    static final int MEETING_CANCELLED = 40040, NOT_IN_MEETING = 2;

    AreaMoralScan(Store store) {
        super(store);
    }

    @Override
    public Reply handle(Req r) throws Exception {
        if (r.is("GET", "/services/morality/grades")) {
            return ok(grades(need(r)));
        }
        if (r.is("GET", "/services/moral/clazzitems")) {
            need(r);
            JSONArray out = new JSONArray();
            for (Object o : store.coll("moralSchemes")) {
                JSONObject s = copy((JSONObject) o);
                s.put("clazzScores", clazzScores(s.getJSONArray("clazzIds")));
                out.add(s);
            }
            return ok(out);
        }
        if (r.is("POST", "/services/moral/score")) {
            return score(need(r), r.get("clazzId"), r.json("json"));
        }
        if (r.is("GET", "/services/moral/status")) {
            need(r);
            return ok(obj("batchStatus", 1, "itemStatus", true, "moralityBatchId", store.school().getString("moralityBatchId")));
        }
        if (r.is("GET", "/pc/sc/userbindmac")) {
            String mac = r.get("macAddress");
            if (mac == null || mac.isEmpty() || store.teacher(r.get("userId")) == null) {
                return code(10004, "unknown brand or user");
            }
            JSONObject b = store.find("brandBindings", "macAddress", mac);
            if (b == null) {
                b = obj("macAddress", mac);
                store.coll("brandBindings").add(b);
            }
            b.put("userId", r.get("userId"));
            b.put("currentVersion", r.get("currentVersion"));
            b.put("fixVersion", r.get("fixVersion"));
            b.put("time", store.now());
            return ok(JSON.toJSONString(mac));
        }
        if (r.is("POST", "/services/focus-teach/electron-qr")) {
            JSONObject t = need(r);
            String key = r.get("qrKey");
            if (key == null || key.isEmpty()) {
                return code(MEETING_CANCELLED, "qr code expired");
            }
            store.coll("brandLogins").add(obj("qrKey", key, "userId", t.getString("userId"), "time", store.now()));
            return ok(true);
        }
        if (r.is("GET", "/services/focus-teach/electron-password")) {
            need(r);
            JSONObject school = store.school();
            String pwd = school.getString("brandPassword");
            if (pwd == null) {
                pwd = String.format("%06d", (int) (Math.random() * 1000000));
                school.put("brandPassword", pwd);
            }
            return ok(JSON.toJSONString(pwd));
        }
        if (r.is("POST", "/services/meetting-room/sign")) {
            JSONObject t = need(r);
            JSONObject m = store.find("roomMeetings", "meetingId", r.get("meetingId"));
            if (m == null || m.getBooleanValue("cancelled")
                    || !String.valueOf(r.get("meetingRoomId")).equals(m.getString("meetingRoomId"))) {
                return code(MEETING_CANCELLED, "meeting cancelled");
            }
            if (!m.getJSONArray("userIds").contains(t.getString("userId"))) {
                return code(NOT_IN_MEETING, "no permission");
            }
            JSONArray signed = m.getJSONArray("signed");
            if (signed == null) {
                signed = new JSONArray();
                m.put("signed", signed);
            }
            if (!signed.contains(t.getString("userId"))) {
                signed.add(t.getString("userId"));
            }
            return ok(store.now() > m.getLongValue("startTime") ? "true" : "false");
        }
        return null;
    }

    /** model.moralevaluation.EvaluationGrade list: the school's grades with their classes. */
    private JSONArray grades(JSONObject t) {
        Map<String, JSONObject> byGrade = new LinkedHashMap<>();
        for (Object o : store.coll("classes")) {
            JSONObject c = (JSONObject) o;
            JSONObject g = byGrade.get(c.getString("gradeId"));
            if (g == null) {
                JSONObject gs = store.grade(c.getString("gradeId"));
                g = obj("gradeId", gs.getString("gradeId"), "gradeName", gs.getString("gradeName"),
                        "eduLevelName", gs.getString("eduLevelName"), "clazzs", new JSONArray());
                byGrade.put(c.getString("gradeId"), g);
            }
            g.getJSONArray("clazzs").add(obj("classId", c.getString("classId"), "className", c.getString("className")));
        }
        return new JSONArray(new java.util.ArrayList<Object>(byGrade.values()));
    }

    /** Each class's total of the scores given so far. */
    private JSONObject clazzScores(JSONArray clazzIds) {
        JSONObject out = new JSONObject(true);
        if (clazzIds != null) {
            for (Object id : clazzIds) {
                out.put(id.toString(), total(id.toString()));
            }
        }
        return out;
    }

    private String total(String clazzId) {
        double sum = 0;
        for (JSONObject s : store.filter("moralScores", "clazzId", clazzId)) {
            try {
                sum += Double.parseDouble(s.getString("actionScore"));
            } catch (Exception e) {
                // a score that is not a number counts nothing
            }
        }
        return sum == Math.floor(sum) ? String.valueOf((long) sum) : String.valueOf(sum);
    }

    /**
     * One evaluation of a class (model.moralevaluation.SubmitEvaluationBean: actionScore, content,
     * files, items with sub items): stored, and answered with the class's new total
     * (ClazzEvaluateResultBean).
     */
    private Reply score(JSONObject t, String clazzId, JSONObject j) {
        if (store.clazz(clazzId) == null) {
            return code(CLASS_MISSING, "no such class");
        }
        for (Object io : anyCaseArray(j, "items")) {
            String eid = ((JSONObject) io).getString("evaluateId");
            boolean known = false;
            for (Object so : store.coll("moralSchemes")) {
                for (Object it : ((JSONObject) so).getJSONArray("items")) {
                    known |= ((JSONObject) it).getString("evaluateId").equals(eid);
                }
            }
            if (!known) {
                return code(ITEMS_CHANGED, "evaluation items changed");
            }
        }
        store.coll("moralScores").add(obj("id", store.newId("ms"), "clazzId", clazzId, "userId", t.getString("userId"),
                "actionScore", j.getString("actionScore"), "content", j.getString("content"),
                "files", anyCaseArray(j, "files"), "items", anyCaseArray(j, "items"), "time", store.now()));
        return ok(obj("clazzId", clazzId, "score", total(clazzId)));
    }
}
