// Stand-in for the game maker's platform server: an in-memory HTTP server on 127.0.0.1 that answers
// the requests the client's NetworkerHelper.sendPostRequest sends (users, heartbeat, orders, receipt
// checks, reports, notices, version check). Nothing is stored on disk; state ends with the process.
// Run alone:   java stubs/gameserver/GameServer.java <port> <gameKey>
// In process:  GameServer s = GameServer.start(port, gameKey); ... s.stop();   (port 0 = any free port)
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameServer {
    /** The six fields every request carries besides the event's own. */
    public static final Set<String> COMMON = Set.of("channelId", "gameId", "t", "lang", "deviceInfo", "sign");
    public static final String OK = "200", BAD_REQUEST = "400", BAD_SIGN = "401", DENIED = "403", NOT_FOUND = "404",
            CONFLICT = "409", REPEAT_LOGIN = "504", CLOSED = "505", INHERITED = "506";

    private static final class User {
        String pid, token, account, password, email = "", isBinding = "0", channelKey;
        int accountV;
        final List<String> servers = new ArrayList<>();

        Map<String, Object> json() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("pid", pid); m.put("token", token); m.put("account", account); m.put("password", password);
            m.put("email", email); m.put("isBinding", isBinding); m.put("accountV", String.valueOf(accountV));
            m.put("loginedSevers", new ArrayList<>(servers));
            return m;
        }
    }

    private static final class Reply {
        final String code, msg; final Object data;
        Reply(String code, String msg, Object data) { this.code = code; this.msg = msg; this.data = data; }
        String body() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", code); m.put("msg", msg);
            if (data != null) m.put("data", data);
            return json(m);
        }
    }

    private final String gameKey;
    private final HttpServer http;
    private final ExecutorService pool;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Set<String> closed = new HashSet<>();
    private final List<String> reqPaths = new ArrayList<>();
    private final List<Map<String, String>> reqParams = new ArrayList<>();
    private final List<Map<String, String>> notices = new ArrayList<>();
    private String latestVersion = "1.0.0", latestUrl = "";
    private int nextPid = 100001, nextOrder = 1;

    private GameServer(int port, String gameKey) throws IOException {
        this.gameKey = gameKey == null ? "" : gameKey;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "gameserver"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port, see {@link #port()}). */
    public static GameServer start(int port, String gameKey) {
        try {
            GameServer s = new GameServer(port, gameKey);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("GameServer cannot listen on 127.0.0.1:" + port, e);
        }
    }

    public void stop() { http.stop(0); pool.shutdownNow(); }
    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    // ---- what a test can read or set ----

    /** Decoded params (sign included) of every request to this path, oldest first; null path = all. */
    public synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> out = new ArrayList<>();
        for (int i = 0; i < reqPaths.size(); i++)
            if (path == null || path.equals(reqPaths.get(i))) out.add(new LinkedHashMap<>(reqParams.get(i)));
        return out;
    }
    /** The user's fields as strings (loginedSevers as JSON array text), or null if unknown. */
    public synchronized Map<String, String> user(String pid) {
        User u = users.get(pid);
        if (u == null) return null;
        Map<String, String> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : u.json().entrySet())
            m.put(e.getKey(), e.getValue() instanceof String ? (String) e.getValue() : json(e.getValue()));
        return m;
    }
    /** From now on every request of this pid answers 505. */
    public synchronized void closeAccount(String pid) { closed.add(pid); }
    public synchronized void addNotice(String title, String content) {
        Map<String, String> n = new LinkedHashMap<>();
        n.put("title", title); n.put("content", content);
        notices.add(n);
    }
    public synchronized void setLatestVersion(String version, String url) {
        latestVersion = version == null ? "0" : version;
        latestUrl = url == null ? "" : url;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.endsWith("/")) path += "/";
        Reply r;
        Map<String, String> p = new LinkedHashMap<>();
        try {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            p = parseForm(body);
            r = dispatch(path, p);
        } catch (Exception e) {
            r = new Reply("500", "server error: " + e, null);
        }
        System.out.println(logLine(path, p, r));
        byte[] out = r.body().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static String logLine(String path, Map<String, String> p, Reply r) {
        StringBuilder b = new StringBuilder("[GameServer] ").append(path);
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (COMMON.contains(e.getKey())) continue;
            String v = e.getValue().replace("\n", "\\n");
            b.append(' ').append(e.getKey()).append('=').append(v.length() > 80 ? v.substring(0, 77) + "..." : v);
        }
        for (String k : COMMON) if (!p.containsKey(k)) b.append(" [missing ").append(k).append(']');
        b.append(" -> ").append(r.code);
        if (!OK.equals(r.code)) b.append(" (").append(r.msg).append(')');
        else if (r.data instanceof Map && ((Map<?, ?>) r.data).containsKey("orderId"))
            b.append(" orderId=").append(((Map<?, ?>) r.data).get("orderId"));
        else if (r.data instanceof Map && ((Map<?, ?>) r.data).get("user") instanceof Map)
            b.append(" pid=").append(((Map<?, ?>) ((Map<?, ?>) r.data).get("user")).get("pid"));
        return b.toString();
    }

    private synchronized Reply dispatch(String path, Map<String, String> p) {
        reqPaths.add(path);
        reqParams.add(new LinkedHashMap<>(p));
        if (!ROUTES.contains(path)) return fail(NOT_FOUND, "unknown path " + path);
        if (!signOk(p)) return fail(BAD_SIGN, "bad sign");
        String pid = p.get("pid");
        if (pid != null && closed.contains(pid)) return fail(CLOSED, "account closed");
        switch (path) {
            case "/user/v1/local/login/": return localLogin(p);
            case "/user/v1/login/": return login(p);
            case "/user/v1/inherit/": return inherit(p);
            case "/channel/third/v1/login/": return channelLogin(p);
            case "/user/v1/binding/email/": return bindEmail(p);
            case "/user/v1/password/email/reset/": return resetPassword(p);
            case "/user/v1/beat/": return beat(p);
            case "/pay/v1/order/create/":
            case "/channel/third/v1/create/order/": return createOrder(p);
            case "/channels/v1/google/order/verify/": return verify(p, "data", "receipt", false);
            case "/channels/v1/amazon/order/verify/": return verify(p, "data", null, false);
            case "/channels/v1/au/order/verify/": return verify(p, "receipts", "receipt", true);
            case "/report/v1/send/": return ok(new LinkedHashMap<>());
            case "/notification/v1/list/": return ok(mapOf("notifications", new ArrayList<>(notices)));
            case "/version/v1/check/": return versionCheck(p);
            case "/server/v1/add/": return addServer(p);
            default: return fail(NOT_FOUND, "unknown path " + path);
        }
    }

    private static final Set<String> ROUTES = Set.of("/user/v1/local/login/", "/user/v1/login/", "/user/v1/inherit/",
            "/channel/third/v1/login/", "/user/v1/binding/email/", "/user/v1/password/email/reset/", "/user/v1/beat/",
            "/pay/v1/order/create/", "/channel/third/v1/create/order/", "/channels/v1/google/order/verify/",
            "/channels/v1/amazon/order/verify/", "/channels/v1/au/order/verify/", "/report/v1/send/",
            "/notification/v1/list/", "/version/v1/check/", "/server/v1/add/");

    // ---- endpoints ----

    private Reply localLogin(Map<String, String> p) {
        String account = p.get("account");
        if (empty(account)) return fail(BAD_REQUEST, "missing account");
        User u = null;
        for (User x : users.values()) if (account.equals(x.account)) { u = x; break; }
        if (u == null) { u = newUser(); u.account = account; u.password = hex(4); }
        if (closed.contains(u.pid)) return fail(CLOSED, "account closed");
        u.token = hex(16);
        return userReply(u);
    }

    private Reply login(Map<String, String> p) {
        String account = p.get("account"), password = p.get("password");
        if (empty(account) || empty(password)) return fail(BAD_REQUEST, "missing account or password");
        User u = byAccount(account);
        if (u == null) return fail(DENIED, "unknown account");
        if (closed.contains(u.pid)) return fail(CLOSED, "account closed");
        if (!password.equals(u.password)) return fail(DENIED, "wrong password");
        if (num(p.get("accountV")) < u.accountV)
            return fail(INHERITED, "This account has been moved to another device.\\nPlease log in again.");
        u.token = hex(16);
        return userReply(u);
    }

    private Reply inherit(Map<String, String> p) {
        String email = p.get("account"), password = p.get("password");
        if (empty(email) || empty(password)) return fail(BAD_REQUEST, "missing account or password");
        User u = byEmail(email);
        if (u == null || !password.equals(u.password)) return fail(DENIED, "wrong e-mail or password");
        if (closed.contains(u.pid)) return fail(CLOSED, "account closed");
        u.accountV++;
        u.token = hex(16);
        return userReply(u);
    }

    private Reply channelLogin(Map<String, String> p) {
        StringBuilder key = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (COMMON.contains(e.getKey())) continue;
            if (key.length() > 0) key.append('&');
            key.append(e.getKey()).append('=').append(e.getValue());
        }
        User u = null;
        for (User x : users.values()) if (key.toString().equals(x.channelKey)) { u = x; break; }
        if (u == null) { u = newUser(); u.channelKey = key.toString(); u.account = "channel_" + u.pid; u.password = hex(4); }
        if (closed.contains(u.pid)) return fail(CLOSED, "account closed");
        u.token = hex(16);
        return userReply(u);
    }

    private Reply bindEmail(Map<String, String> p) {
        String email = p.get("email"), password = p.get("password");
        User u = users.get(p.get("pid"));
        if (u == null) return fail(DENIED, "unknown pid");
        if (!u.token.equals(p.get("token"))) return fail(DENIED, "invalid token");
        if (empty(email) || empty(password)) return fail(BAD_REQUEST, "missing email or password");
        User other = byEmail(email);
        if (other != null && other != u) return fail(CONFLICT, "e-mail already bound to another account");
        u.email = email; u.password = password; u.isBinding = "1";
        return userReply(u);
    }

    private Reply resetPassword(Map<String, String> p) {
        String email = p.get("email"), password = p.get("password");
        if (empty(email) || empty(password)) return fail(BAD_REQUEST, "missing email or password");
        User u = byEmail(email);
        if (u == null) return fail(DENIED, "unknown e-mail");
        if (closed.contains(u.pid)) return fail(CLOSED, "account closed");
        u.password = password;
        return userReply(u);
    }

    private Reply beat(Map<String, String> p) {
        User u = users.get(p.get("pid"));
        if (u == null) return fail(DENIED, "unknown pid");
        if (num(p.get("accountV")) < u.accountV)
            return fail(INHERITED, "This account has been moved to another device.\\nPlease log in again.");
        if (!u.token.equals(p.get("token"))) return fail(REPEAT_LOGIN, "This account has logged in on another device.");
        return ok(new LinkedHashMap<>());
    }

    /** An order only for a known user with the current token. */
    private Reply createOrder(Map<String, String> p) {
        User u = users.get(p.get("pid"));
        if (u == null) return fail(DENIED, "unknown pid");
        if (!u.token.equals(p.get("token"))) return fail(DENIED, "invalid token");
        return ok(mapOf("orderId", String.format("FY%d%04d", System.currentTimeMillis(), nextOrder++)));
    }

    /** Each entry with a non-empty receipt (a string, or an object's receiptField) is answered "success". */
    private Reply verify(Map<String, String> p, String field, String receiptField, boolean asTransactions) {
        Object parsed;
        try { parsed = Json.parse(p.getOrDefault(field, "")); } catch (RuntimeException e) { parsed = null; }
        if (!(parsed instanceof Map)) return fail(BAD_REQUEST, "bad " + field);
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) parsed).entrySet()) {
            Object v = e.getValue();
            Object receipt = v instanceof Map && receiptField != null ? ((Map<?, ?>) v).get(receiptField) : v;
            boolean good = receipt instanceof String && !((String) receipt).isEmpty();
            result.put(String.valueOf(e.getKey()), good ? "success" : "fail");
        }
        return ok(asTransactions ? mapOf("transactions", result) : result);
    }

    private Reply versionCheck(Map<String, String> p) {
        String v = p.get("version");
        boolean older = !empty(v) && compareVersions(v, latestVersion) < 0;
        Map<String, Object> d = mapOf("status", older ? "1" : "0");
        d.put("url", older ? latestUrl : "");
        return ok(d);
    }

    private Reply addServer(Map<String, String> p) {
        User u = users.get(p.get("pid"));
        if (u == null) return fail(DENIED, "unknown pid");
        String sid = p.get("serverId");
        if (empty(sid)) return fail(BAD_REQUEST, "missing serverId");
        if (!u.servers.contains(sid)) u.servers.add(sid);
        return ok(mapOf("loginedSevers", new ArrayList<>(u.servers)));
    }

    // ---- helpers ----

    private User newUser() {
        User u = new User();
        u.pid = String.valueOf(nextPid++);
        users.put(u.pid, u);
        return u;
    }
    private User byAccount(String account) {
        for (User u : users.values()) if (account.equals(u.account)) return u;
        return byEmail(account);
    }
    private User byEmail(String email) {
        for (User u : users.values()) if ("1".equals(u.isBinding) && email.equals(u.email)) return u;
        return null;
    }
    private Reply userReply(User u) { return ok(mapOf("user", u.json())); }
    private static Reply ok(Object data) { return new Reply(OK, "success", data); }
    private static Reply fail(String code, String msg) { return new Reply(code, msg, null); }
    private static Map<String, Object> mapOf(String k, Object v) { Map<String, Object> m = new LinkedHashMap<>(); m.put(k, v); return m; }
    private static boolean empty(String s) { return s == null || s.isEmpty(); }
    private static int num(String s) { try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return 0; } }
    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** Compares dotted versions number by number ("1.10" > "1.9"); missing or non-numeric parts count as 0. */
    public static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(lead(i < x.length ? x[i] : ""), lead(i < y.length ? y[i] : ""));
            if (c != 0) return c;
        }
        return 0;
    }
    private static long lead(String s) {
        int n = 0;
        while (n < s.length() && n < 18 && Character.isDigit(s.charAt(n))) n++;
        return n == 0 ? 0 : Long.parseLong(s.substring(0, n));
    }

    /** sign = md5(sorted "k=v&k=v" of the decoded other fields + gameKey). Client hashes with its default charset. */
    private boolean signOk(Map<String, String> p) {
        String sign = p.get("sign");
        if (empty(sign)) return false;
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if ("sign".equals(e.getKey())) continue;
            if (b.length() > 0) b.append('&');
            b.append(e.getKey()).append('=').append(e.getValue());
        }
        String text = b.append(gameKey).toString();
        return sign.equals(md5(text, StandardCharsets.UTF_8)) || sign.equals(md5(text, Charset.defaultCharset()));
    }
    public static String md5(String s, Charset cs) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(cs))) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- JSON: writer (every scalar as a string) and a small reader ----

    static String json(Object v) { StringBuilder b = new StringBuilder(); write(b, v); return b.toString(); }
    private static void write(StringBuilder b, Object v) {
        if (v == null) { b.append("null"); return; }
        if (v instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                b.append(sep); sep = ",";
                quote(b, String.valueOf(e.getKey())); b.append(':'); write(b, e.getValue());
            }
            b.append('}');
        } else if (v instanceof Collection) {
            b.append('[');
            String sep = "";
            for (Object x : (Collection<?>) v) { b.append(sep); sep = ","; write(b, x); }
            b.append(']');
        } else quote(b, String.valueOf(v));
    }
    private static void quote(StringBuilder b, String s) {
        b.append('"');
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default: if (c < 0x20) b.append(String.format("\\u%04x", (int) c)); else b.append(c);
            }
        }
        b.append('"');
    }

    /** Reads JSON text into Map / List / String (numbers and true/false as their text, null as null). */
    static final class Json {
        private final String s; private int i;
        private Json(String s) { this.s = s; }
        static Object parse(String s) {
            Json j = new Json(s);
            Object v = j.value();
            j.ws();
            if (j.i != s.length()) throw new IllegalArgumentException("trailing text at " + j.i);
            return v;
        }
        private Object value() {
            ws();
            if (i >= s.length()) throw new IllegalArgumentException("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                ws();
                if (eat('}')) return m;
                do { ws(); String k = string(); ws(); expect(':'); m.put(k, value()); ws(); } while (eat(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                ws();
                if (eat(']')) return l;
                do { l.add(value()); ws(); } while (eat(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            int st = i;
            while (i < s.length() && "{}[]:,\" \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            if (st == i) throw new IllegalArgumentException("unexpected '" + c + "' at " + i);
            String w = s.substring(st, i);
            return "null".equals(w) ? null : w;
        }
        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw new IllegalArgumentException("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 'r': b.append('\r'); break;
                    case 't': b.append('\t'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
        }
        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
        private boolean eat(char c) { if (i < s.length() && s.charAt(i) == c) { i++; return true; } return false; }
        private void expect(char c) { if (!eat(c)) throw new IllegalArgumentException("expected '" + c + "' at " + i); }
    }

    public static void main(String[] args) {
        if (args.length < 2) {
            System.err.println("usage: java stubs/gameserver/GameServer.java <port> <gameKey>");
            System.exit(2);
        }
        GameServer s = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("[GameServer] listening on " + s.baseUrl() + " (in memory, Ctrl-C to stop)");
    }
}
