package com.zalrerex.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.UnaryOperator;

/**
 * Stand-in for the platform's servers, which can't be had here: the REST API, the app update
 * version and APK, and the log service. It keeps real state (users from users.json beside it,
 * sessions, log batches) and answers from it. Runs on loopback: java ... StubServer [port].
 */
public class StubServer {
    private final HttpServer http;
    private final Gson gson = new Gson();
    final Map<String, JsonObject> users = new HashMap<>();
    /** access token → user id */
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Log lines received from the app, one JSON object each. */
    public final List<JsonObject> logs = new CopyOnWriteArrayList<>();
    /**
     * Per route path, what its answers go through, as a slow or failing server would (tests): it
     * may wait, or throw to answer with an error status.
     */
    public final Map<String, UnaryOperator<JsonObject>> answers = new ConcurrentHashMap<>();
    private int latestVerCode = 1;
    private String latestVerName = "1.0.0";
    private byte[] apk = "stand-in APK".getBytes(StandardCharsets.UTF_8);
    final Room room;

    public StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("users.json")) {
            for (Object o : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject user = (JsonObject) o;
                users.put(user.get("id").getAsString(), user);
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        route("/api/login", this::login);
        route("/app/version", ex -> {
            JsonObject v = new JsonObject();
            v.addProperty("verCode", latestVerCode);
            v.addProperty("verName", latestVerName);
            v.addProperty("url", getUrl() + "app/CloudLive-" + latestVerName + ".apk");
            return v;
        });
        http.createContext("/app/", ex -> {
            if (!apkChunked) {
                send(ex, 200, apk);
                return;
            }
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(apk);
            }
        });
        route("/api/log/config", this::logConfig);
        route("/api/log/upload", ex -> {
            for (Object o : JsonParser.parseString(body(ex)).getAsJsonArray()) {
                logs.add((JsonObject) o);
            }
            return ok(null);
        });
        new Courses(this);
        new Vod(this);
        new Documents(this, http);
        room = new Room(this);
        http.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        room.stop();
    }

    /** Whether the APK goes out in chunks with no length, as a server streaming it sends it. */
    public volatile boolean apkChunked;

    /** Publishes a new app version, whose APK the update download then serves. */
    public void setLatestVersion(int verCode, String verName, byte[] apk) {
        latestVerCode = verCode;
        latestVerName = verName;
        this.apk = apk;
    }

    private JsonObject login(HttpExchange ex) throws IOException {
        Map<String, String> form = form(body(ex));
        String[] idPwd = new String(Base64.getDecoder().decode(form.getOrDefault("token", "")), StandardCharsets.UTF_8).split(":", 2);
        JsonObject user = users.get(idPwd[0]);
        if (user == null || idPwd.length < 2 || !user.get("password").getAsString().equals(idPwd[1])) {
            return fail(1001, "账号或密码错误");
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, idPwd[0]);
        JsonObject data = new JsonObject();
        data.addProperty("xid", idPwd[0]);
        data.addProperty("accessToken", token);
        data.addProperty("nickname", user.get("nickname").getAsString());
        JsonArray hosts = new JsonArray();
        hosts.add(room.getUrl());
        data.addProperty("websocket", hosts.toString());
        data.addProperty("heartbeat", 60);
        data.addProperty("bid", "b" + idPwd[0]);
        data.addProperty("avatarHost", getUrl() + "avatar/");
        for (String right : new String[]{"createCourse", "rtc", "life"}) {
            data.add(right, user.get(right));
        }
        return ok(data);
    }

    private JsonObject logConfig(HttpExchange ex) {
        String uid = sessions.get(query(ex).get("access_token"));
        if (uid == null) {
            return fail(401, "invalid token");
        }
        JsonObject handlerConfig = new JsonObject();
        handlerConfig.addProperty("queueSize", 5);
        handlerConfig.addProperty("queueTime", 2);
        handlerConfig.addProperty("serverUrl", getUrl() + "api/log/upload");
        JsonObject user = new JsonObject();
        user.addProperty("uid", uid);
        JsonObject config = new JsonObject();
        config.addProperty("enable", 1);
        config.addProperty("handler", 3);
        config.addProperty("globalLogLevel", 0);
        config.addProperty("channel", 102);
        config.add("handlerConfig", handlerConfig);
        config.add("user", user);
        return ok(config);
    }

    /** The user id of the request's access token, or null. */
    String userOf(HttpExchange ex) {
        return sessions.get(query(ex).get("access_token"));
    }

    interface Handler {
        JsonObject handle(HttpExchange ex) throws IOException;
    }

    void route(String path, Handler handler) {
        http.createContext(path, ex -> {
            try {
                JsonObject reply = handler.handle(ex);
                UnaryOperator<JsonObject> answer = answers.get(path);
                if (answer != null) {
                    reply = answer.apply(reply);
                }
                send(ex, 200, gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    static JsonObject ok(Object data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("msg", "ok");
        reply.add("data", new Gson().toJsonTree(data));
        return reply;
    }

    static JsonObject fail(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    static Map<String, String> query(HttpExchange ex) {
        return form(ex.getRequestURI().getRawQuery());
    }

    static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null) {
            return map;
        }
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server at " + server.getUrl());
    }
}
