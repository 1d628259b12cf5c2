package com.obdedex.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's own server, which can't be had: a small working replacement on the JDK's
 * HttpServer, on 127.0.0.1 and a free port, keeping what it is sent in memory. Only tests and the
 * start command use it (through the app's own setting ApiUrls.baseUrl, see testutil/StandIn);
 * app code never calls it.
 *
 * Answers use the envelope the app's ResultModel / ListResultModel read:
 *   {"error":0,"message":"ok","msg":"ok","code":200,"data":...} (some callers read msg and code); a list: data = {"list":[...],"page_number":n,"total":n};
 *   a failure: error > 0 with a message (error 3 = not signed in, which makes the app sign out, as 4 and 5 would;
 *   so a missing row is 404 and a refused one 403).
 * The app sends its session as the headers "uid" and "token" (RequestManager's common params).
 *
 * HOW TO REGISTER ROUTES (one file an area, no edit here): write
 * stubs/server/com/obdedex/server/Routes<Area>.java, e.g. RoutesBooks, with
 *     public static void register(StandInServer s) {
 *         s.route("GET", "api/user/{uid}/plans", c -> c.page(s.where("plans", "uid", c.path("uid"))));
 *         s.route("POST", "api/plan", c -> { JsonObject row = c.form(); row.addProperty("id", s.nextId());
 *                                             s.table("plans").add(row); return row; });
 *     }
 * The core loads the Routes files named in AREAS by name when it starts. A path is written
 * without its leading "/"; {name} matches one part (c.path("name")), a last part {**} the rest
 * of the path (c.path("**")). c.param/intParam read query
 * and form fields (JSON bodies too), c.user() is the signed-in user row, c.requireUser() fails with
 * error 3 when there is none; a handler returns the "data" (any Gson-able object, null allowed),
 * throws Fail for an error answer, or returns a Raw for a non-JSON body. Registering a method and
 * path twice throws, so two areas never answer one path unknowingly. Rows are JsonObjects in
 * s.table(name) (a synchronized list); s.nextId() gives ids; uploaded files are kept in s.files
 * (object key -> body) and served back at {baseUrl}oss/{key} and at {baseUrl}{key}, where the app's
 * image and resource hosts point while ApiUrls.baseUrl is this server.
 */
public class StandInServer {

    public interface Handler {
        Object handle(Call c) throws Exception;
    }

    /** An error answer: {"error":error,"message":message}. */
    public static class Fail extends RuntimeException {
        public final int error;

        public Fail(int error, String message) {
            super(message);
            this.error = error;
        }
    }

    /** A body sent as it is (files, web pages). */
    public static class Raw {
        public final byte[] body;
        public final String contentType;
        public final int status;
        public final Map<String, String> headers = new HashMap<>();

        public Raw(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }
    }

    private static final String[] AREAS = {"Home", "Shell", "Web", "Api", "Account", "Editor", "Books", "Schedule", "Store", "Trend"};

    public static final Gson GSON = new Gson();

    private final List<Object[]> routes = new ArrayList<>();
    public final Map<String, Raw> files = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, String> smsCodes = Collections.synchronizedMap(new HashMap<String, String>());
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private final AtomicInteger ids = new AtomicInteger(1000);
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    /** Starts on 127.0.0.1 and a free port, with every Routes file registered. */
    public static StandInServer start() throws IOException {
        StandInServer s = new StandInServer();
        for (String area : AREAS) {
            try {
                Class.forName("com.obdedex.server.Routes" + area).getMethod("register", StandInServer.class).invoke(null, s);
            } catch (ClassNotFoundException e) {
                // that area has no routes yet
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Routes" + area, e);
            }
        }
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::serve);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The base url the app is pointed at, e.g. http://127.0.0.1:40123/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void route(String method, String path, Handler handler) {
        String[] parts = split(path);
        String shape = String.join("/", parts).replaceAll("\\{[^/}]*\\}", "{}");
        for (Object[] r : routes) {
            if (r[0].equals(method.toUpperCase()) && String.join("/", (String[]) r[1]).replaceAll("\\{[^/}]*\\}", "{}").equals(shape)) {
                throw new IllegalStateException("route registered twice: " + method + " " + path);
            }
        }
        routes.add(new Object[]{method.toUpperCase(), parts, handler});
    }

    public List<JsonObject> table(String name) {
        synchronized (tables) {
            List<JsonObject> t = tables.get(name);
            if (t == null) {
                t = Collections.synchronizedList(new ArrayList<JsonObject>());
                tables.put(name, t);
            }
            return t;
        }
    }

    public int nextId() {
        return ids.incrementAndGet();
    }

    /** The first row of a table whose field equals the value (as text), or null. */
    public JsonObject find(String table, String field, Object value) {
        List<JsonObject> rows = table(table);
        synchronized (rows) {
            for (JsonObject row : rows) {
                if (row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsString().equals(String.valueOf(value))) {
                    return row;
                }
            }
        }
        return null;
    }

    /** The rows of a table whose field equals the value (as text), in order. */
    public List<JsonObject> where(String table, String field, Object value) {
        List<JsonObject> rows = table(table);
        List<JsonObject> out = new ArrayList<>();
        synchronized (rows) {
            for (JsonObject row : rows) {
                if (row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsString().equals(String.valueOf(value))) {
                    out.add(row);
                }
            }
        }
        return out;
    }

    /** Makes a text-message code for a number and keeps it; the start command's log shows it. */
    public String newSmsCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("[stand-in server] SMS code for " + mobile + ": " + code);
        return code;
    }

    /** The last code sent to a number (what the user would read in the text message). */
    public String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** Whether the code is the one sent to the number; a code is used once. */
    public boolean useSmsCode(String mobile, String code) {
        return code != null && smsCodes.remove(mobile, code);
    }

    public String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    /** "METHOD path" of every call so far, in order. */
    public List<String> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    private static String[] split(String path) {
        int q = path.indexOf('?');
        if (q >= 0) path = path.substring(0, q);
        List<String> parts = new ArrayList<>();
        for (String p : path.split("/")) {
            if (!p.isEmpty()) parts.add(p);
        }
        return parts.toArray(new String[0]);
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "text/plain; charset=utf-8";
        try {
            Call c = new Call(this, ex);
            calls.add(c.method + " " + String.join("/", c.parts));
            Handler handler = match(c);
            Raw object = handler == null ? object(c) : null;
            if (object != null) {
                for (Map.Entry<String, String> h : object.headers.entrySet()) {
                    ex.getResponseHeaders().set(h.getKey(), h.getValue());
                }
                status = object.status;
                out = object.body;
                type = object.contentType;
            } else if (handler == null) {
                status = 404;
                out = envelope(404, "no such path: " + c.method + " /" + String.join("/", c.parts), null);
            } else {
                Object data;
                try {
                    data = handler.handle(c);
                } catch (Fail f) {
                    data = null;
                    out = envelope(f.error, f.getMessage(), null);
                    send(ex, status, type, out);
                    return;
                }
                if (data instanceof Raw) {
                    Raw raw = (Raw) data;
                    for (Map.Entry<String, String> h : raw.headers.entrySet()) {
                        ex.getResponseHeaders().set(h.getKey(), h.getValue());
                    }
                    status = raw.status;
                    out = raw.body;
                    type = raw.contentType;
                } else {
                    out = envelope(0, "ok", data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = envelope(500, String.valueOf(e), null);
        }
        send(ex, status, type, out);
    }

    /**
     * The OSS endpoint that the STS answer names (RoutesApi): the object key is the whole path, as
     * under a bucket's own domain. A signed PUT ("Authorization: OSS ...") keeps the file, or with
     * "x-oss-copy-source: /{bucket}/{key}" (the key encoded as in a path, as kept here) the source's
     * bytes and type (404 without one); GET and HEAD serve a kept one; null for any other call.
     */
    private Raw object(Call c) {
        String key = String.join("/", c.parts);
        String auth = c.header("authorization");
        if ("PUT".equals(c.method) && auth != null && auth.startsWith("OSS ")) {
            String type = c.header("content-type");
            String source = c.header("x-oss-copy-source");
            Raw kept = source != null ? files.get(source.substring(source.indexOf('/', 1) + 1))
                    : new Raw(200, c.body, type == null ? "application/octet-stream" : type);
            if (kept == null) return new Raw(404, new byte[0], "text/plain");
            files.put(key, kept);
            String etag = "\"" + Integer.toHexString(java.util.Arrays.hashCode(kept.body)) + "\"";
            Raw ok = source == null ? new Raw(200, new byte[0], "text/plain") : new Raw(200, ("<CopyObjectResult><LastModified>"
                    + java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS) + "</LastModified><ETag>" + etag
                    + "</ETag></CopyObjectResult>").getBytes(StandardCharsets.UTF_8), "application/xml");
            ok.headers.put("ETag", etag);
            ok.headers.put("x-oss-request-id", newToken());
            return ok;
        }
        return "GET".equals(c.method) || "HEAD".equals(c.method) ? files.get(key) : null;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || out.length == 0 ? -1 : out.length);
        if (!head && out.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    private synchronized Handler match(Call c) {
        for (Object[] r : routes) {
            String[] pattern = (String[]) r[1];
            boolean rest = pattern.length > 0 && pattern[pattern.length - 1].equals("{**}");
            if (!r[0].equals(c.method) || (rest ? c.parts.length < pattern.length : pattern.length != c.parts.length)) continue;
            Map<String, String> vars = new HashMap<>();
            boolean ok = true;
            for (int i = 0; i < pattern.length && ok; i++) {
                if (rest && i == pattern.length - 1) {
                    vars.put("**", String.join("/", java.util.Arrays.copyOfRange(c.parts, i, c.parts.length)));
                } else if (pattern[i].startsWith("{") && pattern[i].endsWith("}")) {
                    vars.put(pattern[i].substring(1, pattern[i].length() - 1), c.parts[i]);
                } else {
                    ok = pattern[i].equals(c.parts[i]);
                }
            }
            if (ok) {
                c.pathVars.putAll(vars);
                return (Handler) r[2];
            }
        }
        return null;
    }

    private static byte[] envelope(int error, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("message", message);
        o.addProperty("msg", message);
        o.addProperty("code", error == 0 ? 200 : error);
        o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** One request: its method, path parts, fields, headers, body and session. */
    public static class Call {
        public final StandInServer server;
        public final String method;
        public final String[] parts;
        public final Map<String, String> headers = new HashMap<>();
        public final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> pathVars = new HashMap<>();
        public final byte[] body;

        Call(StandInServer server, HttpExchange ex) throws IOException {
            this.server = server;
            method = ex.getRequestMethod().toUpperCase();
            parts = split(ex.getRequestURI().getRawPath());
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            parseForm(ex.getRequestURI().getRawQuery());
            body = readAll(ex.getRequestBody());
            String ct = headers.get("content-type");
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (ct != null && ct.contains("x-www-form-urlencoded")) {
                parseForm(text);
            } else if (text.startsWith("{") && (ct == null || ct.contains("json") || ct.contains("text"))) {
                try {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                        JsonElement v = e.getValue();
                        params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                    }
                } catch (RuntimeException notJsonFields) {
                    // a file body, read through c.body
                }
            }
        }

        private void parseForm(String raw) throws IOException {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
            return bo.toByteArray();
        }

        public String path(String name) {
            return pathVars.get(name);
        }

        public String param(String name) {
            return params.get(name);
        }

        public int intParam(String name, int def) {
            String v = params.get(name);
            try {
                return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** A field the call must carry; error 1 names it when it is missing or empty. */
        public String need(String name) {
            String v = params.get(name);
            if (v == null || v.trim().isEmpty()) throw new Fail(1, name + " is required");
            return v;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        /** The user the call's token belongs to, or null. */
        public JsonObject user() {
            String token = header("token");
            if (token == null) token = param("token");
            return token == null || token.isEmpty() ? null : server.find("users", "token", token);
        }

        public JsonObject requireUser() {
            JsonObject u = user();
            if (u == null) throw new Fail(3, "未登录");
            return u;
        }

        /** The fields sent, as a row (the session and time fields left out). */
        public JsonObject form() {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (!e.getKey().equals("ts") && !e.getKey().equals("_ts") && !e.getKey().equals("token") && !e.getKey().equals("uid")) {
                    o.addProperty(e.getKey(), e.getValue());
                }
            }
            return o;
        }

        /** The page the call asks for (page_number or page_num from 0, per_page) of the rows. */
        public JsonObject page(List<JsonObject> rows) {
            List<JsonObject> copy;
            synchronized (rows) {
                copy = new ArrayList<>(rows);
            }
            int page = intParam("page_number", intParam("page_num", 0));
            int per = intParam("per_page", 20);
            JsonArray list = new JsonArray();
            for (int i = page * per; i < Math.min(copy.size(), (page + 1) * per); i++) {
                list.add(copy.get(i));
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.addProperty("page_number", page);
            data.addProperty("total", copy.size());
            return data;
        }
    }
}
