/*
 * Stand-in for the school platform's HTTP API (the server behind app.url.focusteach and
 * app.url.update), which is not part of this project. It listens on 127.0.0.1:18080, the address
 * that src/main/assets/app-publish.conf names, holds one school from seed.json in memory (Store)
 * and answers only the endpoints the app calls, in the {code, value} envelope that
 * util/OkHttpManager reads. The IM half of the stand-in shares the same Store.
 * Test scope only: nothing here ships with the app.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public class StandInServer {

    public static final String HOST = "127.0.0.1";
    /** The port of app.url.focusteach in the app's own settings. */
    public static final int PORT = java.net.URI.create(AreaBase.conf("app.url.focusteach")).getPort();
    public static final String BASE = "http://" + HOST + ":" + PORT;

    static final Logger LOG = Logger.getLogger("stubserver");

    private static StandInServer running;

    private final Store store;
    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Area> areas;

    /** One area of the platform: answers the requests it knows, null for the others. */
    interface Area {
        Reply handle(Req req) throws Exception;
    }

    private StandInServer(Store store) throws IOException {
        this.store = store;
        this.areas = Arrays.<Area>asList(new AreaFiles(store), new AreaShell(store), new AreaNotices(store),
                new AreaHomework(store), new AreaAnnouncements(store), new AreaContacts(store),
                new AreaOffice(store), new AreaForms(store), new AreaStaffLeave(store), new AreaMoralScan(store),
                new AreaAccount(store), new AreaSystem(store));
        http = HttpServer.create(new InetSocketAddress(HOST, PORT), 64);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stand-in-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        // started from a daemon thread, so the dispatcher thread (which inherits that) never
        // keeps a test JVM alive
        Thread starter = new Thread(http::start, "stand-in-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        LOG.info("stand-in HTTP server on " + BASE);
        stubserver.im.ImServer.start(store);
    }

    /** JVM-wide key of a Runnable that stops the running stand-in, whichever class loader started it. */
    private static final String GLOBAL_STOP = "stubserver.StandInServer.stop";

    /**
     * Starts the server with the seed school, or returns the one already running. A stand-in
     * started under another class loader (another Robolectric sandbox) is stopped first, since
     * the ports can only be held once.
     */
    public static synchronized StandInServer start() {
        if (running == null) {
            Object foreign = System.getProperties().get(GLOBAL_STOP);
            if (foreign instanceof Runnable) {
                ((Runnable) foreign).run();
            }
            try {
                running = new StandInServer(Store.fromSeed());
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server cannot listen on " + BASE, e);
            }
            final StandInServer started = running;
            System.getProperties().put(GLOBAL_STOP, (Runnable) started::stop);
        }
        return running;
    }

    /** The running server, or null. */
    public static synchronized StandInServer current() {
        return running;
    }

    public synchronized void stop() {
        http.stop(0);
        pool.shutdownNow();
        stubserver.im.ImServer.stopRunning();
        synchronized (StandInServer.class) {
            if (running == this) {
                running = null;
                System.getProperties().remove(GLOBAL_STOP);
            }
        }
    }

    public Store store() {
        return store;
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        Req req = null;
        try {
            req = Req.read(ex);
            reply = dispatch(req);
        } catch (Exception e) {
            LOG.warning("stand-in failed on " + ex.getRequestURI() + ": " + e);
            e.printStackTrace();
            reply = Reply.status(500, "server error: " + e);
        }
        if (req != null) {
            LOG.fine(req.method + " " + req.path + " " + req.params + " -> " + reply.status);
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        byte[] body = reply.body;
        ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } else {
            ex.close();
        }
    }

    private Reply dispatch(Req req) throws Exception {
        synchronized (store) {
            store.resolveToken(req);
            try {
                for (Area area : areas) {
                    Reply r = area.handle(req);
                    if (r != null) {
                        return r;
                    }
                }
            } catch (AreaBase.NoToken e) {
                return Reply.code(Store.CODE_TOKEN_INVALID, "token invalid");
            }
        }
        return Reply.status(404, "no such endpoint: " + req.method + " " + req.path);
    }

    // ------------------------------------------------------------------ request

    /** One parsed request: query, form and multipart fields in one map, files apart. */
    public static final class Req {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        /** Every value of a repeated field (userIds=a&userIds=b). */
        public final Map<String, List<String>> multi = new LinkedHashMap<>();
        public final Map<String, Part> files = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body = new byte[0];
        /** The teacher whose eduToken came with the request, or null. */
        public JSONObject user;

        Req(String method, String path) {
            this.method = method;
            this.path = path;
        }

        static Req read(HttpExchange ex) throws IOException {
            String rawPath = ex.getRequestURI().getRawPath();
            Req r = new Req(ex.getRequestMethod().toUpperCase(Locale.ROOT), decode(rawPath).replaceAll("/{2,}", "/"));
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                r.headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
            }
            parseForm(ex.getRequestURI().getRawQuery(), r.params, r.multi);
            r.body = readAll(ex.getRequestBody());
            String type = r.headers.getOrDefault("content-type", "");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(r.body, StandardCharsets.UTF_8), r.params, r.multi);
            } else if (type.startsWith("multipart/")) {
                Multipart.parse(type, r.body, r.params, r.multi, r.files);
            }
            return r;
        }

        public String get(String key) {
            return params.get(key);
        }

        /** All values of a field, repeated or comma separated. */
        public List<String> getAll(String key) {
            List<String> out = new ArrayList<>();
            for (String v : multi.getOrDefault(key, new ArrayList<String>())) {
                for (String x : v.split(",")) {
                    if (!x.trim().isEmpty()) {
                        out.add(x.trim());
                    }
                }
            }
            return out;
        }

        public String get(String key, String def) {
            String v = params.get(key);
            return v == null || v.isEmpty() ? def : v;
        }

        public long getLong(String key, long def) {
            try {
                return Long.parseLong(params.get(key).trim());
            } catch (Exception e) {
                return def;
            }
        }

        public int getInt(String key, int def) {
            return (int) getLong(key, def);
        }

        /** The "json" form field (or another) parsed as an object; empty object when absent. */
        public JSONObject json(String key) {
            String v = params.get(key);
            if (v == null || v.trim().isEmpty() || !v.trim().startsWith("{")) {
                return new JSONObject();
            }
            return JSON.parseObject(v);
        }

        public boolean is(String m, String p) {
            return method.equals(m) && path.equals(p);
        }

        public boolean isPath(String p) {
            return path.equals(p);
        }

        /** The tail of the path after prefix + "/", or null when the path does not start so. */
        public String tail(String prefix) {
            if (prefix != null && path.startsWith(prefix) && path.length() > prefix.length()) {
                String t = path.substring(prefix.length());
                if (prefix.endsWith("/")) {
                    return t;
                }
                return t.startsWith("/") ? t.substring(1) : null;
            }
            return null;
        }

        public String userId() {
            return user == null ? null : user.getString("userId");
        }
    }

    /** One uploaded file part. */
    public static final class Part {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        Part(String name, String fileName, String contentType, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static void parseForm(String raw, Map<String, String> into, Map<String, List<String>> multi) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                k = URLDecoder.decode(k, "UTF-8");
                v = URLDecoder.decode(v, "UTF-8");
            } catch (Exception e) {
                // a value that is not valid percent-encoding (the app does not encode its GET
                // parameters) is kept as it came
            }
            into.put(k, v);
            multi.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Minimal multipart/form-data reader: text fields into params, file parts into files. */
    static final class Multipart {
        static void parse(String contentType, byte[] body, Map<String, String> params, Map<String, List<String>> multi,
                Map<String, Part> files) {
            String boundary = null;
            for (String p : contentType.split(";")) {
                p = p.trim();
                if (p.startsWith("boundary=")) {
                    boundary = p.substring(9).replace("\"", "");
                }
            }
            if (boundary == null) {
                return;
            }
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start = skipCrlf(body, start);
                int next = indexOf(body, delim, start);
                if (next < 0) {
                    break;
                }
                int end = next;
                if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                    end -= 2;
                }
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd > 0 && headEnd <= end) {
                    String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                    byte[] data = Arrays.copyOfRange(body, headEnd + 4, end);
                    String name = attr(head, "name");
                    String fileName = attr(head, "filename");
                    String type = "application/octet-stream";
                    for (String line : head.split("\r\n")) {
                        if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) {
                            type = line.substring(13).trim();
                        }
                    }
                    if (fileName != null) {
                        files.put(name == null ? "file" : name, new Part(name, fileName, type, data));
                    } else if (name != null) {
                        params.put(name, new String(data, StandardCharsets.UTF_8));
                        multi.computeIfAbsent(name, x -> new ArrayList<>()).add(params.get(name));
                    }
                }
                pos = next;
            }
        }

        private static String attr(String head, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern
                    .compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static int skipCrlf(byte[] b, int i) {
            if (i + 1 < b.length && b[i] == '\r' && b[i + 1] == '\n') {
                return i + 2;
            }
            return i;
        }

        static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) {
                    if (hay[i + j] != needle[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    // ------------------------------------------------------------------ reply

    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        /** {"code":0,"value":value} */
        static Reply ok(Object value) {
            return code(0, value);
        }

        static Reply ok() {
            return code(0, "");
        }

        /** {"code":code,"value":value} */
        static Reply code(int code, Object value) {
            JSONObject o = new JSONObject(true);
            o.put("code", code);
            o.put("value", value);
            return json(o);
        }

        /** A JSON document without the envelope (the update and identity endpoints). */
        static Reply json(Object doc) {
            return new Reply(200, "application/json;charset=UTF-8",
                    JSON.toJSONString(doc, SerializerFeature.DisableCircularReferenceDetect,
                            SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
        }

        static Reply bytes(byte[] data, String contentType) {
            return new Reply(200, contentType, data);
        }

        static Reply html(String html) {
            return new Reply(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Reply status(int status, String text) {
            return new Reply(status, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        /** The code the envelope carries, for tests. */
        public int status() {
            return status;
        }
    }

    /** Small list builder used by the areas. */
    static <T> List<T> list() {
        return new ArrayList<>();
    }
}
