/*
 * Stand-in area: account security (mobile check, SMS codes, password, mobile and
 * user name changes, binding a child), the visible scope setting and the app update endpoints.
 * No phone is here: each SMS code is written to the stand-in's log and kept in the store
 * (Store coll "sms", AreaAccount.lastSmsCode) for tests.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import stubserver.StandInServer.Reply;
import stubserver.StandInServer.Req;

class AreaAccount extends AreaBase {

    static final int WRONG_PASSWORD = 10016, NAME_TAKEN = 10010, SMS_MISMATCH_MOBILE = 10013, POLL_CODE_WRONG = 10012,
            NAME_MISMATCH = 10014, CHILD_REPEATED = 20013, TOO_MANY_PARENTS = 20007, MOBILE_TAKEN = 10024,
            SMS_TOO_OFTEN = 10025, MOBILE_UNKNOWN = 10029, SMS_WRONG = 40027, SMS_TOO_MANY_TRIES = 40028,
            PASSWORD_FORMAT = 90001, PASSWORD_DEFAULT = 90002;
    static final List<String> DEFAULT_PASSWORDS = Arrays.asList("123456", "000000", "111111", "888888");

    private final Random random = new Random();

    AreaAccount(Store store) {
        super(store);
    }

    /** The last SMS code sent to a mobile, or null. */
    static String lastSmsCode(Store store, String mobile) {
        JSONObject s = store.find("sms", "mobile", mobile);
        return s == null ? null : s.getString("code");
    }

    @Override
    public Reply handle(Req r) throws Exception {
        if (r.is("POST", path("app.url.mobile.exist"))) {
            return ok(String.valueOf(byMobile(r.get("mobile")) != null));
        }
        if (r.is("POST", path("app.url.sms"))) {
            return sendSms(r);
        }
        if (r.is("POST", path("app.url.verify.sms"))) {
            int c = checkSms(r.get("mobile"), r.get("smsCode"), false);
            return c == 0 ? ok() : code(c, "sms code wrong");
        }
        if (r.is("POST", path("app.url.password"))) {
            JSONObject t = byMobile(r.get("mobile"));
            if (t == null) {
                return code(MOBILE_UNKNOWN, "no such mobile");
            }
            int c = checkSms(r.get("mobile"), r.get("smsCode"), true);
            if (c != 0) {
                return code(c, "sms code wrong");
            }
            String pwd = r.get("password");
            if (pwd == null || !pwd.equals(r.get("confirmPassword"))) {
                return code(PASSWORD_FORMAT, "passwords differ");
            }
            return setPassword(t, pwd);
        }
        if (r.is("PUT", path("app.url.password"))) {
            JSONObject t = need(r);
            if (!t.getString("password").equals(r.get("oldPassword"))) {
                return code(WRONG_PASSWORD, "old password wrong");
            }
            return setPassword(t, r.get("newPassword"));
        }
        if (r.is("POST", path("app.url.verify-password"))) {
            JSONObject t = need(r);
            return t.getString("password").equals(r.get("password")) ? ok() : code(WRONG_PASSWORD, "password wrong");
        }
        if (r.is("PUT", path("app.url.user-name"))) {
            JSONObject t = need(r);
            if (!t.getString("password").equals(r.get("password"))) {
                return code(WRONG_PASSWORD, "password wrong");
            }
            String name = r.get("userName");
            JSONObject other = store.find("teachers", "userName", name);
            if (name == null || name.isEmpty() || (other != null && other != t)) {
                return code(NAME_TAKEN, "user name taken");
            }
            t.put("userName", name);
            t.put("userNameChanged", true);
            return ok();
        }
        if (r.is("PUT", "/services/focus-teach/change-mobile")) {
            JSONObject t = need(r);
            String mobile = r.get("mobile");
            if (checkSms(mobile, r.get("smsCode"), true) != 0) {
                return code(SMS_MISMATCH_MOBILE, "sms code does not match the mobile");
            }
            JSONObject other = byMobile(mobile);
            if (other != null && other != t) {
                return code(MOBILE_TAKEN, "mobile taken");
            }
            t.put("mobile", mobile);
            return ok();
        }
        if (r.is("GET", path("app.url.info.visible.scope"))) {
            JSONObject t = need(r);
            return ok(t.getIntValue("visibleScope") == 0 ? 1 : t.getIntValue("visibleScope"));
        }
        if (r.is("PUT", path("app.url.info.visible.scope"))) {
            JSONObject t = need(r);
            int scope = r.getInt("scope", 1);
            t.put("visibleScope", scope);
            return ok(scope);
        }
        if (r.is("GET", path("app.url.verify.code"))) {
            JSONObject s = byPollCode(r.get("code"));
            if (s == null) {
                return code(POLL_CODE_WRONG, "code wrong");
            }
            if (!s.getString("userRealName").equals(r.get("studentName"))) {
                return code(NAME_MISMATCH, "name does not match");
            }
            return ok(s.getString("userId"));
        }
        if (r.is("POST", path("app.url.children"))) {
            JSONObject t = need(r);
            JSONObject s = byPollCode(r.get("code"));
            if (s == null) {
                return code(POLL_CODE_WRONG, "code wrong");
            }
            if (!s.getString("userRealName").equals(r.get("studentName"))) {
                return code(NAME_MISMATCH, "name does not match");
            }
            JSONArray children = t.getJSONArray("childIds");
            if (children == null) {
                children = new JSONArray();
                t.put("childIds", children);
            }
            if (children.contains(s.getString("userId"))) {
                return code(CHILD_REPEATED, "child added before");
            }
            children.add(s.getString("userId"));
            return ok(obj("nickName", t.getString("userRealName"),
                    "clazzName", store.clazzBean(store.clazz(s.getString("classId")), false).getString("fullName")));
        }
        if (r.is("POST", path("app.url.parent"))) {
            JSONObject s = store.student(r.get("studentId"));
            if (s == null || !String.valueOf(r.get("code")).equals(s.getString("pollCode"))) {
                return code(POLL_CODE_WRONG, "code wrong");
            }
            int c = checkSms(r.get("mobile"), r.get("smsCode"), true);
            if (c != 0) {
                return code(c, "sms code wrong");
            }
            int p = passwordProblem(r.get("password"));
            if (p != 0) {
                return code(p, "password not allowed");
            }
            JSONArray parents = s.getJSONArray("parents");
            if (parents.size() >= 2) {
                return code(TOO_MANY_PARENTS, "too many parents");
            }
            parents.add(obj("userId", store.newId("p"), "userName", r.get("mobile"), "mobile", r.get("mobile"),
                    "password", r.get("password"), "userRealName", s.getString("userRealName") + "家长", "relation", "PARENT"));
            return ok();
        }
        return update(r);
    }

    JSONObject byMobile(String mobile) {
        return mobile == null ? null : store.find("teachers", "mobile", mobile);
    }

    JSONObject byPollCode(String code) {
        return code == null ? null : store.find("students", "pollCode", code);
    }

    static int passwordProblem(String pwd) {
        if (pwd == null || pwd.length() < 6 || pwd.length() > 20) {
            return PASSWORD_FORMAT;
        }
        return DEFAULT_PASSWORDS.contains(pwd) ? PASSWORD_DEFAULT : 0;
    }

    private Reply setPassword(JSONObject t, String pwd) {
        int p = passwordProblem(pwd);
        if (p != 0) {
            return code(p, "password not allowed");
        }
        t.put("password", pwd);
        return ok();
    }

    /**
     * SMS code for a flow: type 1 a number not yet known, 2 (forgot password) a teacher's number,
     * 3 (change or confirm the mobile, with token) a number no other teacher uses.
     */
    private Reply sendSms(Req r) {
        String mobile = r.get("mobile");
        String type = r.get("type", "1");
        JSONObject owner = byMobile(mobile);
        if ("2".equals(type) && owner == null) {
            return code(MOBILE_UNKNOWN, "no such mobile");
        }
        if ("3".equals(type)) {
            JSONObject t = need(r);
            if (owner != null && owner != t) {
                return code(MOBILE_TAKEN, "mobile taken");
            }
        }
        if ("1".equals(type) && owner != null) {
            return code(MOBILE_TAKEN, "mobile taken");
        }
        JSONObject s = store.find("sms", "mobile", mobile);
        if (s == null) {
            s = obj("mobile", mobile, "sent", new JSONArray());
            store.coll("sms").add(s);
        }
        JSONArray sent = s.getJSONArray("sent");
        int recent = 0;
        for (Object o : sent) {
            recent += store.now() - ((Number) o).longValue() < 60000 ? 1 : 0;
        }
        if (recent >= 5) {
            return code(SMS_TOO_OFTEN, "too often");
        }
        sent.add(store.now());
        String code = String.format("%06d", random.nextInt(1000000));
        s.put("code", code);
        s.put("type", type);
        s.put("fails", 0);
        StandInServer.LOG.info("SMS code for " + mobile + " (type " + type + "): " + code);
        return ok();
    }

    /** 0 when the code is the one last sent to the mobile; used ones stay valid for the flow's next step. */
    private int checkSms(String mobile, String code, boolean finalStep) {
        JSONObject s = mobile == null ? null : store.find("sms", "mobile", mobile);
        if (s == null || s.getString("code") == null) {
            return SMS_WRONG;
        }
        if (s.getIntValue("fails") >= 5) {
            return SMS_TOO_MANY_TRIES;
        }
        if (!s.getString("code").equals(code)) {
            s.put("fails", s.getIntValue("fails") + 1);
            return SMS_WRONG;
        }
        if (finalStep) {
            s.put("code", null);
        }
        return 0;
    }

    // ------------------------------------------------------------------ app update (app.url.update)

    private Reply update(Req r) {
        String base = "/update";
        if (r.is("GET", base + path("app.url.update.current.version"))) {
            JSONObject v = copy(store.seedObject("appVersion"));
            v.remove("apkText");
            String mine = r.get("version", "0");
            if (!newer(v.getString("upgradeVersion"), mine)) {
                v.put("upgradeAction", "NONE");
            }
            String token = store.newId("up");
            v.put("token", token);
            return StandInServer.Reply.json(v);
        }
        String token = r.tail(base + conf("app.url.update.advise").replaceAll("/$", ""));
        if (token != null && r.method.equals("GET")) {
            return StandInServer.Reply.json(obj("policy", "IMMEDIATE",
                    "download", StandInServer.BASE + base + conf("app.url.update.download") + token));
        }
        token = r.tail(base + conf("app.url.update.download").replaceAll("/$", ""));
        if (token != null && r.method.equals("GET")) {
            JSONObject v = store.seedObject("appVersion");
            String apk = v.getString("apkText") == null ? "stand-in apk " + v.getString("upgradeVersion") : v.getString("apkText");
            return StandInServer.Reply.bytes(apk.getBytes(StandardCharsets.UTF_8), "application/vnd.android.package-archive");
        }
        if (r.is("POST", base + path("app.url.update.complete"))) {
            store.coll("updateCompletes").add(obj("token", r.get("token"), "time", store.now()));
            return StandInServer.Reply.json(obj("code", 0));
        }
        return null;
    }

    /** Whether version a is newer than b (dotted numbers). */
    static boolean newer(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\."), y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
