/*
 * Stand-in for the epass authentication server behind ApiService (doauth, commonAuth, sendSMS),
 * which cannot be had here. Users and each app id's login rules come from a users file; SMS are
 * not sent but printed as "SMS <mobile> <code>". Started with a key, it takes and gives only bodies
 * encrypted as V2SignUtil does. Start: AuthServer <port> <users file> [key].
 */
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bambooclou.util.auth.V2SignUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AuthServer {

    /** 拒绝：code 与 data 原样放进应答 */
    static class Refusal extends Exception {
        final String code;
        final Object data;

        Refusal(String code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    /** 登录会话：用户与已通过的认证类型 */
    static class Session {
        String user;
        final Set<String> passed = new LinkedHashSet<>();
    }

    private final SecureRandom random = new SecureRandom();
    private final byte[] jwtSecret = new byte[32];
    private final JSONObject users;
    private final JSONObject apps;
    private final String key;
    private final HttpServer http;
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> samples = new HashMap<>();
    private final Map<String, String> approvals = new HashMap<>();

    /**
     * @param port 0 取空闲端口
     * @param key  加密密钥，null 为明文
     */
    public AuthServer(int port, String usersFile, String key) throws IOException {
        JSONObject file = JSON.parseObject(new String(Files.readAllBytes(Paths.get(usersFile)), StandardCharsets.UTF_8));
        users = file.getJSONObject("users");
        apps = file.getJSONObject("apps");
        this.key = key;
        random.nextBytes(jwtSecret);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/epass-api/api/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        AuthServer server = new AuthServer(Integer.parseInt(args[0]), args[1], args.length > 2 ? args[2] : null);
        System.out.println("AuthServer on http://127.0.0.1:" + server.port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** 最近发给该手机号的验证码 */
    public synchronized String lastSms(String mobile) {
        return smsCodes.get(mobile);
    }

    /** 批准了网页登录 cont 的用户 */
    public synchronized String approvedUser(String cont) {
        return approvals.get(cont);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JSONObject body = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (key != null) {
            body = JSON.parseObject(V2SignUtil.decrypt(body.getString("data"), key));
        }
        String path = exchange.getRequestURI().getPath();
        JSONObject reply = new JSONObject();
        try {
            reply.put("data", path.endsWith("/sendSMS") ? sendSms(body)
                    : path.endsWith("/commonAuth") ? commonAuth(body) : doAuth(body));
            reply.put("code", "0");
            reply.put("message", "success");
        } catch (Refusal refusal) {
            reply.put("code", refusal.code);
            reply.put("message", refusal.getMessage());
            reply.put("data", refusal.data);
        }
        String text = reply.toJSONString();
        if (key != null) {
            text = new JSONObject().fluentPut("data", V2SignUtil.encryt(text, key)).toJSONString();
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object sendSms(JSONObject body) throws Refusal {
        Session session = sessions.get(body.getString("epsessionId"));
        String user = session != null && session.user != null ? session.user : userOf(body.getString("mobile"));
        if (user == null) {
            throw new Refusal("user.not.exist", "用户不存在", null);
        }
        String mobile = users.getJSONObject(user).getString("mobile");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("SMS " + mobile + " " + code);
        return true;
    }

    private Object commonAuth(JSONObject body) throws Refusal {
        JSONObject para = body.getJSONObject("authData");
        check(user(para, null), body.getString("auth"), para);
        return true;
    }

    private Object doAuth(JSONObject body) throws Refusal {
        JSONObject para = body.getJSONObject("authData");
        String auth = body.getString("auth");
        String sessionId = body.getString("epsessionId");
        String deviceId = body.getString("deviceId");
        boolean bind = "3".equals(body.getString("bindType"));
        boolean noSession = sessionId == null || "".equals(sessionId) || "default".equals(sessionId);
        Session session = null;
        // 扫码时该字段是网页登录的 cont，不是本服务器的会话
        if (!noSession && !"qr".equals(auth)) {
            session = sessions.get(sessionId);
            if (session == null) {
                throw new Refusal("dispatchcentre.epsession.not.exist", "会话不存在", null);
            }
        }
        String user = user(para, session);
        if (user == null) {
            user = devices.get(deviceId);
        }
        if (!bind && (user == null || !user.equals(devices.get(deviceId)))) {
            if (session == null) {
                sessionId = newSession(body.getString("appId"));
                session = sessions.get(sessionId);
            }
            session.user = user;
            throw new Refusal("not.common.device.need.check", "非常用设备，需要短信验证后绑定",
                    new JSONObject().fluentPut("devBindExpectAuthType", "sms").fluentPut("epsessionId", sessionId));
        }
        check(user, auth, para);
        if ("qr".equals(auth)) {
            approvals.put(sessionId, user);
            return new JSONObject().fluentPut("authedList", auth);
        }
        if (bind) {
            devices.put(deviceId, user);
            if (session == null) {
                return new JSONObject().fluentPut("authedList", auth);
            }
        }
        String authList = apps.getString(body.getString("appId"));
        if (authList == null) {
            throw new Refusal("app.not.exist", "应用不存在", null);
        }
        if (session == null) {
            sessionId = newSession(body.getString("appId"));
            session = sessions.get(sessionId);
        }
        session.user = user;
        session.passed.add(auth);
        JSONObject data = new JSONObject()
                .fluentPut("authList", authList)
                .fluentPut("authedList", String.join(",", session.passed));
        if (!session.passed.containsAll(Arrays.asList(authList.split(",")))) {
            return data.fluentPut("epsessionId", sessionId);
        }
        sessions.remove(sessionId);
        byte[] otpSecret = new byte[20];
        random.nextBytes(otpSecret);
        return data.fluentPut("jwt", jwt(user)).fluentPut("optkey", Base64.getEncoder().encodeToString(otpSecret));
    }

    private String newSession(String appId) {
        String id = appId + ":" + Long.toHexString(random.nextLong());
        sessions.put(id, new Session());
        return id;
    }

    /** 请求的用户：userInfo.userId，否则会话的用户，否则短信参数的手机号 */
    private String user(JSONObject para, Session session) {
        Object info = para.get("userInfo");
        if (info instanceof JSONObject && !"".equals(((JSONObject) info).getString("userId"))) {
            return ((JSONObject) info).getString("userId");
        }
        if (session != null && session.user != null) {
            return session.user;
        }
        return userOf(para.getString("phone"));
    }

    /** 手机号或用户ID对应的用户 */
    private String userOf(String mobileOrId) {
        if (users.containsKey(mobileOrId)) {
            return mobileOrId;
        }
        for (String id : users.keySet()) {
            if (users.getJSONObject(id).getString("mobile").equals(mobileOrId)) {
                return id;
            }
        }
        return null;
    }

    /** 校验因子；人脸、声纹保留用户第一次的样本，以后须与之相同 */
    private void check(String user, String auth, JSONObject para) throws Refusal {
        if (user == null || !users.containsKey(user)) {
            throw new Refusal("user.not.exist", "用户不存在", null);
        }
        JSONObject account = users.getJSONObject(user);
        String value = para.getString("sms".equals(auth) ? "verCode" : auth);
        String expected;
        switch (auth) {
            case "fr":
            case "qr":
                return;
            case "pwd":
                expected = account.getString("password");
                break;
            case "sms":
                expected = smsCodes.get(account.getString("mobile"));
                break;
            case "gesture":
                expected = account.getString("gesture");
                break;
            case "face":
            case "voice":
                expected = value == null ? null : samples.computeIfAbsent(user + ":" + auth, k -> value);
                break;
            default:
                throw new Refusal("auth.type.not.support", "不支持的认证类型：" + auth, null);
        }
        if (value == null || !value.equals(expected)) {
            throw new Refusal("auth." + auth + ".error", "认证未通过：" + auth, null);
        }
    }

    /** header.payload.sig，payload 为标准 Base64 的 {"userid": ...} */
    private String jwt(String user) {
        Base64.Encoder encoder = Base64.getEncoder();
        String unsigned = encoder.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(new JSONObject().fluentPut("userid", user).toJSONString().getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(jwtSecret, "HmacSHA256"));
            return unsigned + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
