/*
 * Stand-in of the app's backend server, for the tests and the runner: an HTTP server on
 * 127.0.0.1:18080, the address that src/main/assets/app-*.properties name. It keeps users,
 * sessions, SMS codes, developers and the version on offer in memory, loaded afresh on each
 * start() from backend.json beside this class, and checks each signed request's digest the way
 * util/Util and web/BackendService compute it. A sent SMS code lands in an outbox (lastSms).
 * It answers only the endpoints the app's screens call; each screen brought in adds its own.
 */
package com.unicom.zing.qrgo.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

public class BackendServer {
    public static final int PORT = 18080;
    /** The stand-in's own address, as the data's links name it. */
    static final String ADDRESS = "http://127.0.0.1:" + PORT;
    private static final String DATA_DIR = "stubs/backend/com/unicom/zing/qrgo/backend/";

    /** An endpoint: the request's parameters and, for a signed one, the session's user. */
    interface Call {
        JSONObject answer(Map<String, String> p, JSONObject user);
    }

    /** Endpoints that need no session, and those that need a session and a right digest. */
    final Map<String, Call> open = new HashMap<>();
    final Map<String, Call> signed = new HashMap<>();
    /** Other answers than JSON (images, files), by path prefix (the longest wins); the handler sends its reply. */
    final Map<String, HttpHandler> raw = new HashMap<>();
    /** The data files of the areas of screens, merged into data on each start(). */
    private final List<String> files = new ArrayList<>();

    private HttpServer server;
    JSONObject data;
    /** uid → {secret, token}; the secret is the app's userLogin.checkCodeStr, which signs. */
    final Map<String, JSONObject> sessions = new HashMap<>();
    private final Map<String, String> loginCodes = new HashMap<>(); // phone → SMS code
    private final Map<String, String> resetCodes = new HashMap<>(); // phone → SMS code
    private final Map<String, String> bindCodes = new HashMap<>(); // uid/developerId → SMS code
    private final Map<String, String> outbox = new HashMap<>(); // phone → last SMS code sent
    private final Random random = new SecureRandom();

    public BackendServer() {
        open.put("/user-server/captcha", (p, u) -> sendCode(p.get("userPhoneNum"), loginCodes));
        open.put("/user-server/captcha4ModifyPassword", (p, u) -> sendCode(p.get("userPhoneNum"), resetCodes));
        // Login signs with the SMS code, password login with the password's MD5 (kept so here).
        open.put("/user-server/login", (p, u) -> login(p, loginCodes.get(p.get("userPhoneNum")), "验证码错误"));
        open.put("/user-server/loginByPassword", (p, u) -> {
            JSONObject user = find("users", "phoneNo", p.get("userPhoneNum"));
            return login(p, user == null ? null : user.getString("password"), "手机号或密码错误");
        });
        open.put("/user-server/checkCaptcha", (p, u) ->
                matches(p.get("checkCodeStr"), resetCodes.get(p.get("userPhoneNum"))) ? code("0", "验证通过") : fail("验证码错误"));
        open.put("/user-server/modifyPassword", (p, u) -> {
            String phone = p.get("userPhoneNum");
            if (!matches(p.get("checkCodeStr"), resetCodes.get(phone))) return fail("验证码错误");
            resetCodes.remove(phone);
            find("users", "phoneNo", phone).put("password", p.get("password"));
            return code("0", "密码修改成功");
        });
        open.put("/query-server/user/checkLogin", (p, u) ->
                signedUser(p) != null ? rsp("0000", "已登录", null) : rsp("1003", "登录已失效，请重新登录", null));
        // Always succeeds (the app clears its data only then); ends the session if signed by it.
        open.put("/user-server/logout", (p, u) -> {
            JSONObject user = signedUser(p);
            if (user != null) sessions.remove(user.getString("uid"));
            return code("0", "已退出");
        });

        signed.put("/query-server/user/versionCheck", (p, u) -> rsp("0000", "成功", data.getJSONObject("version")));
        signed.put("/user-server/dev/list", (p, u) -> {
            JSONArray devList = new JSONArray();
            Map<String, JSONObject> departs = new LinkedHashMap<>();
            for (Object o : data.getJSONArray("developers")) {
                JSONObject dev = (JSONObject) o, row = devRow(dev);
                devList.add(row);
                JSONObject depart = departs.get(dev.getString("departCode"));
                if (depart == null) {
                    depart = new JSONObject();
                    depart.put("departCode", dev.getString("departCode"));
                    depart.put("departName", dev.getString("departName"));
                    depart.put("devList", new JSONArray());
                    departs.put(dev.getString("departCode"), depart);
                }
                depart.getJSONArray("devList").add(row);
            }
            JSONObject reply = code("0", "成功");
            reply.put("devList", devList);
            reply.put("depList", new ArrayList<>(departs.values()));
            return reply;
        });
        // By id or phone number, or a part of the name.
        signed.put("/user-server/dev/qryDevelopers", (p, u) -> {
            String q = p.containsKey("identity") ? p.get("identity").trim() : "";
            JSONArray devList = new JSONArray();
            for (Object o : data.getJSONArray("developers")) {
                JSONObject dev = (JSONObject) o;
                if (q.equals(dev.getString("id")) || q.equals(dev.getString("tel")) || dev.getString("name").contains(q)) {
                    devList.add(devRow(dev));
                }
            }
            JSONObject reply = code("0", "成功");
            reply.put("devList", devList);
            return reply;
        });
        // The developer's consent: a code sent to the developer's phone.
        signed.put("/user-server/dev/bindApply", (p, u) -> {
            JSONObject dev = find("developers", "id", p.get("developerId"));
            if (dev == null) return fail("发展人不存在");
            bindCodes.put(u.getString("uid") + "/" + dev.getString("id"), sms(dev.getString("tel")));
            return code("0", "验证码已发送");
        });
        // Binding needs the developer's code, except binding oneself, or a "dev" user binding from
        // its plain list (DeveloperListFragment sends no code).
        signed.put("/user-server/dev/bind", (p, u) -> {
            JSONObject dev = find("developers", "id", p.get("targetDevId"));
            if (dev == null) return bindFailure("发展人不存在");
            String key = u.getString("uid") + "/" + dev.getString("id");
            boolean free = p.get("captcha") == null
                    && (dev.getString("tel").equals(u.getString("phoneNo")) || "dev".equals(u.getString("userSource")));
            if (!free && !matches(p.get("captcha"), bindCodes.get(key))) return bindFailure("验证码错误");
            bindCodes.remove(key);
            u.put("devId", dev.getString("id"));
            u.put("devName", dev.getString("name"));
            u.put("devPhoneNo", dev.getString("tel"));
            u.put("groupId", dev.getString("groupId"));
            JSONObject reply = view(u);
            reply.putAll(code("0", "绑定成功"));
            return reply;
        });
        Download.register(this);
        Workbench.register(this);
        Orders.register(this);
        Statistics.register(this);
        Bridge.register(this);
        Decoration.register(this);
        Goods.register(this);
        Sms.register(this);
        Ess.register(this);
        Readers.register(this);
        Messages.register(this);
        Profile.register(this);
    }

