// Stand-in for the app's sign-in / feedback server and WeChat OAuth endpoints:
// an in-memory JDK HttpServer on the loopback address for tests and local runs.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

public final class SignInServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Feedback contents received, in order. */
    public final List<String> feedbacks = new CopyOnWriteArrayList<>();
    /** username -> stored fields: pwd, loginType, nickName. */
    public final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();

    private final Map<String, String> tokenToOpenid = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final ExecutorService executor;
    private final String host;
    private final int port;

    private SignInServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
        InetSocketAddress addr = server.getAddress();
        this.host = addr.getAddress().getHostAddress();
        this.port = addr.getPort();
    }

    /** Starts on the loopback address (ephemeral port) and points diy.http.baseUrl at it. */
    public static SignInServer start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread th = new Thread(r, "SignInServer");
                th.setDaemon(true);
                return th;
            });
            http.setExecutor(pool);
            SignInServer s = new SignInServer(http, pool);
            http.createContext("/", s::handle);
            http.start();
            System.setProperty("diy.http.baseUrl", s.baseUrl());
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String baseUrl() {
        boolean v6 = server.getAddress().getAddress() instanceof Inet6Address;
        return "http://" + (v6 ? "[" + host + "]" : host) + ":" + port + "/";
    }

    /** Rewrites https://api.weixin.qq.com/... requests to this server, same path and query. */
    public Interceptor weixinRedirect() {
        return chain -> {
            Request req = chain.request();
            HttpUrl url = req.url();
            if (url.isHttps() && "api.weixin.qq.com".equals(url.host())) {
                HttpUrl local = url.newBuilder().scheme("http").host(host).port(port).build();
                req = req.newBuilder().url(local).build();
            }
            return chain.proceed(req);
        };
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            try (InputStream in = ex.getRequestBody()) {
                parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
            }
            Object answer;
            switch (ex.getRequestURI().getPath()) {
                case "/api/feedback": answer = feedback(p); break;
                case "/api/doRegister": answer = register(p); break;
                case "/api/dologin": answer = login(p); break;
                case "/api/delAccount": answer = delete(p); break;
                case "/api/changePwd": answer = changePwd(p); break;
                case "/sns/oauth2/access_token": answer = accessToken(p); break;
                case "/sns/userinfo": answer = userInfo(p); break;
                default: answer = null;
            }
            if (answer == null) {
                send(ex, 404, map("code", 404, "msg", "not found"));
            } else {
                send(ex, 200, answer);
            }
        } finally {
            ex.close();
        }
    }

    private Object feedback(Map<String, String> p) {
        String content = p.getOrDefault("content", "");
        if (content.isEmpty()) return map("code", 1, "msg", "内容为空");
        feedbacks.add(content);
        return map("code", 200, "msg", "ok");
    }

    private Object register(Map<String, String> p) {
        String username = p.getOrDefault("username", "");
        String nick = p.getOrDefault("nickName", "");
        Map<String, String> fields = new ConcurrentHashMap<>();
        fields.put("pwd", p.getOrDefault("pwd", ""));
        fields.put("loginType", p.getOrDefault("loginType", ""));
        fields.put("nickName", nick.isEmpty() ? username : nick);
        if (users.putIfAbsent(username, fields) != null) return map("code", 1, "msg", "账号已存在");
        return map("code", 200, "msg", "ok", "obj", user(username, fields));
    }

    private Object login(Map<String, String> p) {
        String username = p.getOrDefault("username", "");
        Map<String, String> u = users.get(username);
        if (u == null || !u.get("pwd").equals(p.getOrDefault("pwd", ""))) {
            return map("code", 2, "msg", "账号或密码错误");
        }
        return map("code", 200, "obj", user(username, u));
    }

    private synchronized Object delete(Map<String, String> p) {
        String username = p.getOrDefault("username", "");
        Map<String, String> u = users.get(username);
        if (u == null || !u.get("pwd").equals(p.getOrDefault("password", ""))) {
            return map("code", 3, "msg", "账号或密码错误");
        }
        users.remove(username, u);
        return map("code", 200);
    }

    private synchronized Object changePwd(Map<String, String> p) {
        Map<String, String> u = users.get(p.getOrDefault("username", ""));
        if (u == null || !u.get("pwd").equals(p.getOrDefault("oldPwd", ""))) {
            return map("code", 4, "msg", "原密码错误");
        }
        u.put("pwd", p.getOrDefault("newPwd", ""));
        return map("code", 200, "msg", "ok");
    }

    /**
     * Any non-empty code is accepted, as often as it is sent, and appid, secret and grant_type are
     * ignored. WeChat checks all of these and accepts each code only once. Its answer also carries
     * expires_in, refresh_token and scope, which this stub leaves out.
     */
    private Object accessToken(Map<String, String> p) {
        String code = p.getOrDefault("code", "");
        // The errcode goes out as a JSON string here, while WeChat sends it as a number.
        if (code.isEmpty()) return map("errcode", "40029", "errmsg", "invalid code");
        String token = "token-" + code;
        String openid = "openid-" + code;
        tokenToOpenid.put(token, openid);
        return map("access_token", token, "openid", openid);
    }

    /**
     * Only openid and nickname come back here, while WeChat's userinfo also carries fields such as
     * sex and headimgurl. WeChat's tokens also expire, but a token issued by this stub stays valid
     * until the server stops.
     */
    private Object userInfo(Map<String, String> p) {
        String openid = p.getOrDefault("openid", "");
        String issued = tokenToOpenid.get(p.getOrDefault("access_token", ""));
        // As in accessToken, errcode is a string here, not the number WeChat sends.
        if (issued == null || !issued.equals(openid)) {
            return map("errcode", "40001", "errmsg", "invalid credential");
        }
        String tail = openid.length() > 4 ? openid.substring(openid.length() - 4) : openid;
        return map("openid", openid, "nickname", "微信用户" + tail);
    }

    private static Map<String, Object> user(String username, Map<String, String> f) {
        return map("username", username, "password", f.get("pwd"), "nickName", f.get("nickName"),
                "loginType", f.get("loginType"), "isVip", 0, "vipType", "", "vipDay", "");
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, Object body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
