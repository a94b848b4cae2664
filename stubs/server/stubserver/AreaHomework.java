/*
 * Stand-in area: homework a teacher sends to classes, its detail and read/finish
 * progress, the students' replies with comments and excellent marks, subjects and quick replies.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import stubserver.StandInServer.Reply;
import stubserver.StandInServer.Req;

class AreaHomework extends AreaBase {

    static final int CODE_DELETED = 10004;

    AreaHomework(Store store) {
        super(store);
    }

    @Override
    public Reply handle(Req r) throws Exception {
        String base = conf("app.url.homework.teacher");
        if (r.is("GET", "/services/focus-teach/home-work/teacher/index/new")) {
            return list(need(r), r);
        }
        if (r.is("GET", path("app.url.homework.list"))) {
            JSONObject t = need(r);
            JSONArray hws = new JSONArray();
            for (JSONObject h : newestFirst(sentBy(t), "publishTime")) {
                hws.add(obj("homeworkId", h.getString("homeworkId"), "publishTime", h.getLongValue("publishTime"),
                        "homeworkContent", h.getString("content"), "fileId", firstFile(h, 1), "mediaFileId", firstFile(h, 2),
                        "clazzs", clazzs(h)));
            }
            return ok(obj("finish", true, "homeworks", hws));
        }
        if (r.is("GET", "/services/focus-teach/home-work/class/students")) {
            JSONArray out = new JSONArray();
            for (JSONObject c : store.classesOf(need(r))) {
                out.add(store.clazzBean(c, true));
            }
            return ok(out);
        }
        if (r.is("POST", path("app.url.teacher.send.work"))) {
            return send(need(r), r.json("json"));
        }
        if (r.is("POST", path("app.url.teacher.work.forwarding"))) {
            need(r);
            JSONObject j = r.json("json");
            JSONObject h = hw(j.getString("homeworkId"));
            if (h == null) {
                return code(CODE_DELETED, "deleted");
            }
            addStudents(h, store.resolveGroups(j.getJSONArray("groupDtos")));
            return ok();
        }
        String id = r.tail(path("app.url.homework.detail"));
        if (id != null && r.method.equals("GET")) {
            JSONObject t = need(r);
            JSONObject h = hw(id);
            return h == null ? code(CODE_DELETED, "deleted") : ok(info(h, t));
        }
        id = r.tail(path("app.url.homework.finish.rate"));
        if (id != null && r.method.equals("GET")) {
            need(r);
            JSONObject h = hw(id);
            return h == null ? code(CODE_DELETED, "deleted") : ok(rates(h));
        }
        if (r.is("GET", path("app.url.homework.subjects"))) {
            JSONArray out = new JSONArray();
            for (Object s : subjects(need(r))) {
                out.add(obj("subject", s.toString()));
            }
            return ok(out);
        }
        if (r.is("POST", path("app.url.homework.add.subjects"))) {
            JSONObject t = need(r);
            JSONArray list = new JSONArray();
            for (Object o : parseArray(r.get("json"))) {
                String s = o instanceof JSONObject ? ((JSONObject) o).getString("subject") : o.toString();
                if (s != null && !s.isEmpty() && !list.contains(s)) {
                    list.add(s);
                }
            }
            t.put("subjects", list);
            return ok();
        }
        if (r.is("GET", "/services/focus-teach/home-work/eval/temp")) {
            return ok(quickReplies(need(r)));
        }
        if (r.is("POST", "/services/focus-teach/home-work/eval/temp")) {
            return editQuickReplies(need(r), parseArray(r.get("replyJson")));
        }
        if (r.is("POST", "/services/focus-teach/home-work/eval/comment")) {
            return comment(need(r), r.json("json"));
        }
        if (r.is("POST", "/services/focus-teach/home-work/eval/excelent")) {
            need(r);
            JSONObject reply = store.find("homeworkReplies", "answerId", r.get("answerId"));
            if (reply == null) {
                return code(CODE_DELETED, "no such answer");
            }
            reply.put("excellent", r.getInt("type", 1) == 1);
            return ok();
        }
        if (r.is("POST", base + "reminds")) {
            need(r);
            JSONObject j = r.json("json");
            JSONObject h = hw(j.getString("homeworkId"));
            if (h == null) {
                return code(CODE_DELETED, "deleted");
            }
            JSONArray reminds = h.getJSONArray("reminds");
            for (Object u : anyCaseArray(j, "userIds")) {
                if (!reminds.contains(u)) {
                    reminds.add(u);
                }
            }
            return ok();
        }
        id = r.tail(base + "reply");
        if (id != null && r.method.equals("GET")) {
            need(r);
            JSONArray out = new JSONArray();
            for (JSONObject rep : newestFirst(store.filter("homeworkReplies", "homeworkId", id), "publishTime")) {
                if (r.get("userId") == null || r.get("userId").isEmpty() || r.get("userId").equals(rep.getString("userId"))) {
                    out.add(replyInfo(rep));
                }
            }
            return ok(out);
        }
        id = r.tail(base);
        if (id != null && r.method.equals("GET") && !id.startsWith("reply")) {
            JSONObject t = need(r);
            String[] parts = id.split("/");
            JSONObject h = hw(parts[0]);
            if (h == null) {
                return code(CODE_DELETED, "deleted");
            }
            if (parts.length == 1) {
                return ok(info(h, t));
            }
            return ok(clazzInfo(h, parts[1]));
        }
        return null;
    }

    JSONObject hw(String id) {
        JSONObject h = store.find("homework", "homeworkId", id);
        if (h == null) {
            h = store.find("homework", "recId", id);
        }
        return h == null || h.getBooleanValue("deleted") ? null : h;
    }

    List<JSONObject> sentBy(JSONObject t) {
        return store.filter("homework", "senderId", t.getString("userId"));
    }

    // ------------------------------------------------------------------ list and detail

    private Reply list(JSONObject t, Req r) {
        List<JSONObject> mine = newestFirst(sentBy(t), "publishTime");
        List<JSONObject> page = pageById(mine, "homeworkId", r.get("fromId"), r.get("toId"), r.getInt("row", 15));
        JSONArray items = new JSONArray();
        for (JSONObject h : page) {
            JSONObject o = obj("homeworkId", h.getString("homeworkId"), "recId", h.getString("homeworkId"),
                    "subjectName", h.getString("subject"), "publishTime", h.getLongValue("publishTime"),
                    "homeworkContent", h.getString("content"), "fileId", firstFile(h, 1), "mediaFileId", firstFile(h, 2),
                    "withdrawn", h.getBooleanValue("withdrawn"), "aunnexFileId", firstFile(h, 3),
                    "aunnexSuffix", annexSuffix(h), "flag", 0);
            o.put("clazzs", clazzs(h).toJSONString());
            items.add(o);
        }
        boolean more = !page.isEmpty() && mine.indexOf(page.get(page.size() - 1)) < mine.size() - 1
                && (r.get("fromId") == null || r.get("fromId").isEmpty());
        return ok(obj("lists", items, "existMore", more));
    }

    static String firstFile(JSONObject h, int type) {
        for (Object o : h.getJSONArray("files")) {
            JSONObject f = (JSONObject) o;
            int ft = f.getIntValue("fileType");
            if (type == 3 ? ft != 1 && ft != 2 : ft == type) {
                return f.getString("fileId");
            }
        }
        return null;
    }

    static String annexSuffix(JSONObject h) {
        String id = firstFile(h, 3);
        for (Object o : h.getJSONArray("files")) {
            JSONObject f = (JSONObject) o;
            String name = f.getString("fileName");
            if (id != null && id.equals(f.getString("fileId")) && name != null && name.contains(".")) {
                return name.substring(name.lastIndexOf('.') + 1);
            }
        }
        return null;
    }

    /** The receiving classes as model.Clazz (gradeName, className, total). */
    JSONArray clazzs(JSONObject h) {
        JSONArray out = new JSONArray();
        for (String cid : classIds(h)) {
            JSONObject c = store.clazzBean(store.clazz(cid), false);
            int n = 0;
            for (Object s : h.getJSONArray("students")) {
                JSONObject st = store.student(s.toString());
                n += st != null && cid.equals(st.getString("classId")) ? 1 : 0;
            }
            c.put("total", n);
            c.put("groupNum", n);
            out.add(c);
        }
        return out;
    }

    Set<String> classIds(JSONObject h) {
        Set<String> ids = new LinkedHashSet<>();
        for (Object s : h.getJSONArray("students")) {
            JSONObject st = store.student(s.toString());
            if (st != null) {
                ids.add(st.getString("classId"));
            }
        }
        return ids;
    }

    /** model.AssignmentInfo */
    JSONObject info(JSONObject h, JSONObject viewer) {
        JSONArray pics = new JSONArray();
        JSONArray annex = new JSONArray();
        String media = null;
        int second = 0;
        for (Object o : h.getJSONArray("files")) {
            JSONObject f = (JSONObject) o;
            if (f.getIntValue("fileType") == 1) {
                pics.add(f.getString("fileId"));
            } else if (f.getIntValue("fileType") == 2 && media == null) {
                media = f.getString("fileId");
                second = f.getIntValue("second");
            } else if (f.getIntValue("fileType") != 2) {
                Store.StoredFile sf = store.file(f.getString("fileId"));
                String name = f.getString("fileName");
                annex.add(obj("fileId", f.getString("fileId"), "fileName", name,
                        "fileSize", sf == null ? 0 : sf.data.length,
                        "suffix", name != null && name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : ""));
            }
        }
        String content = h.getString("content");
        return obj("homeworkId", h.getString("homeworkId"), "senderName", h.getString("senderName"),
                "subject", h.getString("subject"), "publishTime", h.getLongValue("publishTime"),
                "homeworkTxt", content, "homeworkHtml", "<p>" + (content == null ? "" : content.replace("<", "&lt;")) + "</p>",
                "mediaFileId", media, "second", second, "clazzs", clazzs(h), "fileIds", pics,
                "hasAunnex", !annex.isEmpty(), "annexFiles", annex);
    }

    /** model.Student of one receiver of the homework. */
    JSONObject studentState(JSONObject h, String sid) {
        JSONObject s = store.student(sid);
        JSONObject reads = h.getJSONObject("reads");
        JSONObject reply = null;
        for (JSONObject rep : store.filter("homeworkReplies", "homeworkId", h.getString("homeworkId"))) {
            if (sid.equals(rep.getString("userId"))) {
                reply = rep;
            }
        }
        return obj("userId", sid, "userRealName", s == null ? "" : s.getString("userRealName"),
                "hasParent", s != null && store.hasParent(s) ? 1 : 0,
                "lookTime", reads.getLongValue(sid), "join", reply != null ? 1 : 0,
                "remind", h.getJSONArray("reminds").contains(sid) ? 1 : 0,
                "iscomment", reply != null && reply.getString("commentContent") != null,
                "isexcellent", reply != null && reply.getBooleanValue("excellent"));
    }

    /** model.ClassesInfo: read progress overall and per class. */
    JSONObject rates(JSONObject h) {
        JSONArray classes = new JSONArray(), allRead = new JSONArray(), allNo = new JSONArray();
        JSONObject reads = h.getJSONObject("reads");
        for (String cid : classIds(h)) {
            JSONArray read = new JSONArray(), no = new JSONArray();
            for (Object s : h.getJSONArray("students")) {
                JSONObject st = store.student(s.toString());
                if (st == null || !cid.equals(st.getString("classId"))) {
                    continue;
                }
                JSONObject state = studentState(h, s.toString());
                (reads.containsKey(s.toString()) ? read : no).add(state);
            }
            allRead.addAll(read);
            allNo.addAll(no);
            JSONObject c = store.clazz(cid);
            classes.add(obj("classId", cid, "className", store.clazzBean(c, false).getString("fullName"),
                    "rate", rate(read.size(), read.size() + no.size()), "reads", read, "noReads", no));
        }
        return obj("rate", rate(allRead.size(), allRead.size() + allNo.size()), "clazzes", classes,
                "allReads", allRead, "allNoReads", allNo);
    }

    /** A whole percentage as the app parses it ("85"; "100" when all have read). */
    static String rate(int part, int whole) {
        return whole == 0 ? "0" : String.valueOf(part * 100 / whole);
    }

    /** model.ClazzInfo: who of one class replied. */
    JSONObject clazzInfo(JSONObject h, String classId) {
        JSONArray replied = new JSONArray(), not = new JSONArray();
        for (Object s : h.getJSONArray("students")) {
            JSONObject st = store.student(s.toString());
            if (st == null || !classId.equals(st.getString("classId"))) {
                continue;
            }
            JSONObject state = studentState(h, s.toString());
            (state.getIntValue("join") == 1 ? replied : not).add(state);
        }
        return obj("replyNum", replied.size(), "replyUsers", replied, "noReplyNum", not.size(), "noReplyUsers", not);
    }

    /** model.WorkReplyInfo */
    JSONObject replyInfo(JSONObject rep) {
        JSONObject s = store.student(rep.getString("userId"));
        JSONObject parent = s == null || !store.hasParent(s) ? null : s.getJSONArray("parents").getJSONObject(0);
        JSONObject o = obj("answerId", rep.getString("answerId"), "addUserId", rep.getString("userId"),
                "answerName", s == null ? "" : s.getString("userRealName"), "answerContent", rep.getString("answerContent"),
                "fileIds", rep.getJSONArray("fileIds") == null ? new JSONArray() : rep.getJSONArray("fileIds"),
                "phone", parent == null ? null : parent.getString("mobile"),
                "publishTime", String.valueOf(rep.getLongValue("publishTime")),
                "iscomment", rep.getString("commentContent") != null, "isexcellent", rep.getBooleanValue("excellent"),
                "commentContent", rep.getString("commentContent"),
                "commentTime", rep.containsKey("commentTime") ? String.valueOf(rep.getLongValue("commentTime")) : null,
                "commetTeacher", rep.getString("commetTeacher"),
                "commentFileIds", rep.getJSONArray("commentFileIds") == null ? new JSONArray() : rep.getJSONArray("commentFileIds"));
        return o;
    }

    // ------------------------------------------------------------------ send, comment, quick replies

    private Reply send(JSONObject t, JSONObject j) {
        Set<String> ids = store.resolveGroups(j.getJSONArray("groupDtos"));
        Set<String> students = new LinkedHashSet<>();
        for (String id : ids) {
            if (store.student(id) != null) {
                students.add(id);
            }
        }
        if (students.isEmpty()) {
            return code(40001, "no receivers");
        }
        JSONArray files = new JSONArray();
        for (Object o : anyCaseArray(j, "files")) {
            JSONObject f = (JSONObject) o;
            files.add(obj("fileId", f.getString("fileId"), "fileType", f.getIntValue("fileType"),
                    "second", f.getIntValue("second"), "fileName", f.getString("fileName")));
        }
        JSONObject h = obj("homeworkId", store.newId("h"), "senderId", t.getString("userId"),
                "senderName", t.getString("userRealName"), "subject", j.getString("selectSubject"),
                "content", j.getString("homeworkContent"), "files", files, "publishTime", store.now(),
                "withdrawn", false, "students", new JSONArray(), "reads", new JSONObject(), "reminds", new JSONArray());
        store.coll("homework").add(h);
        addStudents(h, students);
        return ok();
    }

    void addStudents(JSONObject h, Set<String> ids) {
        JSONArray students = h.getJSONArray("students");
        for (String id : ids) {
            if (store.student(id) != null && !students.contains(id)) {
                students.add(id);
            }
        }
    }

    private Reply comment(JSONObject t, JSONObject j) {
        JSONObject reply = store.find("homeworkReplies", "answerId", j.getString("answerId"));
        if (reply == null) {
            return code(CODE_DELETED, "no such answer");
        }
        JSONArray files = new JSONArray();
        for (Object o : anyCaseArray(j, "fileList")) {
            JSONObject f = (JSONObject) o;
            files.add(obj("fileId", f.getString("fileId"), "fileType", f.getIntValue("fileType"), "second", f.getIntValue("second")));
        }
        reply.put("commentContent", j.getString("content") == null ? "" : j.getString("content"));
        reply.put("commentTime", store.now());
        reply.put("commetTeacher", t.getString("userRealName"));
        reply.put("commentFileIds", files);
        return ok();
    }

    /** The teacher's subjects: the ones saved through add.subjects, else the school's. */
    JSONArray subjects(JSONObject t) {
        JSONArray mine = t.getJSONArray("subjects");
        if (mine != null) {
            return mine;
        }
        JSONArray out = new JSONArray();
        for (Object o : store.coll("subjects")) {
            out.add(((JSONObject) o).getString("subject"));
        }
        return out;
    }

    JSONArray quickReplies(JSONObject t) {
        JSONArray out = new JSONArray();
        for (JSONObject q : store.filter("quickReplies", "userId", t.getString("userId"))) {
            out.add(obj("id", q.getString("id"), "content", q.getString("content")));
        }
        return out;
    }

    /** Applies a list of quick-reply changes: operation 1 add, 2 change, 3 delete (BusinessType codes). */
    private Reply editQuickReplies(JSONObject t, JSONArray changes) {
        JSONArray all = store.coll("quickReplies");
        int n = 0;
        for (Object o : changes) {
            JSONObject c = (JSONObject) o;
            int op = 1;
            for (String k : c.keySet()) {
                if (!k.equals("id") && !k.equals("content") && c.get(k) instanceof Number) {
                    op = c.getIntValue(k);
                }
            }
            String id = c.getString("id");
            JSONObject existing = id == null || id.isEmpty() ? null : store.find("quickReplies", "id", id);
            if (op != 1 && (existing == null || !t.getString("userId").equals(existing.getString("userId")))) {
                return code(CODE_DELETED, "no such quick reply");
            }
            if (op == 3) {
                all.remove(existing);
            } else if (op == 2) {
                existing.put("content", c.getString("content"));
            } else {
                all.add(obj("id", store.newId("qr"), "userId", t.getString("userId"), "content", c.getString("content")));
            }
            n++;
        }
        return ok(n);
    }

    static List<String> strings(JSONArray a) {
        List<String> out = new ArrayList<>();
        for (Object o : a) {
            out.add(o.toString());
        }
        return out;
    }

    static JSONObject parse(String s) {
        return JSON.parseObject(s);
    }
}
