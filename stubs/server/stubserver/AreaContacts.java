/*
 * Stand-in area on the HTTP side: the mobile numbers of the teacher's friends
 * (app.url.friends). Chat, friends and groups themselves run through the IM half.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stubserver.StandInServer.Reply;
import stubserver.StandInServer.Req;

class AreaContacts extends AreaBase {

    AreaContacts(Store store) {
        super(store);
    }

    @Override
    public Reply handle(Req r) throws Exception {
        if (r.is("GET", path("app.url.friends"))) {
            need(r);
            JSONArray out = new JSONArray();
            for (String id : r.getAll("userIds")) {
                String mobile = mobileOf(id);
                if (mobile != null) {
                    out.add(obj("userId", id, "mobile", mobile));
                }
            }
            return ok(out);
        }
        return null;
    }

    /** The mobile of a teacher or a parent, or null. */
    String mobileOf(String userId) {
        JSONObject t = store.teacher(userId);
        if (t != null) {
            return t.getString("mobile");
        }
        for (Object o : store.coll("students")) {
            JSONArray parents = ((JSONObject) o).getJSONArray("parents");
            if (parents != null) {
                for (Object p : parents) {
                    if (userId.equals(((JSONObject) p).getString("userId"))) {
                        return ((JSONObject) p).getString("mobile");
                    }
                }
            }
        }
        return null;
    }
}
