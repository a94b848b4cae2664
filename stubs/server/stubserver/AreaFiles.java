/*
 * Stand-in area: file upload and download (the platform's paths and the IM SDK's file
 * service on mt.http.base: /file/upload, /file/{id}, /head/{id}), avatar, personal info, the
 * receiver groups of the picker, and the identity-code image of the login (drawn by the IM half).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Base64;

import stubserver.StandInServer.Part;
import stubserver.StandInServer.Reply;
import stubserver.StandInServer.Req;

class AreaFiles extends AreaBase {

    /** A 1x1 PNG, the identity-code picture of the login. */
    static final String PNG_1X1 =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    AreaFiles(Store store) {
        super(store);
    }

    @Override
    public Reply handle(Req r) throws Exception {
        if (r.method.equals("POST") && (r.isPath(path("app.url.uploadfile")) || r.isPath("/file/upload"))) {
            return upload(r);
        }
        for (String prefix : new String[] {path("app.url.downloadimg"), path("app.url.downloadvoice"), "/services/files",
                "/files", "/file"}) {
            String id = r.tail(prefix);
            if (id != null && r.method.equals("GET") && !id.contains("/")) {
                return download(id);
            }
        }
        if (r.method.equals("POST") && r.isPath(path("app.url.avatar"))) {
            return avatar(r);
        }
        if (r.is("GET", path("app.url.teacher.personal.info"))) {
            return ok(teacherExt(need(r)));
        }
        if (r.is("GET", path("app.url.personal-info"))) {
            need(r);
            return ok(userExt(r.get("userId")));
        }
        if (r.is("GET", "/services/focus-teach/common/first")) {
            return ok(store.recGroups(need(r), r.getInt("serviceType", 1)));
        }
        if (r.is("GET", "/services/focus-teach/common/second")) {
            need(r);
            return ok(store.recPersons(r.get("concatGroupId")));
        }
        if (r.is("GET", "/im/identity")) {
            return Reply.json(stubserver.im.ImServer.current().identity(r.get("userName")));
        }
        String head = r.tail("/head");
        if (head != null && r.method.equals("GET")) {
            return store.file(head) != null ? download(head) : Reply.bytes(stubserver.im.ImServer.defaultHead(head), "image/png");
        }
        return null;
    }

    /**
     * The range upload of app.url.uploadfile (upload/Task and preupload/UploadMethodImpl through
     * the SDK's RangeUploadTask): each range is a multipart form with token, type, uploadId,
     * fileName, fileSize, rangeStart and the file part; ranges of one uploadId are joined. Every
     * range answers 2xx, the last one the new file's id as plain text (RangeUploadTask hands the
     * trimmed body on as the id). An unknown token answers HTTP 401.
     */
    private Reply upload(Req r) {
        String token = r.get("token");
        if (token != null && !token.isEmpty() && store.userIdOfToken(token) == null) {
            return Reply.status(401, "token invalid");
        }
        Store.StoredFile f = receiveRange(store, r, "upload");
        return f == null ? Reply.status(200, "range received") : Reply.status(200, f.id);
    }

    /**
     * Takes one range of a RangeUploadTask (or a whole file sent in one request) and returns
     * the stored file once all its bytes are in, null while ranges are missing.
     */
    static Store.StoredFile receiveRange(Store store, Req r, String field) {
        Part part = r.files.get(field);
        if (part == null && !r.files.isEmpty()) {
            part = r.files.values().iterator().next();
        }
        byte[] data = part != null ? part.data : r.body;
        String name = r.get("fileName", part != null ? part.fileName : field);
        String uploadId = r.get("uploadId");
        long size = r.getLong("fileSize", data.length);
        long start = r.getLong("rangeStart", 0);
        byte[] whole;
        if (uploadId == null || (start == 0 && data.length >= size)) {
            whole = data;
        } else {
            JSONObject pending = store.find("pendingUploads", "uploadId", uploadId);
            if (pending == null) {
                pending = obj("uploadId", uploadId, "size", size, "data", new byte[(int) size], "received", 0L);
                store.coll("pendingUploads").add(pending);
            }
            byte[] buf = (byte[]) pending.get("data");
            System.arraycopy(data, 0, buf, (int) start, Math.min(data.length, buf.length - (int) start));
            long received = pending.getLongValue("received") + data.length;
            pending.put("received", received);
            if (received < size) {
                return null;
            }
            store.coll("pendingUploads").remove(pending);
            whole = buf;
        }
        return store.putFile(null, name, contentType(name, whole), whole);
    }

    /** Image bytes are served as images whatever the part said (RangeUploadTask sends octet-stream). */
    static String contentType(String name, byte[] data) {
        if (data.length > 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (data.length > 4 && data[0] == (byte) 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            return "image/png";
        }
        String n = name == null ? "" : name.toLowerCase(java.util.Locale.ROOT);
        if (n.endsWith(".gif")) {
            return "image/gif";
        }
        if (n.endsWith(".amr")) {
            return "audio/amr";
        }
        if (n.endsWith(".mp3")) {
            return "audio/mpeg";
        }
        return "application/octet-stream";
    }

    private Reply download(String id) {
        Store.StoredFile f = store.file(id);
        if (f == null) {
            return Reply.status(404, "no file " + id);
        }
        return Reply.bytes(f.data, f.contentType);
    }

    /** Avatar upload (PersonalPhotoBiz): stores the picture and makes it the teacher's head. */
    private Reply avatar(Req r) {
        JSONObject t = need(r);
        Part part = r.files.isEmpty() ? null : r.files.values().iterator().next();
        byte[] data = part != null ? part.data : r.body;
        Store.StoredFile f = store.putFile(null, "avatar.jpg", part != null ? part.contentType : "image/jpeg", data);
        t.put("headId", f.id);
        t.put("headType", "CUSTOM");
        stubserver.im.ImServer.current().headChanged(t.getString("userId"));
        return ok(f.id);
    }

    /** model.TeacherExt of the teacher. */
    JSONObject teacherExt(JSONObject t) {
        JSONObject o = obj("userId", t.getString("userId"), "userName", t.getString("userName"),
                "userRealName", t.getString("userRealName"), "userMobilePhone", t.getString("mobile"),
                "schoolName", store.school().getString("schoolName"), "domainId", store.school().getString("domainId"),
                "subjectName", t.getString("subjectName"), "headId", t.getString("headId"));
        StringBuilder classes = new StringBuilder();
        for (JSONObject c : store.classesOf(t)) {
            if (classes.length() > 0) {
                classes.append("、");
            }
            classes.append(store.clazzBean(c, false).getString("fullName"));
        }
        o.put("clazzName", classes.toString());
        return o;
    }

    /** model.UserExt of any user: a teacher's mobile, or a parent's mobile and children. */
    JSONObject userExt(String userId) {
        JSONObject t = store.teacher(userId);
        if (t != null) {
            return obj("userId", userId, "userName", t.getString("userName"), "mobile", t.getString("mobile"),
                    "userNameChanged", t.getBooleanValue("userNameChanged"), "children", new JSONArray());
        }
        JSONArray children = new JSONArray();
        String mobile = null;
        String userName = null;
        for (Object o : store.coll("students")) {
            JSONObject s = (JSONObject) o;
            JSONArray parents = s.getJSONArray("parents");
            if (parents == null) {
                continue;
            }
            for (Object po : parents) {
                JSONObject p = (JSONObject) po;
                if (userId != null && userId.equals(p.getString("userId"))) {
                    mobile = p.getString("mobile");
                    userName = p.getString("userName");
                    JSONObject c = store.clazz(s.getString("classId"));
                    children.add(obj("name", s.getString("userRealName"),
                            "clazz", c == null ? "" : store.clazzBean(c, false).getString("fullName"),
                            "relation", p.getString("relation")));
                }
            }
        }
        return obj("userId", userId, "userName", userName, "mobile", mobile, "userNameChanged", false, "children", children);
    }

    static byte[] png() {
        return Base64.getDecoder().decode(PNG_1X1);
    }
}
