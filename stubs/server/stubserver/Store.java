/*
 * The in-memory state of the stand-in school platform (see StandInServer): one school loaded from
 * seed.json, the files uploaded to it, the eduTokens it issued, and every item the app creates or
 * changes through its calls. Shared by the HTTP half and the IM half of the stand-in; every
 * method runs under the store's lock (callers synchronize on the store, or call the synchronized
 * methods below).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

public class Store {

    /** Code the app reads as "token unknown or kicked out" (OkHttpManager sends it back to login). */
    public static final int CODE_TOKEN_INVALID = 10005;

    /** A system notice for one user, as the SDK hands it to SystemNoticeType.parse(type).getProcessor(). */
    public static final class SystemNotice {
        /** The receiving user's id. */
        public final String userId;
        /** A SystemNoticeType name: NOTICE, LEAVE_TEACHER, EXPRESS, MEETINGCOMFIRM, INTERNAL, ... */
        public final String type;
        /** The meta JSON text the type's processor parses. */
        public final String meta;
        public final long time;

        SystemNotice(String userId, String type, String meta, long time) {
            this.userId = userId;
            this.type = type;
            this.meta = meta;
            this.time = time;
        }

        @Override
        public String toString() {
            return "SystemNotice{" + userId + ", " + type + ", " + meta + "}";
        }
    }

    /** One stored file: what an upload sent, served back byte for byte by the download paths. */
    public static final class StoredFile {
        public final String id;
        public final String name;
        public final String contentType;
        public final byte[] data;

        StoredFile(String id, String name, String contentType, byte[] data) {
            this.id = id;
            this.name = name;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private final JSONObject seed;
    private final Map<String, JSONArray> collections = new HashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> tokenOfUser = new HashMap<>();
    private final List<SystemNotice> sentNotices = new ArrayList<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private volatile Consumer<SystemNotice> systemNoticeSink;

    Store(JSONObject seed) {
        this.seed = seed;
        for (Map.Entry<String, Object> e : seed.entrySet()) {
            if (e.getValue() instanceof JSONArray) {
                collections.put(e.getKey(), (JSONArray) e.getValue());
            }
        }
        long now = now();
        // seeded times are given as minutes before now ("minutesAgo") so the lists look fresh
        for (JSONArray coll : collections.values()) {
            for (Object o : coll) {
                if (o instanceof JSONObject) {
                    ageTimes((JSONObject) o, now);
                }
            }
        }
        expandSeed();
        JSONArray seededFiles = seed.getJSONArray("files");
        if (seededFiles != null) {
            for (Object o : seededFiles) {
                JSONObject f = (JSONObject) o;
                byte[] data = f.containsKey("base64")
                        ? java.util.Base64.getDecoder().decode(f.getString("base64"))
                        : f.getString("text").getBytes(StandardCharsets.UTF_8);
                putFile(f.getString("id"), f.getString("name"), f.getString("contentType"), data);
            }
        }
    }

    /**
     * Turns the seed's short forms into the stored shapes: a notice's receiverIds / readBy /
     * answeredBy into receiver records, a homework's readIds into read times, a staff leave's
     * users into named workflow users.
     */
    private void expandSeed() {
        for (Object o : coll("notices")) {
            JSONObject n = (JSONObject) o;
            JSONArray ids = n.getJSONArray("receiverIds");
            if (ids == null) {
                continue;
            }
            JSONArray readBy = n.getJSONArray("readBy");
            JSONArray answered = n.getJSONArray("answeredBy");
            JSONArray recs = new JSONArray();
            for (Object id : ids) {
                JSONObject rec = receiver(id.toString());
                rec.put("recId", n.getString("noticeId") + "-" + id);
                boolean read = readBy != null && readBy.contains(id);
                rec.put("read", read);
                rec.put("time", read ? n.getLongValue("publishTime") + 60000L : 0L);
                rec.put("readTime", read ? n.getLongValue("publishTime") + 60000L : 0L);
                rec.put("reply", answered != null && answered.contains(id));
                recs.add(rec);
            }
            n.put("receivers", recs);
            n.remove("receiverIds");
            n.remove("readBy");
            n.remove("answeredBy");
            if (n.getJSONArray("fileIds") == null) {
                n.put("fileIds", new JSONArray());
            }
        }
        for (Object o : coll("homework")) {
            JSONObject h = (JSONObject) o;
            JSONObject reads = new JSONObject();
            JSONArray readIds = h.getJSONArray("readIds");
            if (readIds != null) {
                for (Object id : readIds) {
                    reads.put(id.toString(), h.getLongValue("publishTime") + 120000L);
                }
            }
            h.put("reads", reads);
            h.remove("readIds");
            if (h.getJSONArray("reminds") == null) {
                h.put("reminds", new JSONArray());
            }
            if (h.getJSONArray("files") == null) {
                h.put("files", new JSONArray());
            }
        }
        for (Object o : coll("staffLeaves")) {
            JSONObject l = (JSONObject) o;
            JSONObject applicant = teacher(l.getString("applyUserId"));
            l.put("applyUserName", applicant == null ? "" : applicant.getString("userRealName"));
            for (Object u : l.getJSONArray("users")) {
                JSONObject x = (JSONObject) u;
                JSONObject t = teacher(x.getString("userId"));
                x.put("userName", t == null ? "" : t.getString("userRealName"));
            }
            if (l.getJSONArray("readBy") == null) {
                l.put("readBy", new JSONArray());
            }
            JSONObject type = find("leaveTypes", "id", l.getString("leaveTypeId"));
            l.put("leaveTypeName", type == null ? "" : type.getString("name"));
        }
    }

    private static void ageTimes(JSONObject o, long now) {
        for (String k : new ArrayList<>(o.keySet())) {
            Object v = o.get(k);
            if (k.endsWith("MinutesAgo") && v instanceof Number) {
                String field = k.substring(0, k.length() - "MinutesAgo".length());
                o.put(field, now - ((Number) v).longValue() * 60000L);
                o.remove(k);
            } else if (k.endsWith("MinutesAhead") && v instanceof Number) {
                String field = k.substring(0, k.length() - "MinutesAhead".length());
                o.put(field, now + ((Number) v).longValue() * 60000L);
                o.remove(k);
            } else if (v instanceof JSONObject) {
                ageTimes((JSONObject) v, now);
            } else if (v instanceof JSONArray) {
                for (Object x : (JSONArray) v) {
                    if (x instanceof JSONObject) {
                        ageTimes((JSONObject) x, now);
                    }
                }
            }
        }
    }

    /** The seed school: classpath stubserver/seed.json, else the file under stubs/server. */
    public static Store fromSeed() {
        String path = System.getProperty("stubserver.seed");
        try {
            if (path != null) {
                return fromJson(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            }
            InputStream in = Store.class.getResourceAsStream("seed.json");
            if (in != null) {
                try {
                    return fromJson(new String(StandInServer.readAll(in), StandardCharsets.UTF_8));
                } finally {
                    in.close();
                }
            }
            for (String p : new String[] {"stubs/server/stubserver/seed.json"}) {
                File f = new File(p);
                if (f.isFile()) {
                    return fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the stand-in seed", e);
        }
        throw new IllegalStateException("stand-in seed.json not found (classpath stubserver/seed.json)");
    }

    public static Store fromJson(String json) {
        return new Store(JSON.parseObject(json, Feature.OrderedField));
    }

    // ------------------------------------------------------------------ basics

    public long now() {
        return System.currentTimeMillis();
    }

    public String newId(String prefix) {
        return prefix + ids.incrementAndGet();
    }

    /** A named list of the state (teachers, classes, notices, parcels, ...), created when absent. */
    public synchronized JSONArray coll(String name) {
        JSONArray a = collections.get(name);
        if (a == null) {
            a = new JSONArray();
            collections.put(name, a);
        }
        return a;
    }

    /** The first item of a list whose field equals value, or null. */
    public synchronized JSONObject find(String coll, String field, Object value) {
        if (value == null) {
            return null;
        }
        for (Object o : coll(coll)) {
            JSONObject j = (JSONObject) o;
            if (value.toString().equals(j.getString(field))) {
                return j;
            }
        }
        return null;
    }

    public synchronized List<JSONObject> filter(String coll, String field, Object value) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : coll(coll)) {
            JSONObject j = (JSONObject) o;
            if (value != null && value.toString().equals(j.getString(field))) {
                out.add(j);
            }
        }
        return out;
    }

    public JSONObject school() {
        return seed.getJSONObject("school");
    }

    /** A seed object that is not a list (school, appVersion, ...). */
    public JSONObject seedObject(String key) {
        JSONObject o = seed.getJSONObject(key);
        return o == null ? new JSONObject() : o;
    }

    // ------------------------------------------------------------------ accounts (IM half uses these)

    /** The teacher whose account name or mobile and password match, or null. */
    public synchronized JSONObject findTeacher(String account, String password) {
        if (account == null || password == null) {
            return null;
        }
        for (Object o : coll("teachers")) {
            JSONObject t = (JSONObject) o;
            if ((account.equals(t.getString("userName")) || account.equals(t.getString("mobile")))
                    && password.equals(t.getString("password"))) {
                return t;
            }
        }
        return null;
    }

    public synchronized JSONObject teacher(String userId) {
        return find("teachers", "userId", userId);
    }

    /** The eduToken of a teacher: the one issued before, or a new one. */
    public synchronized String issueEduToken(String userId) {
        String t = tokenOfUser.get(userId);
        if (t == null) {
            t = "edu-" + userId + "-" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            tokens.put(t, userId);
            tokenOfUser.put(userId, t);
        }
        return t;
    }

    /** The user id the token belongs to, or null for an unknown token. */
    public synchronized String userIdOfToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** Makes every token of the user unknown (as a kick-out would). */
    public synchronized void revokeEduToken(String userId) {
        String t = tokenOfUser.remove(userId);
        if (t != null) {
            tokens.remove(t);
        }
    }

    void resolveToken(StandInServer.Req req) {
        String uid = userIdOfToken(req.get("token"));
        req.user = uid == null ? null : teacher(uid);
    }

    // ------------------------------------------------------------------ system notices

    /** Where the IM half receives the system notices this store sends (null: only recorded). */
    public void setSystemNoticeSink(Consumer<SystemNotice> sink) {
        this.systemNoticeSink = sink;
    }

    /** Sends a system notice of the given SystemNoticeType name to a user. */
    public void push(String userId, String type, JSONObject meta) {
        if (userId == null || teacher(userId) == null) {
            return;
        }
        SystemNotice n = new SystemNotice(userId, type, meta.toJSONString(), now());
        synchronized (this) {
            sentNotices.add(n);
        }
        StandInServer.LOG.info("system notice " + n);
        Consumer<SystemNotice> sink = systemNoticeSink;
        if (sink != null) {
            sink.accept(n);
        }
    }

    /** The system notices sent so far (for tests and for an IM half that connects later). */
    public synchronized List<SystemNotice> sentSystemNotices() {
        return new ArrayList<>(sentNotices);
    }

    // ------------------------------------------------------------------ what the school side does

    private static JSONObject meta(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** Unread received announcements of a teacher (what NoticeMeta.count reports). */
    public synchronized int unreadAnnouncements(String userId) {
        return AreaAnnouncements.unreadCount(this, userId);
    }

    /** The school office sends an announcement to teachers; each gets a NOTICE (ADD) system notice. */
    public synchronized String announce(String title, String content, List<String> teacherIds) {
        String id = newId("sa");
        JSONArray recs = new JSONArray();
        JSONObject n = meta("noticeId", id, "senderId", "school", "senderName", "学校办公室", "title", title,
                "noticeContent", content, "noticeType", 1, "publishTime", now(), "endTime", 0L, "withdrawn", false,
                "fileIds", new JSONArray(), "receivers", recs);
        for (String uid : teacherIds) {
            JSONObject rec = receiver(uid);
            rec.put("recId", id + "-" + uid);
            recs.add(rec);
        }
        coll("notices").add(n);
        for (String uid : teacherIds) {
            push(uid, "NOTICE", meta("businessType", "ADD", "recId", id + "-" + uid, "noticeId", id, "content", title,
                    "time", n.getLongValue("publishTime"), "count", unreadAnnouncements(uid)));
        }
        return id;
    }

    /** The school withdraws an announcement; its receivers get a NOTICE (DELETE) system notice. */
    public synchronized void withdraw(String noticeId) {
        JSONObject n = find("notices", "noticeId", noticeId);
        if (n == null) {
            return;
        }
        n.put("withdrawn", true);
        n.put("withdrawnTime", now());
        for (Object o : n.getJSONArray("receivers")) {
            JSONObject rec = (JSONObject) o;
            push(rec.getString("userId"), "NOTICE", meta("businessType", "DELETE", "recId", rec.getString("recId"),
                    "content", n.getString("title"), "time", now(), "count", unreadAnnouncements(rec.getString("userId"))));
        }
    }

    /** A parcel arrives at the gate for a teacher (EXPRESS system notice). */
    public synchronized String deliverParcel(String toUserId, String company, String info) {
        String id = newId("e");
        coll("parcels").add(meta("expressId", id, "toUserId", toUserId, "expressCompany", company, "expressInfo", info,
                "expressAddress", "学校传达室", "doorName", "东门", "receiveTime", now(), "expressType", 1, "status", 0,
                "changeFlag", 0));
        int unsigned = 0;
        for (JSONObject p : filter("parcels", "toUserId", toUserId)) {
            unsigned += p.getIntValue("status") == 0 ? 1 : 0;
        }
        push(toUserId, "EXPRESS", meta("expressId", id, "status", 0, "content", company + "：" + info, "unReadItems", unsigned));
        return id;
    }

    /** A meeting asks a teacher to confirm (MEETINGCOMFIRM system notice). */
    public synchronized String callMeeting(String userId, String theme, String room, long start, long end) {
        String id = newId("m");
        coll("meetings").add(meta("meetingComfirmId", id, "userId", userId, "theme", theme, "meetingRoomName", room,
                "addTime", now(), "startTime", start, "endTime", end, "status", AreaOffice.WAITING, "deleted", false));
        push(userId, "MEETINGCOMFIRM", meta("businessType", "ADD", "content", theme));
        return id;
    }

    /** An internal message to a teacher (INTERNAL system notice). */
    public synchronized String sendInternalMessage(String toUserId, String title, String content) {
        String id = newId("im");
        coll("internalMessages").add(meta("id", id, "toUserId", toUserId, "senderName", "学校办公室", "title", title,
                "content", content, "publishTime", now(), "read", false));
        push(toUserId, "INTERNAL", meta("id", id, "msgContent", title));
        return id;
    }

    /** A parent asks leave for a student; the class's teachers get a LEAVE system notice. */
    public synchronized String addStudentLeave(String studentId, String summary) {
        JSONObject s = student(studentId);
        String id = newId("sl");
        coll("studentLeaves").add(meta("leaveId", id, "classId", s.getString("classId"), "studentId", studentId,
                "title", s.getString("userRealName") + "的请假申请", "summary", summary, "status", 1,
                "updateTime", now(), "readBy", new JSONArray()));
        for (JSONObject t : teachers()) {
            JSONArray ids = t.getJSONArray("classIds");
            if (ids != null && ids.contains(s.getString("classId"))) {
                push(t.getString("userId"), "LEAVE", meta("id", id, "content", summary, "time", now()));
            }
        }
        return id;
    }

    /** A visitor is announced to a teacher (INVITED system notice). */
    public synchronized String addVisitor(String toUserId, String title, String summary) {
        String id = newId("v");
        coll("visitors").add(meta("accessId", id, "toUserId", toUserId, "title", title, "summary", summary,
                "status", 1, "accessType", 1, "updateTime", now(), "readBy", new JSONArray()));
        push(toUserId, "INVITED", meta("id", id, "content", title, "time", now()));
        return id;
    }

    /** A message left at a class brand; the class's teachers get an ELECTRONMESSAGE system notice. */
    public synchronized String addBrandMessage(String classId, String title, String content) {
        String id = newId("em");
        coll("electronMessages").add(meta("id", id, "classId", classId, "msgTitle", title, "msgContent", content,
                "msgMarks", 0, "changeTime", now(), "readBy", new JSONArray()));
        for (JSONObject t : teachers()) {
            JSONArray ids = t.getJSONArray("classIds");
            if (ids != null && ids.contains(classId)) {
                push(t.getString("userId"), "ELECTRONMESSAGE", meta("id", id, "msgContent", content));
            }
        }
        return id;
    }

    /** A clock-in of a teacher; an abnormal one (late, early) sends an ATTENDANCEERROR system notice. */
    public synchronized void clockIn(String userId, int actionType, int status, boolean abnormal) {
        long t = now();
        JSONObject day = null;
        for (JSONObject d : filter("attendance", "userId", userId)) {
            if (d.getLongValue("uploadTime") / 86400000L == t / 86400000L) {
                day = d;
            }
        }
        if (day == null) {
            day = meta("userId", userId, "uploadTime", t, "abnormal", false, "list", new JSONArray());
            coll("attendance").add(day);
        }
        day.put("uploadTime", t);
        day.getJSONArray("list").add(meta("attendanceActionType", actionType, "status", status, "uploadTime", t));
        if (abnormal) {
            day.put("abnormal", true);
            day.put("read", false);
        }
        if (abnormal) {
            push(userId, "ATTENDANCEERROR", meta("id", newId("att"), "content", "考勤异常", "time", t));
        }
    }

    // ------------------------------------------------------------------ files

    public synchronized StoredFile putFile(String id, String name, String contentType, byte[] data) {
        if (id == null) {
            id = UUID.randomUUID().toString();
        }
        StoredFile f = new StoredFile(id, name, contentType == null ? "application/octet-stream" : contentType, data);
        files.put(id, f);
        return f;
    }

    public synchronized StoredFile file(String id) {
        return id == null ? null : files.get(id);
    }

    // ------------------------------------------------------------------ school structure

    public synchronized JSONObject clazz(String classId) {
        return find("classes", "classId", classId);
    }

    public synchronized JSONObject grade(String gradeId) {
        return find("grades", "gradeId", gradeId);
    }

    public synchronized JSONObject student(String userId) {
        return find("students", "userId", userId);
    }

    public synchronized List<JSONObject> studentsOf(String classId) {
        return filter("students", "classId", classId);
    }

    /** The classes a teacher teaches, in seed order. */
    public synchronized List<JSONObject> classesOf(JSONObject teacher) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray ids = teacher == null ? null : teacher.getJSONArray("classIds");
        for (Object o : coll("classes")) {
            JSONObject c = (JSONObject) o;
            if (ids != null && ids.contains(c.getString("classId"))) {
                out.add(c);
            }
        }
        return out;
    }

    public synchronized List<JSONObject> teachers() {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : coll("teachers")) {
            out.add((JSONObject) o);
        }
        return out;
    }

    public boolean hasParent(JSONObject student) {
        JSONArray p = student.getJSONArray("parents");
        return p != null && !p.isEmpty();
    }

    /** Class as the app's model.Clazz reads it, with or without its users. */
    public synchronized JSONObject clazzBean(JSONObject c, boolean withUsers) {
        JSONObject g = grade(c.getString("gradeId"));
        List<JSONObject> studs = studentsOf(c.getString("classId"));
        JSONObject o = new JSONObject(true);
        o.put("classId", c.getString("classId"));
        o.put("className", c.getString("className"));
        o.put("appClassName", c.getString("className"));
        o.put("gradeId", c.getString("gradeId"));
        o.put("gradeName", g == null ? "" : g.getString("gradeName"));
        o.put("gradeNo", g == null ? 0 : g.getIntValue("gradeNo"));
        o.put("eduLevelName", g == null ? "" : g.getString("eduLevelName"));
        o.put("fullName", (g == null ? "" : g.getString("gradeName")) + c.getString("className"));
        o.put("total", studs.size());
        o.put("groupNum", studs.size());
        o.put("checkbrand", c.getBooleanValue("brand"));
        o.put("clazzBusinessType", c.getIntValue("businessType"));
        if (withUsers) {
            JSONArray users = new JSONArray();
            for (JSONObject s : studs) {
                JSONObject u = new JSONObject(true);
                u.put("userId", s.getString("userId"));
                u.put("userRealName", s.getString("userRealName"));
                u.put("hasParent", hasParent(s) ? 1 : 0);
                u.put("display", hasParent(s) ? 1 : 0);
                u.put("join", 0);
                u.put("remind", 0);
                u.put("chooser", 0);
                users.add(u);
            }
            o.put("users", users);
        }
        return o;
    }

    public String realName(String userId) {
        JSONObject t = teacher(userId);
        if (t != null) {
            return t.getString("userRealName");
        }
        JSONObject s = student(userId);
        return s == null ? "" : s.getString("userRealName");
    }

    // ------------------------------------------------------------------ receiver picker groups

    public static final String TEACHER_ROOT = "TEACHER";
    public static final String ALL_TEACHERS = "T_ALL";

    /**
     * The receiver groups of the picker (/common/first): a TEACHER root with the staff group,
     * then a STUDENT root with the teacher's grades (_GRADE) and classes (_CLAZZ). Service type 6
     * (staff leave approvers) and 5's approver choice only need the teachers.
     */
    public synchronized JSONArray recGroups(JSONObject teacher, int serviceType) {
        JSONArray roots = new JSONArray();
        JSONObject troot = group(TEACHER_ROOT, "教职工", "TEACHER", null);
        JSONObject staff = group(ALL_TEACHERS, "全体教职工", "_DEPT", TEACHER_ROOT);
        staff.put("allUser", teachers().size());
        staff.put("checkbrand", true);
        staff.put("hasRecipients", true);
        troot.put("children", new JSONArray(list(staff)));
        if (serviceType != 3 && serviceType != 4 && serviceType != 5) {
            roots.add(troot);
        }
        if (serviceType == 6) {
            return roots;
        }
        JSONObject sroot = group("STUDENT", "学生", "STUDENT", null);
        JSONArray grades = new JSONArray();
        Map<String, JSONObject> byGrade = new LinkedHashMap<>();
        for (JSONObject c : classesOf(teacher)) {
            String gid = c.getString("gradeId");
            JSONObject g = byGrade.get(gid);
            if (g == null) {
                JSONObject gs = grade(gid);
                g = group("G_" + gid, gs.getString("gradeName"), "_GRADE", "STUDENT");
                g.put("children", new JSONArray());
                byGrade.put(gid, g);
                grades.add(g);
            }
            JSONObject cg = group("C_" + c.getString("classId"), c.getString("className"), "_CLAZZ", "G_" + gid);
            int all = 0, withParent = 0;
            for (JSONObject s : studentsOf(c.getString("classId"))) {
                all++;
                if (hasParent(s)) {
                    withParent++;
                }
            }
            cg.put("allUser", all);
            cg.put("hasParentStudent", withParent);
            cg.put("displayStudent", withParent);
            cg.put("checkbrand", c.getBooleanValue("brand"));
            cg.put("hasRecipients", all > 0);
            g.getJSONArray("children").add(cg);
        }
        sroot.put("children", grades);
        if (!grades.isEmpty()) {
            roots.add(sroot);
        }
        return roots;
    }

    private static List<Object> list(Object... xs) {
        List<Object> l = new ArrayList<>();
        for (Object x : xs) {
            l.add(x);
        }
        return l;
    }

    private JSONObject group(String id, String name, String type, String parent) {
        JSONObject g = new JSONObject(true);
        g.put("groupId", id);
        g.put("concatGroupId", id);
        g.put("groupName", name);
        g.put("showGroupName", name);
        g.put("groupType", type);
        g.put("parentGroupId", parent);
        g.put("concatParentGroupId", parent);
        g.put("hasRecipients", true);
        g.put("allUser", 0);
        g.put("hasParentStudent", 0);
        g.put("displayStudent", 0);
        g.put("checkbrand", false);
        return g;
    }

    /** The persons of one picker group (/common/second), as chooseRec.bean.RecPersonEntity reads them. */
    public synchronized JSONArray recPersons(String concatGroupId) {
        JSONArray out = new JSONArray();
        if (concatGroupId == null) {
            return out;
        }
        // no group: the staff leave approver picker (ChooseLeaveApprovalPersonBiz) asks for all staff
        if (concatGroupId.isEmpty() || concatGroupId.equals(ALL_TEACHERS) || concatGroupId.equals(TEACHER_ROOT)) {
            for (JSONObject t : teachers()) {
                out.add(person(t.getString("userId"), t.getString("userRealName"), t.getString("pinyin"), true, true,
                        concatGroupId));
            }
        } else if (concatGroupId.startsWith("C_")) {
            for (JSONObject s : studentsOf(concatGroupId.substring(2))) {
                out.add(person(s.getString("userId"), s.getString("userRealName"), s.getString("pinyin"), hasParent(s),
                        hasParent(s), concatGroupId));
            }
        } else if (concatGroupId.startsWith("G_")) {
            for (Object o : coll("classes")) {
                JSONObject c = (JSONObject) o;
                if (concatGroupId.equals("G_" + c.getString("gradeId"))) {
                    out.addAll(recPersons("C_" + c.getString("classId")));
                }
            }
        }
        return out;
    }

    private JSONObject person(String id, String name, String pinyin, boolean display, boolean hasParent, String group) {
        JSONObject p = new JSONObject(true);
        p.put("userId", id);
        p.put("userRealName", name);
        p.put("pinyin", pinyin == null ? "" : pinyin);
        p.put("py", pinyin == null ? "" : pinyin);
        p.put("type", 2);
        p.put("display", display);
        p.put("hasParent", hasParent);
        p.put("select", false);
        JSONArray g = new JSONArray();
        g.add(group);
        p.put("concatGroupIds", g);
        return p;
    }

    /**
     * The user ids a picker result (the groupDtos the app sends) stands for: a selected group
     * gives all its persons, otherwise its selected persons and its children count. Teachers and
     * students come back in that order, without repeats.
     */
    public synchronized Set<String> resolveGroups(JSONArray groupDtos) {
        Set<String> out = new LinkedHashSet<>();
        if (groupDtos != null) {
            for (Object o : groupDtos) {
                resolveGroup((JSONObject) o, out);
            }
        }
        return out;
    }

    private void resolveGroup(JSONObject g, Set<String> out) {
        String gid = g.getString("concatGroupId");
        if (gid == null) {
            gid = g.getString("groupId");
        }
        if (g.getBooleanValue("select") || g.getBooleanValue("isSelect")) {
            JSONArray shown = g.getJSONArray("children");
            if (shown != null && !shown.isEmpty()) {
                // a whole root or grade stands for the groups under it that the picker showed
                // (the sender's own classes), not for every class of the school
                for (Object o : shown) {
                    JSONObject child = (JSONObject) o;
                    child.put("select", true);
                    resolveGroup(child, out);
                }
            } else {
                for (Object p : recPersons(gid)) {
                    out.add(((JSONObject) p).getString("userId"));
                }
            }
            return;
        }
        // chooseRec.bean.RecGroupEntity sends its personEntities under the key "recipients"
        JSONArray persons = g.getJSONArray("recipients");
        if (persons != null) {
            for (Object o : persons) {
                JSONObject p = (JSONObject) o;
                if ((p.getBooleanValue("select") || p.getBooleanValue("isSelect")) && p.getIntValue("type") == 2) {
                    out.add(p.getString("userId"));
                }
            }
        }
        JSONArray children = g.getJSONArray("children");
        if (children != null) {
            for (Object o : children) {
                resolveGroup((JSONObject) o, out);
            }
        }
    }

    /** A receiver record (teacher or student) as the overview lists it. */
    public synchronized JSONObject receiver(String userId) {
        JSONObject r = new JSONObject(true);
        JSONObject t = teacher(userId);
        JSONObject s = t == null ? student(userId) : null;
        r.put("userId", userId);
        r.put("userRealName", t != null ? t.getString("userRealName") : s != null ? s.getString("userRealName") : "");
        r.put("teacher", t != null);
        r.put("classId", s == null ? null : s.getString("classId"));
        r.put("read", false);
        r.put("remind", 0);
        r.put("reply", false);
        r.put("join", false);
        r.put("dx", s != null && !hasParent(s));
        r.put("signUp", false);
        r.put("overDue", false);
        r.put("time", 0L);
        return r;
    }
}