    /** Loads the data afresh and listens on 127.0.0.1:18080. */
    public synchronized void start() throws IOException {
        data = load("backend.json");
        for (String file : files) {
            for (Map.Entry<String, Object> e : load(file).entrySet()) {
                Object had = data.get(e.getKey());
                if (had instanceof JSONObject && e.getValue() instanceof JSONObject) {
                    ((JSONObject) had).putAll((JSONObject) e.getValue());
                } else {
                    data.put(e.getKey(), e.getValue());
                }
            }
        }
        sessions.clear();
        loginCodes.clear();
        resetCodes.clear();
        bindCodes.clear();
        outbox.clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** An area's data file beside backend.json, merged into data (objects one level deep) on start(). */
    void uses(String file) {
        files.add(file);
    }

    private static JSONObject load(String file) throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream(file);
        if (in == null) in = new FileInputStream(new File(System.getProperty("basedir", "."), DATA_DIR + file));
        return JSON.parseObject(read(in));
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The last SMS code sent to the phone, or null. */
    public synchronized String lastSms(String phone) {
        return outbox.get(phone);
    }

    /** Changes the version on offer: below supportTo an update is forced, below recommendTo offered. */
    public synchronized void setVersion(String supportTo, String recommendTo, String versionId) {
        JSONObject version = data.getJSONObject("version");
        version.put("supportTo", supportTo);
        version.put("recommendTo", recommendTo);
        version.put("versionId", versionId);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String prefix = null; // the longest that the path starts with
            for (String r : raw.keySet()) {
                if (path.startsWith(r) && (prefix == null || r.length() > prefix.length())) prefix = r;
            }
            if (prefix != null) {
                raw.get(prefix).handle(ex);
                return;
            }
            if (path.startsWith("/web/") && path.endsWith(".html")) {
                String html = page(path.substring(5, path.length() - 5), ex.getRequestHeaders().getFirst("Cookie"));
                send(ex, html == null ? 404 : 200, "text/html", html == null ? "" : html);
            } else {
                // A POST signs its form body only (a query in the path, like "?suitType=a", is not signed).
                boolean post = "POST".equals(ex.getRequestMethod());
                JSONObject reply = answer(path, parse(post ? read(ex.getRequestBody()) : ex.getRequestURI().getRawQuery()));
                send(ex, reply == null ? 404 : 200, "application/json", reply == null ? "{}" : JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private synchronized JSONObject answer(String path, Map<String, String> p) {
        Call call = open.get(path);
        if (call != null) return call.answer(p, null);
        call = signed.get(path);
        if (call == null) return null;
        JSONObject user = signedUser(p);
        return user == null ? code("2", "认证失败，请重新登录") : call.answer(p, user);
    }

    /** A tab page of the data, greeting the user whose token the _msgo_ cookie carries. */
    private synchronized String page(String name, String cookie) {
        String html = data.getJSONObject("pages").getString(name);
        String userName = "";
        for (Map.Entry<String, JSONObject> s : sessions.entrySet()) {
            if (cookie != null && cookie.contains("_msgo_=" + s.getValue().getString("token"))) {
                userName = find("users", "uid", s.getKey()).getString("userName");
            }
        }
        return html == null ? null : html.replace("{userName}", userName);
    }

    JSONObject sendCode(String phone, Map<String, String> codes) {
        if (find("users", "phoneNo", phone) == null) return fail("该手机号码未注册");
        codes.put(phone, sms(phone));
        return code("0", "验证码已发送");
    }

    String sms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        outbox.put(phone, code);
        return code;
    }

    /**
     * Signed with the phone number and the secret; opens a session whose secret the reply hands
     * back as "captcha" (LoginActivity keeps it as userLogin.checkCodeStr when a developer is
     * bound, and otherwise keeps the very same secret it signed with).
     */
    private JSONObject login(Map<String, String> p, String secret, String wrong) {
        String phone = p.get("userPhoneNum");
        JSONObject user = find("users", "phoneNo", phone);
        if (user == null) return fail("该手机号码未注册");
        if (!digestOk(p, phone, secret)) return fail(wrong);
        loginCodes.remove(phone);
        JSONObject session = new JSONObject();
        session.put("secret", secret);
        session.put("token", UUID.randomUUID().toString().replace("-", ""));
        sessions.put(user.getString("uid"), session);
        JSONObject reply = view(user);
        reply.put("token", session.get("token"));
        reply.put("captcha", secret);
        reply.putAll(code("0", "登录成功"));
        return reply;
    }

    /** The user of a live session whose secret gives the request's digest, else null. */
    JSONObject signedUser(Map<String, String> p) {
        String uid = p.get("uid");
        JSONObject session = uid == null ? null : sessions.get(uid);
        return session != null && digestOk(p, uid, session.getString("secret")) ? find("users", "uid", uid) : null;
    }

    /** MD5 of "who$secret$k1$v1$...$kn$vn$secret$who" over the other parameters in key order (Util.getDigest). */
    private static boolean digestOk(Map<String, String> p, String who, String secret) {
        if (secret == null) return false;
        StringBuilder b = new StringBuilder(who).append('$').append(secret).append('$');
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!"digest".equals(e.getKey())) b.append(e.getKey()).append('$').append(e.getValue()).append('$');
        }
        b.append(secret).append('$').append(who);
        return md5(b.toString()).equals(p.get("digest"));
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", x));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean matches(String given, String expected) {
        return expected != null && expected.equals(given);
    }

    JSONObject find(String list, String key, String value) {
        for (Object o : data.getJSONArray(list)) {
            if (value != null && value.equals(((JSONObject) o).getString(key))) return (JSONObject) o;
        }
        return null;
    }

    /** The user's fields as the app stores them in userInfo (all but the password). */
    static JSONObject view(JSONObject user) {
        JSONObject v = user.clone();
        v.remove("password");
        return v;
    }

    private static JSONObject devRow(JSONObject dev) {
        JSONObject row = new JSONObject();
        for (String k : new String[]{"id", "name", "tel", "departName"}) row.put(k, dev.get(k));
        return row;
    }

    static JSONObject code(String code, String desc) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("desc", desc);
        return reply;
    }

    static JSONObject fail(String desc) {
        return code("1", desc);
    }

    /** BindAnyDeveloperActivity shows rspDesc, BindDeveloperActivity desc. */
    private static JSONObject bindFailure(String desc) {
        JSONObject reply = fail(desc);
        reply.put("rspDesc", desc);
        return reply;
    }

    static JSONObject rsp(String rspCode, String rspDesc, JSONObject rspBody) {
        JSONObject reply = new JSONObject();
        reply.put("rspCode", rspCode);
        reply.put("rspDesc", rspDesc);
        reply.put("rspBody", rspBody == null ? new JSONObject() : rspBody);
        return reply;
    }

    static Map<String, String> parse(String query) throws IOException {
        Map<String, String> p = new HashMap<>();
        if (query == null) return p;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return p;
    }

    static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** A size x size PNG of one solid shape on white: a circle, or a square with a margin. */
    static byte[] png(int size, Color color, boolean circle) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, size, size);
        g.setColor(color);
        if (circle) {
            g.fillOval(size / 16, size / 16, size - size / 8, size - size / 8);
        } else {
            g.fillRect(size / 6, size / 6, size - size / 3, size - size / 3);
        }
        g.dispose();
        return png(image);
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
