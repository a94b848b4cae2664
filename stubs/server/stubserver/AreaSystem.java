/*
 * Stand-in area on the HTTP side: the crash reports (app.url.update +
 * app.url.report.crash), the user log uploads the server asks for (app.url.log.upload), the IP
 * report of MenuBiz, and the platform's H5 pages (AreaForms.page).
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import stubserver.StandInServer.Reply;
import stubserver.StandInServer.Req;

class AreaSystem extends AreaBase {

    private final AreaForms forms;

    AreaSystem(Store store) {
        super(store);
        forms = new AreaForms(store);
    }

    @Override
    public Reply handle(Req r) throws Exception {
        if (r.is("POST", "/update" + path("app.url.report.crash"))) {
            return received("crashReports", r, "myfile");
        }
        if (r.is("POST", path("app.url.log.upload").replace(StandInServer.BASE, ""))) {
            return received("logUploads", r, "file");
        }
        String uid = r.tail(path("app.url.ip.upload").replace(StandInServer.BASE, ""));
        if (uid != null && r.method.equals("GET")) {
            store.coll("ipReports").add(obj("userId", uid, "time", store.now(),
                    "userAgent", r.headers.get("user-agent")));
            return ok();
        }
        if (r.method.equals("GET") && !r.path.startsWith("/services/")) {
            return forms.page(r);
        }
        return null;
    }

    /**
     * Stores an uploaded report (a RangeUploadTask: ranges joined by uploadId) with its form
     * fields; the last range answers the file id as plain text.
     */
    private Reply received(String coll, Req r, String field) {
        Store.StoredFile f = AreaFiles.receiveRange(store, r, field);
        if (f == null) {
            return Reply.status(200, "range received");
        }
        JSONObject rec = obj("fileId", f.id, "fileName", f.name, "size", f.data.length, "time", store.now());
        rec.putAll(r.params);
        store.coll(coll).add(rec);
        return Reply.status(200, f.id);
    }
}
