/*
 * Stand-in for the app's own HTTP backend, which can't be had here. Plain JDK HTTP
 * server + Gson, listening on 127.0.0.1. It does the work from what the app sends: tokens,
 * SMS codes, users and logins live in memory; the catalogue comes from /catalog.json (Catalog).
 *
 * Wire protocol (README.md): POST /api/{method} with {"token":"...","data":{...}};
 * reply {"out_code":0|1,"out_msg":"...","out_bodydata":"<string>"} (0 = success; for calls the
 * app reads as JSONObject the body string is JSON text). GET serves the images it names (solid
 * colour PNGs made on demand, and uploaded ones), the APK of checkAndroidVersion, and a minimal
 * HTML page for the catalogue's web paths; anything else is 404.
 *
 * Public API (for tests and the start host):
 *   new BackendServer(int port)   port 0 = any free port
 *   start(), stop(), baseUrl()    baseUrl() = "http://127.0.0.1:<port>", no trailing slash
 *   smsCode(String phone)         the last code sent to that phone (also printed "[SMS] <phone> code <code>")
 *   setIsUse(int)                 appInit's Is_Use (default 0; 1 keeps the app on its error image)
 *   setAppVersion(String)         checkAndroidVersion's version (default "1.0.0", the app's own)
 *   addUser(phone, password)      a registered user, as register would make it
 *   bindOpenid(openid, phone)     a WeChat/QQ openid bound to that user, as oauthLogin would
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendServer {
    static final String APP_USER = "androidadmin", APP_SECRET = "PASSWORD_PLACEHOLDER";
    static final String COOKIE = "tdmall_cookie_user_name_appclientId";
    static final String DEFAULT_AVATAR = "/upload/avatar/default.png";

    /** A failed call: its message becomes out_msg with out_code 1. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        Fail(String msg) { super(msg, null, false, false); }
    }

    static class User {
        String phone, password, nick, avatar = DEFAULT_AVATAR;
        int sex, messages;
        Map<String, Object> model() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("USER_NAME", phone);
            m.put("NICK_NAME", nick);
            m.put("AVATAR", avatar);
            m.put("SEX", sex);
            return m;
        }
    }

    static class Session {
        final String clientid;
        String user;   // phone of the logged-in user, or null
        Session(String clientid) { this.clientid = clientid; }
    }

    private final int requestedPort;
    private final Catalog catalog = Catalog.load();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, User> users = new HashMap<>();        // phone -> user
    private final Map<String, String> openids = new HashMap<>();    // openid -> phone
    private final Map<String, Session> sessions = new HashMap<>();  // token -> session
    private final Map<String, byte[]> files = new ConcurrentHashMap<>(); // served image bytes by path
    private volatile int isUse = 0;
    private volatile String appVersion = "1.0.0";
    private HttpServer server;
    private ExecutorService pool;

    public BackendServer(int port) { this.requestedPort = port; }

    public synchronized void start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        pool = Executors.newFixedThreadPool(4);
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        if (pool != null) pool.shutdownNow();
        server = null;
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public String smsCode(String phone) { return smsCodes.get(phone); }

    public void setIsUse(int isUse) { this.isUse = isUse; }

    public void setAppVersion(String version) { this.appVersion = version; }

    public synchronized void addUser(String phone, String password) { newUser(phone, password); }

    public synchronized void bindOpenid(String openid, String phone) {
        if (!users.containsKey(phone)) throw new IllegalArgumentException("no user " + phone);
        openids.put(openid, phone);
    }

    // ---- HTTP ----------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) api(ex, path.substring(5));
            else if ("GET".equals(ex.getRequestMethod())) get(ex, path);
            else send(ex, 405, "text/plain; charset=utf-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static String readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    private void api(HttpExchange ex, String method) throws IOException {
        Map<String, Object> env = new LinkedHashMap<>();
        int status = 200;
        if (!"POST".equals(ex.getRequestMethod())) {
            status = 405;
            env.put("out_code", 1);
            env.put("out_msg", "请使用POST");
            env.put("out_bodydata", "");
        } else {
            JsonObject req = gson.fromJson(readBody(ex), JsonObject.class);
            String token = req != null && req.has("token") && !req.get("token").isJsonNull() ? req.get("token").getAsString() : "";
            Map<String, String> p = new HashMap<>();
            if (req != null && req.has("data") && req.get("data").isJsonObject())
                for (Map.Entry<String, JsonElement> e : req.getAsJsonObject("data").entrySet()) {
                    JsonElement v = e.getValue();
                    p.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            String[] msg = {"成功"};
            try {
                Object body;
                synchronized (this) { body = call(method, token, p, msg, ex); }
                env.put("out_code", 0);
                env.put("out_msg", msg[0]);
                env.put("out_bodydata", body instanceof String ? body : gson.toJson(body));
            } catch (Fail f) {
                if (f.getMessage().startsWith("未知接口")) status = 404;
                env.put("out_code", 1);
                env.put("out_msg", f.getMessage());
                env.put("out_bodydata", "");
            }
        }
        send(ex, status, "application/json; charset=utf-8", gson.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    private void get(HttpExchange ex, String path) throws IOException {
        byte[] b = files.get(path);
        if (b == null && (catalog.imagePaths.contains(path) || path.equals(DEFAULT_AVATAR))) {
            b = solidPng(path);
            files.put(path, b);
        }
        if (b != null) { send(ex, 200, "image/png", b); return; }
        if (path.equals(apkPath())) {
            send(ex, 200, "application/vnd.android.package-archive", apk());
            return;
        }
        String query = ex.getRequestURI().getRawQuery();
        String title = catalog.pages.get(query == null ? path : path + "?" + query);
        if (title == null) title = catalog.pages.get(path);
        if (title == null) { send(ex, 404, "text/plain; charset=utf-8", "404 Not Found".getBytes(StandardCharsets.UTF_8)); return; }
        String who = "未登录";
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        synchronized (this) {
            for (Session s : sessions.values())
                if (cookie != null && s.user != null && cookie.contains(COOKIE + "=" + s.clientid)) who = "已登录：" + s.user;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + who + "</p><p><a href=\"/home.html\">返回首页</a></p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- the 23 calls ----------------------------------------------------------------------

    private Object call(String method, String token, Map<String, String> p, String[] msg, HttpExchange ex) {
        switch (method) {
            case "appInit": {
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("Is_Use", isUse);
                o.put("ruleContents", catalog.setting("ruleContents"));
                o.put("url", baseUrl());
                o.put("colorValue", catalog.setting("colorValue"));
                return o;
            }
            case "getToken": {
                String rnd = need(p, "randomCode", "缺少随机码");
                if (!APP_USER.equals(p.get("userName"))) throw new Fail("账号错误");
                if (!md5(APP_SECRET + rnd).equalsIgnoreCase(p.getOrDefault("password", ""))) throw new Fail("密码校验失败");
                Session s = new Session(hex());
                return issue(s, ex);
            }
            case "refreshToken": {
                Session s = sessions.get(token);
                if (s == null) throw new Fail("token已失效，请重新获取");
                String rnd = need(p, "randomCode", "缺少随机码");
                if (!md5(s.clientid + rnd).equalsIgnoreCase(p.getOrDefault("sign", ""))) throw new Fail("签名校验失败");
                sessions.remove(token);
                return issue(s, ex);
            }
        }
        Session s = sessions.get(token);
        if (s == null) throw new Fail("token无效，请重新打开应用");
        switch (method) {
            case "getStartImg":
                return map("src", catalog.setting("StartImg"));
            case "checkAndroidVersion":
                return map("version", appVersion, "url", baseUrl() + apkPath());
            case "sendSms":
            case "sendSms2":
            case "sendSmsOauthr": {
                String phone = phone(p.get("txtMobile"));
                if (method.equals("sendSms") && users.containsKey(phone)) throw new Fail("该手机号已注册");
                if (method.equals("sendSms2") && !users.containsKey(phone)) throw new Fail("该手机号未注册");
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, code);
                System.out.println("[SMS] " + phone + " code " + code);
                msg[0] = "验证码已发送，请注意查收";
                return "{}";
            }
            case "register": {
                String phone = phone(p.get("txtUserName"));
                if (users.containsKey(phone)) throw new Fail("该手机号已注册");
                String pwd = need(p, "txtPassword", "请输入密码");
                checkCode(phone, p.get("txtSmsCode"));
                User u = newUser(phone, pwd);
                s.user = phone;
                msg[0] = "注册成功";
                return map("ModelUser", u.model());
            }
            case "login": {
                User u = users.get(p.getOrDefault("txtUserName", ""));
                if (u == null) throw new Fail("用户不存在");
                if (!u.password.equals(p.getOrDefault("txtPassword", ""))) throw new Fail("密码错误");
                s.user = u.phone;
                msg[0] = "登录成功";
                return map("ModelUser", u.model());
            }
            case "checkWechatLogin": {
                String openid = need(p, "openid", "缺少openid");
                String phone = openids.get(openid);
                if (phone == null) {
                    msg[0] = "请进入绑定";
                    return "{}";
                }
                s.user = phone;
                msg[0] = "登录成功";
                return map("modelUser", users.get(phone).model());
            }
            case "oauthLogin": {
                String phone = phone(p.get("txtMobile"));
                String openid = need(p, "txtOpenid", "缺少openid");
                checkCode(phone, p.get("txtSmsCode"));
                User u = users.get(phone);
                if (u == null) {   // a new account; its password is set later through findPassword
                    u = newUser(phone, hex());
                    String nick = Catalog.gbDecode(p.get("txtNick_name")).trim();
                    if (!nick.isEmpty()) u.nick = nick;
                    if (!p.getOrDefault("txtImg", "").isEmpty()) u.avatar = p.get("txtImg");
                    u.sex = "1".equals(p.get("txtSex")) ? 1 : 0;
                }
                openids.put(openid, phone);
                s.user = phone;
                msg[0] = "绑定成功";
                return map("ModelUser", u.model());
            }
            case "findPassword": {
                String phone = phone(p.get("txtMobile"));
                User u = users.get(phone);
                if (u == null) throw new Fail("该手机号未注册");
                String pwd = need(p, "txtPassword", "请输入新密码");
                if (p.containsKey("txtConfirmPassword") && !pwd.equals(p.get("txtConfirmPassword"))) throw new Fail("两次输入密码不一致");
                checkCode(phone, p.get("txtSmsCode"));
                u.password = pwd;
                msg[0] = "密码重置成功";
                return "{}";
            }
            case "updateUserPassword": {
                User u = loggedIn(s);
                if (!u.password.equals(p.getOrDefault("txtPassword", ""))) throw new Fail("原密码错误");
                String pwd = need(p, "txtNewPassword", "请输入新密码");
                if (!pwd.equals(p.getOrDefault("txtConfirmPassword", pwd))) throw new Fail("两次输入密码不一致");
                u.password = pwd;
                msg[0] = "修改密码成功";
                return "{}";
            }
            case "uploadImg": {
                String data = need(p, "txtFiledata", "没有图片数据");
                int comma = data.indexOf(";base64,");
                if (!data.startsWith("data:") || comma < 0) throw new Fail("图片数据格式错误");
                BufferedImage img;
                try {
                    img = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(data.substring(comma + 8))));
                } catch (Exception e) {
                    img = null;
                }
                if (img == null) throw new Fail("无法识别的图片");
                String src = "/upload/avatar/" + hex().substring(0, 12) + ".png";
                files.put(src, png(img));
                msg[0] = "上传成功";
                return map("src", src);
            }
            case "updateAvatar": {
                User u = loggedIn(s);
                u.avatar = need(p, "txtAvatar", "请先上传头像");
                msg[0] = "头像修改成功";
                return "头像修改成功";
            }
            case "updateUserInfo": {
                User u = loggedIn(s);
                String nick = Catalog.gbDecode(p.getOrDefault("txtNickName", "")).trim();
                if (nick.isEmpty()) throw new Fail("昵称不能为空");
                int sex;
                try { sex = Integer.parseInt(p.getOrDefault("txtSex", "0")); } catch (NumberFormatException e) { sex = -1; }
                if (sex < 0 || sex > 2) throw new Fail("性别参数错误");
                u.nick = nick;
                u.sex = sex;
                msg[0] = "修改成功";
                return "修改成功";
            }
            case "logout":   // always succeeds, so a client whose login the server lost can still log out
                s.user = null;
                msg[0] = "退出成功";
                return "退出成功";
            case "userIndex": {
                User u = loggedIn(s);
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("ModelUser", u.model());
                o.put("msgCount", u.messages);
                o.put("NoPayCount", 0);
                o.put("NoEvaluateCount", 0);
                o.put("CouponCount", 0);
                o.put("Is_VIP", 0);
                o.put("VipName", "");
                o.put("EndTime", "");
                for (Map.Entry<String, JsonElement> e : catalog.root.getAsJsonObject("UserPages").entrySet())
                    o.put(e.getKey(), e.getValue().getAsString());
                return o;
            }
            case "homeIndex":
                return catalog.homeIndex();
            case "initHouseList":
                return catalog.initHouseList();
            case "getRedList":
                return catalog.redList(p.getOrDefault("txtId", ""), num(p, "pageIndex", 1), Math.min(100, num(p, "pageSize", 10)));
            case "getHouseList":
                return catalog.houseList(p.getOrDefault("txtId", ""), Catalog.gbDecode(p.get("txtSearch")),
                        p.getOrDefault("txtAmounts", ""), p.getOrDefault("txtAreas", ""),
                        num(p, "pageIndex", 1), Math.min(100, num(p, "pageSize", 10)));
            default:
                throw new Fail("未知接口：" + method);
        }
    }

    // ---- helpers -------------------------------------------------------------------------

    private Map<String, Object> issue(Session s, HttpExchange ex) {
        String token = hex();
        sessions.put(token, s);
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + s.clientid + "; Path=/");
        return map("token", token, "clientid", s.clientid);
    }

    private User newUser(String phone, String password) {
        User u = new User();
        u.phone = phone;
        u.password = password;
        u.nick = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        u.messages = 1;   // the welcome message
        users.put(phone, u);
        return u;
    }

    private User loggedIn(Session s) {
        User u = s.user == null ? null : users.get(s.user);
        if (u == null) throw new Fail("请先登录");
        return u;
    }

    private void checkCode(String phone, String code) {
        String sent = smsCodes.get(phone);
        if (code == null || code.isEmpty()) throw new Fail("请输入短信验证码");
        if (sent == null || !sent.equals(code.trim())) throw new Fail("短信验证码错误");
        smsCodes.remove(phone);
    }

    private static String phone(String s) {
        if (s == null || !s.trim().matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
        return s.trim();
    }

    private static String need(Map<String, String> p, String key, String failMsg) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) throw new Fail(failMsg);
        return v;
    }

    private static int num(Map<String, String> p, String key, int def) {
        try { return Math.max(1, Integer.parseInt(p.getOrDefault(key, "").trim())); } catch (NumberFormatException e) { return def; }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private String hex() { return UUID.randomUUID().toString().replace("-", ""); }

    /** Lowercase hex MD5 of the UTF-8 bytes, as the app's MyAppConst.getMD5. */
    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String apkPath() { return "/download/lxh-" + appVersion + ".apk"; }

    /** Any bytes do for the update download; a small zip, as an APK is one. */
    private byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry("README.txt"));
            z.write(("backend stand-in update package, version " + appVersion + "\n").getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return out.toByteArray();
    }

    /** A plain solid-colour PNG, its size by folder and its colour from the path. */
    private static byte[] solidPng(String path) {
        int w = 240, h = 180;
        if (path.startsWith("/upload/start/")) { w = 360; h = 640; }
        else if (path.startsWith("/upload/banner/")) { w = 750; h = 416; }
        else if (path.startsWith("/upload/layer/")) { w = 300; h = 400; }
        else if (path.startsWith("/upload/nav/") || path.startsWith("/upload/avatar/")) { w = 96; h = 96; }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65535f, 0.45f, 0.9f);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        return png(img);
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
