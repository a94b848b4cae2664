/*
 * Stand-in area: notices and questionnaires a teacher sends. A sent notice is
 * stored with one receiver record per teacher or student (all unread), listed in the sender's
 * notice list, served with its read progress by the overview, reminded and forwarded (as a new
 * notice of the forwarding teacher); teacher receivers find it among their received announcements
 * (AreaAnnouncements).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StandInServer.Reply;
import stubserver.StandInServer.Req;

class AreaNotices extends AreaBase {

    /** Code of a notice that no longer exists (NoticeInfoBiz: deleted). */
    static final int CODE_DELETED = 10004;
    /** Code of a remind whose receivers have all read already (ReceiveStatisticBiz). */
    static final int CODE_ALL_READ = 10032;
    /** Code of a notice the teacher neither sent nor received (NoticeOverviewBiz). */
    static final int CODE_NO_PERMISSION = 10006;

    AreaNotices(Store store) {
        super(store);
    }

    @Override
    public Reply handle(Req r) throws Exception {
        if (r.is("GET", "/services/focus-teach/announcement/schoolorteacher/index/new")) {
            return list(need(r), r);
        }
        String id = r.tail(path("app.url.notice.overview"));
        if (id != null && r.method.equals("GET")) {
            JSONObject t = need(r);
            JSONObject n = byAnyId(id);
            if (n == null || n.getBooleanValue("deleted")) {
                return code(CODE_DELETED, "deleted");
            }
            if (!t.getString("userId").equals(n.getString("senderId")) && receiverOf(n, t.getString("userId")) == null) {
                return code(CODE_NO_PERMISSION, "not a sender or receiver");
            }
            return ok(overview(n, t.getString("userId")));
        }
        if (r.is("POST", path("app.url.teacher.send.notice"))) {
            return send(need(r), r.json("json"));
        }
        if (r.is("POST", path("app.url.notice.remind"))) {
            return remind(need(r), r.json("json"));
        }
        if (r.is("POST", path("app.url.teacher.notice.forwarding"))) {
            JSONObject t = need(r);
            JSONObject j = r.json("json");
            JSONObject n = byAnyId(j.getString("noticeId"));
            if (n == null) {
                return code(CODE_DELETED, "deleted");
            }
            return send(t, forwarded(n, j.getJSONArray("groupDtos")));
        }
        if (r.is("POST", path("app.url.notice.answer.rate"))) {
            need(r);
            JSONObject n = byAnyId(r.get("noticeId"));
            if (n == null) {
                return code(CODE_DELETED, "deleted");
            }
            JSONArray users = parseArray(r.get("userjson"));
            return ok(statistics(n, users.isEmpty() ? null : users));
        }
        if (r.is("POST", path("app.url.notice.answer.detail"))) {
            need(r);
            return ok(answerDetail(r.get("questionId"), r.get("optionId"), r.getInt("answerType", 0)));
        }
        if (r.is("GET", "/services/focus-teach/announcement/class/students")) {
            return ok(classStudents(need(r), true));
        }
        return null;
    }

    /** The classes of the teacher with their students, plus the staff as a class of gradeNo -1. */
    JSONArray classStudents(JSONObject t, boolean withStaff) {
        JSONArray out = new JSONArray();
        if (withStaff) {
            JSONObject staff = obj("classId", Store.ALL_TEACHERS, "className", "全体教职工", "appClassName", "全体教职工",
                    "fullName", "全体教职工", "gradeId", "-1", "gradeName", "", "gradeNo", -1, "eduLevelName", null);
            JSONArray users = new JSONArray();
            for (JSONObject x : store.teachers()) {
                users.add(obj("userId", x.getString("userId"), "userRealName", x.getString("userRealName"),
                        "display", 1, "hasParent", 1, "join", 0, "remind", 0, "chooser", 0));
            }
            staff.put("users", users);
            staff.put("total", users.size());
            staff.put("groupNum", users.size());
            out.add(staff);
        }
        for (JSONObject c : store.classesOf(t)) {
            out.add(store.clazzBean(c, true));
        }
        return out;
    }

    JSONObject byAnyId(String id) {
        JSONObject n = store.find("notices", "noticeId", id);
        if (n == null) {
            for (JSONObject x : all(store.coll("notices"))) {
                for (JSONObject rec : receivers(x)) {
                    if (id != null && id.equals(rec.getString("recId"))) {
                        return x;
                    }
                }
            }
        }
        return n;
    }

    static JSONObject receiverOf(JSONObject n, String uid) {
        for (JSONObject rec : receivers(n)) {
            if (rec.getString("userId").equals(uid)) {
                return rec;
            }
        }
        return null;
    }

    static List<JSONObject> receivers(JSONObject n) {
        JSONArray a = n.getJSONArray("receivers");
        if (a == null) {
            a = new JSONArray();
            n.put("receivers", a);
        }
        return all(a);
    }

    // ------------------------------------------------------------------ list

    private Reply list(JSONObject t, Req r) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject n : all(store.coll("notices"))) {
            if (t.getString("userId").equals(n.getString("senderId")) && !n.getBooleanValue("deleted")) {
                mine.add(n);
            }
        }
        mine = newestFirst(mine, "publishTime");
        int row = r.getInt("row", 15);
        List<JSONObject> page = pageById(mine, "noticeId", r.get("fromId"), r.get("toId"), row);
        JSONArray items = new JSONArray();
        for (JSONObject n : page) {
            items.add(teacherNotice(n));
        }
        boolean more = !page.isEmpty() && mine.indexOf(page.get(page.size() - 1)) < mine.size() - 1
                && (r.get("fromId") == null || r.get("fromId").isEmpty());
        return ok(obj("noticeList", items, "existMore", more));
    }

    /** A notice as db.gen.TeacherNotice reads it in the sender's list. */
    JSONObject teacherNotice(JSONObject n) {
        List<JSONObject> recs = receivers(n);
        JSONObject o = obj("noticeId", n.getString("noticeId"), "recId", n.getString("noticeId"),
                "publishTime", n.getLongValue("publishTime"), "endTime", n.getLongValue("endTime"),
                "noticeType", n.getIntValue("noticeType"), "source", 1, "totalCount", recs.size(),
                "title", n.getString("title"), "senderName", n.getString("senderName"),
                "noticeText", n.getString("noticeContent"), "descImg", firstPic(n),
                "addUserId", n.getString("senderId"), "role", "TEACHER",
                "hasAudio", n.getString("mediaFileId") != null, "expir", overDue(n),
                "withdrawn", n.getBooleanValue("withdrawn"), "receiver", false, "flag", 0);
        o.put("receiverList", receiverClasses(n).toJSONString());
        o.put("users", receiverClasses(n).toJSONString());
        return o;
    }

    static String firstPic(JSONObject n) {
        JSONArray pics = n.getJSONArray("fileIds");
        return pics == null || pics.isEmpty() ? null : pics.getString(0);
    }

    boolean overDue(JSONObject n) {
        long end = n.getLongValue("endTime");
        return end > 0 && end < store.now();
    }

    /** The receivers grouped as classes (model.Clazz with users): staff first (gradeNo -1), then classes. */
    JSONArray receiverClasses(JSONObject n) {
        Map<String, JSONObject> byClass = new LinkedHashMap<>();
        for (JSONObject rec : receivers(n)) {
            String key = rec.getBooleanValue("teacher") ? Store.ALL_TEACHERS : rec.getString("classId");
            JSONObject c = byClass.get(key);
            if (c == null) {
                if (rec.getBooleanValue("teacher")) {
                    c = obj("classId", Store.ALL_TEACHERS, "className", "教职工", "appClassName", "教职工",
                            "fullName", "教职工", "gradeId", "-1", "gradeName", "", "gradeNo", -1, "eduLevelName", null);
                } else {
                    c = store.clazzBean(store.clazz(key), false);
                }
                c.put("users", new JSONArray());
                byClass.put(key, c);
            }
            c.getJSONArray("users").add(obj("userId", rec.getString("userId"), "userRealName", rec.getString("userRealName"),
                    "join", rec.getBooleanValue("read") ? 1 : 0, "remind", rec.getIntValue("remind"),
                    "display", rec.getBooleanValue("dx") ? 0 : 1, "chooser", 0));
        }
        JSONArray out = new JSONArray();
        for (JSONObject c : byClass.values()) {
            c.put("total", c.getJSONArray("users").size());
            c.put("groupNum", c.getJSONArray("users").size());
            out.add(c);
        }
        return out;
    }

    // ------------------------------------------------------------------ overview

    /**
     * One notice with everything its screens read: model.NoticeInfo (detail), NoticeOverview
     * (read progress: user, noticeReceiveDto with teachers and grade classes of read and unread
     * receivers) and, for a questionnaire, the questions and noticeAnStatDto statistics.
     */
    JSONObject overview(JSONObject n, String viewer) {
        JSONObject o = obj("noticeId", n.getString("noticeId"), "title", n.getString("title"),
                "noticeText", n.getString("noticeContent"), "noticeHtml", html(n),
                "publishTime", n.getLongValue("publishTime"), "endTime", n.getLongValue("endTime"),
                "noticeType", n.getIntValue("noticeType"), "senderName", n.getString("senderName"),
                "senderId", n.getString("senderId"), "mediaFileId", n.getString("mediaFileId"),
                "second", n.getIntValue("second"), "overDue", overDue(n), "signUp", false,
                "withdrawn", n.getBooleanValue("withdrawn"));
        JSONArray fileIds = n.getJSONArray("fileIds");
        o.put("fileIds", fileIds == null ? new JSONArray() : fileIds);
        JSONObject mine = null;
        for (JSONObject rec : receivers(n)) {
            if (rec.getString("userId").equals(viewer)) {
                mine = rec;
            }
        }
        o.put("recId", mine == null ? n.getString("noticeId") : mine.getString("recId"));
        o.put("join", mine != null && mine.getBooleanValue("reply"));
        o.put("read", mine == null || mine.getBooleanValue("read"));
        JSONArray classes = receiverClasses(n);
        JSONArray teacherIds = new JSONArray();
        for (JSONObject rec : receivers(n)) {
            if (rec.getBooleanValue("teacher")) {
                teacherIds.add(rec.getString("userId"));
            }
        }
        o.put("user", obj("users", classes, "teachers", teacherIds, "groupUsers", new JSONArray()));
        o.put("noticeReceiveDto", receiveDto(n));
        o.put("noticePeerList", new JSONArray());
        o.put("questions", questions(n, viewer));
        o.put("noticeAnStatDto", obj("noticeId", n.getString("noticeId"), "answerStatisticsList", statistics(n, null)));
        return o;
    }

    static String html(JSONObject n) {
        String text = n.getString("noticeContent");
        return "<p>" + (text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br/>")) + "</p>";
    }

    /** Read and unread receivers: teachers as one group, students by grade and class. */
    JSONObject receiveDto(JSONObject n) {
        JSONObject teachers = group("-1", "教职工");
        Map<String, JSONObject> grades = new LinkedHashMap<>();
        Map<String, JSONObject> classes = new LinkedHashMap<>();
        for (JSONObject rec : receivers(n)) {
            JSONObject info = receiverInfo(rec, n);
            JSONObject target;
            if (rec.getBooleanValue("teacher")) {
                target = teachers;
            } else {
                String cid = rec.getString("classId");
                target = classes.get(cid);
                if (target == null) {
                    JSONObject c = store.clazz(cid);
                    target = group(cid, c.getString("className"));
                    classes.put(cid, target);
                    String gid = c.getString("gradeId");
                    JSONObject g = grades.get(gid);
                    if (g == null) {
                        JSONObject gs = store.grade(gid);
                        g = obj("gradeId", gid, "gradeName", gs.getString("gradeName"), "gradeCount", 0,
                                "classNoticeDtos", new JSONArray());
                        grades.put(gid, g);
                    }
                    g.getJSONArray("classNoticeDtos").add(target);
                }
                JSONObject g = grades.get(store.clazz(cid).getString("gradeId"));
                g.put("gradeCount", g.getIntValue("gradeCount") + 1);
            }
            target.getJSONArray(rec.getBooleanValue("read") ? "isReadUserList" : "notReadUserList").add(info);
            target.put("classCount", target.getIntValue("classCount") + 1);
        }
        return obj("teachers", teachers, "gradeClassStudents", new JSONArray(new ArrayList<Object>(grades.values())));
    }

    private static JSONObject group(String classId, String className) {
        return obj("classId", classId, "className", className, "classCount", 0,
                "isReadUserList", new JSONArray(), "notReadUserList", new JSONArray());
    }

    /** model.NoticeReceiverInfo */
    JSONObject receiverInfo(JSONObject rec, JSONObject n) {
        return obj("userId", rec.getString("userId"), "userRealName", rec.getString("userRealName"),
                "teacher", rec.getBooleanValue("teacher"), "read", rec.getBooleanValue("read"),
                "remind", rec.getIntValue("remind"), "reply", rec.getBooleanValue("reply"),
                "isdx", rec.getBooleanValue("dx"), "signUp", false, "overDue", overDue(n),
                "time", rec.getLongValue("time"), "classId", rec.getString("classId"));
    }

    // ------------------------------------------------------------------ send, remind, forward

    private Reply send(JSONObject t, JSONObject j) {
        Set<String> ids = store.resolveGroups(j.getJSONArray("groupDtos"));
        if (ids.isEmpty()) {
            return code(40001, "no receivers");
        }
        JSONObject n = obj("noticeId", store.newId("n"), "senderId", t.getString("userId"),
                "senderName", t.getString("userRealName"), "title", j.getString("title"),
                "noticeContent", j.getString("noticeContent"), "noticeType", j.getIntValue("noticeType") == 0 ? 1
                        : j.getIntValue("noticeType"), "publishTime", store.now(), "endTime", j.getLongValue("endTime"),
                "withdrawn", false, "receivers", new JSONArray());
        JSONArray pics = new JSONArray();
        for (Object o : anyCaseArray(j, "picFileIds")) {
            pics.add(o instanceof JSONObject ? ((JSONObject) o).getString("fileId") : o.toString());
        }
        n.put("fileIds", pics);
        JSONArray audio = anyCaseArray(j, "audioFileIds");
        if (!audio.isEmpty()) {
            JSONObject a = audio.getJSONObject(0);
            n.put("mediaFileId", a.getString("fileId"));
            n.put("second", a.getIntValue("second"));
        }
        JSONArray questions = j.getJSONArray("questions");
        if (questions != null) {
            int qi = 0;
            for (Object qo : questions) {
                JSONObject q = (JSONObject) qo;
                q.put("questionId", store.newId("q"));
                if (q.getString("questionIndex") == null) {
                    q.put("questionIndex", String.valueOf(++qi));
                }
                JSONArray options = q.getJSONArray("options");
                if (options != null) {
                    for (Object oo : options) {
                        ((JSONObject) oo).put("optionId", store.newId("o"));
                    }
                }
            }
            n.put("questions", questions);
            n.put("answers", new JSONArray());
        }
        store.coll("notices").add(n);
        addReceivers(n, ids);
        return ok();
    }

    /**
     * A forward is a new notice of the forwarding teacher, with the content of the forwarded one,
     * to the chosen receivers: it heads the teacher's list (NewNoticeActivity refreshes and scrolls
     * to the top on FORWARD_SUCCESS), and the forwarded notice keeps its own receivers.
     */
    static JSONObject forwarded(JSONObject n, JSONArray groupDtos) {
        JSONObject j = obj("title", n.getString("title"), "noticeContent", n.getString("noticeContent"),
                "noticeType", n.getIntValue("noticeType"), "endTime", n.getLongValue("endTime"), "groupDtos", groupDtos);
        JSONArray pics = n.getJSONArray("fileIds");
        j.put("picFileIds", pics == null ? new JSONArray() : pics);
        JSONArray audio = new JSONArray();
        if (n.getString("mediaFileId") != null) {
            audio.add(obj("fileId", n.getString("mediaFileId"), "second", n.getIntValue("second")));
        }
        j.put("audioFileIds", audio);
        if (n.getJSONArray("questions") != null) {
            j.put("questions", JSONArray.parseArray(n.getJSONArray("questions").toJSONString()));
        }
        return j;
    }

    /** Adds receivers (new ones unread); teacher receivers get a record in their announcements and a NOTICE push. */
    void addReceivers(JSONObject n, Set<String> ids) {
        JSONArray recs = n.getJSONArray("receivers");
        for (String uid : ids) {
            boolean known = false;
            for (JSONObject rec : receivers(n)) {
                known |= rec.getString("userId").equals(uid);
            }
            if (known) {
                continue;
            }
            JSONObject rec = store.receiver(uid);
            rec.put("recId", store.newId("r"));
            recs.add(rec);
            if (rec.getBooleanValue("teacher") && !uid.equals(n.getString("senderId"))) {
                store.push(uid, "NOTICE", obj("businessType", "ADD", "recId", rec.getString("recId"),
                        "noticeId", n.getString("noticeId"), "content", n.getString("title"),
                        "time", n.getLongValue("publishTime"), "count", AreaAnnouncements.unreadCount(store, uid)));
            }
        }
    }

    private Reply remind(JSONObject t, JSONObject j) {
        JSONObject n = byAnyId(j.getString("noticeId"));
        if (n == null) {
            return code(CODE_DELETED, "deleted");
        }
        List<String> ids = new ArrayList<>();
        for (String key : new String[] {"teacherIds", "studentIds", "signUserId", "userIds"}) {
            for (Object o : anyCaseArray(j, key)) {
                ids.add(o.toString());
            }
        }
        int reminded = 0;
        for (JSONObject rec : receivers(n)) {
            if ((ids.isEmpty() || ids.contains(rec.getString("userId"))) && !rec.getBooleanValue("read")) {
                rec.put("remind", 1);
                reminded++;
                if (rec.getBooleanValue("teacher")) {
                    store.push(rec.getString("userId"), "NOTICEREMIND", obj("recId", rec.getString("recId"),
                            "relationId", n.getString("noticeId"), "remindTxt", n.getString("title")));
                }
            }
        }
        if (reminded == 0) {
            return code(CODE_ALL_READ, "all read");
        }
        return ok();
    }

    // ------------------------------------------------------------------ questionnaires

    /** The questions of a quiz, with the viewer's own answers (model.NoticeQuestion). */
    JSONArray questions(JSONObject n, String viewer) {
        JSONArray qs = n.getJSONArray("questions");
        JSONArray out = new JSONArray();
        if (qs == null) {
            return out;
        }
        for (Object o : qs) {
            JSONObject q = copy((JSONObject) o);
            JSONArray mine = new JSONArray();
            for (JSONObject a : answers(n)) {
                if (a.getString("userId").equals(viewer) && a.getString("questionId").equals(q.getString("questionId"))) {
                    mine.add(obj("optionId", a.getString("optionId"), "answer", a.getString("answer")));
                }
            }
            q.put("answers", mine);
            out.add(q);
        }
        return out;
    }

    static List<JSONObject> answers(JSONObject n) {
        JSONArray a = n.getJSONArray("answers");
        if (a == null) {
            a = new JSONArray();
            n.put("answers", a);
        }
        return all(a);
    }

    /**
     * Per question, the count of each option (model.QuestionAnswer with QuestionAnswer.Answer:
     * answerId is the option id, answerType 1 plain option, 2 custom option, 3 fill-in).
     */
    JSONArray statistics(JSONObject n, JSONArray onlyUsers) {
        JSONArray out = new JSONArray();
        JSONArray qs = n.getJSONArray("questions");
        if (qs == null) {
            return out;
        }
        for (Object o : qs) {
            JSONObject q = (JSONObject) o;
            String qid = q.getString("questionId");
            JSONArray answers = new JSONArray();
            JSONArray options = q.getJSONArray("options");
            if ("3".equals(q.getString("questionType")) || options == null || options.isEmpty()) {
                int count = 0;
                for (JSONObject a : answers(n)) {
                    count += qid.equals(a.getString("questionId")) && counts(a, onlyUsers) ? 1 : 0;
                }
                answers.add(obj("questionId", qid, "answerId", null, "answerContent", q.getString("title"),
                        "answerFileId", null, "answerType", 3, "answerCount", count));
            } else {
                for (Object oo : options) {
                    JSONObject opt = (JSONObject) oo;
                    int count = 0;
                    for (JSONObject a : answers(n)) {
                        count += qid.equals(a.getString("questionId")) && opt.getString("optionId").equals(a.getString("optionId"))
                                && counts(a, onlyUsers) ? 1 : 0;
                    }
                    answers.add(obj("questionId", qid, "answerId", opt.getString("optionId"),
                            "answerContent", opt.getString("optionContent"), "answerFileId", opt.getString("optionFileId"),
                            "answerType", "2".equals(opt.getString("optionType")) ? 2 : 1, "answerCount", count));
                }
            }
            out.add(obj("questionId", qid, "questionIndex", q.getString("questionIndex"), "title", q.getString("title"),
                    "questionTitle", q.getString("title"),
                    "questionType", q.getString("questionType"), "answers", answers));
        }
        return out;
    }

    private static boolean counts(JSONObject answer, JSONArray onlyUsers) {
        return onlyUsers == null || onlyUsers.contains(answer.getString("userId"));
    }

    /**
     * Who chose an option (selectClassList), or what was written for a fill-in question or a
     * custom option (answGradeClassList), grouped by class; teachers under gradeId -1.
     */
    JSONObject answerDetail(String questionId, String optionId, int answerType) {
        JSONObject n = null;
        for (JSONObject x : all(store.coll("notices"))) {
            for (Object q : x.getJSONArray("questions") == null ? new JSONArray() : x.getJSONArray("questions")) {
                if (((JSONObject) q).getString("questionId").equals(questionId)) {
                    n = x;
                }
            }
        }
        JSONArray select = new JSONArray(), other = new JSONArray();
        if (n != null) {
            Map<String, JSONObject> selByClass = new LinkedHashMap<>(), otherByClass = new LinkedHashMap<>();
            boolean texts = optionId == null || optionId.isEmpty() || answerType == 2 || answerType == 3;
            for (JSONObject a : answers(n)) {
                if (!questionId.equals(a.getString("questionId"))) {
                    continue;
                }
                if (optionId != null && !optionId.isEmpty() && !optionId.equals(a.getString("optionId"))) {
                    continue;
                }
                JSONObject s = store.student(a.getString("userId"));
                String key = s == null ? "-1" : s.getString("classId");
                Map<String, JSONObject> target = texts ? otherByClass : selByClass;
                JSONObject c = target.get(key);
                if (c == null) {
                    JSONObject cl = s == null ? null : store.clazzBean(store.clazz(key), false);
                    c = obj("gradeId", s == null ? "-1" : cl.getString("gradeId"), "gradeName",
                            s == null ? "" : cl.getString("gradeName"), "classId", key,
                            "className", s == null ? "教师" : cl.getString("className"));
                    c.put(texts ? "otherAnswerList" : "users", new JSONArray());
                    target.put(key, c);
                }
                c.getJSONArray(texts ? "otherAnswerList" : "users").add(obj("userId", a.getString("userId"),
                        "userRealName", store.realName(a.getString("userId")), "answerContent", a.getString("answer")));
            }
            select.addAll(selByClass.values());
            other.addAll(otherByClass.values());
        }
        return obj("selectClassList", select, "answGradeClassList", other);
    }
}
