package com.zalrerex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stand-in's courses, kept per user: the list, creating one, the go-live check and a course's
 * init (a room access token, socket hosts, stream settings and full mode). Every call names its
 * user with ?access_token=.
 */
class Courses {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private final StubServer server;
    /** user id → the user's courses, in creation order */
    private final Map<String, List<JsonObject>> courses = new ConcurrentHashMap<>();
    private final AtomicInteger lastId = new AtomicInteger(1000);

    Courses(StubServer server) {
        this.server = server;
        server.route("/api/course/list", this::list);
        server.route("/api/course/create", this::create);
        server.route("/api/course/allowed", ex -> server.userOf(ex) == null ? expired() : StubServer.ok(null));
        server.route("/api/course/init", this::init);
        server.route("/api/course/heartbeat", ex -> server.userOf(ex) == null ? expired() : StubServer.ok(null));
    }

    /** The user's courses, each with its status now: 1 not started, 2 under way, 3 ended. */
    private JsonObject list(HttpExchange ex) {
        String uid = server.userOf(ex);
        if (uid == null) {
            return expired();
        }
        LocalDateTime now = LocalDateTime.now();
        JsonArray list = new JsonArray();
        for (JsonObject course : courses.getOrDefault(uid, List.of())) {
            JsonObject row = course.deepCopy();
            row.addProperty("status", now.isBefore(time(course, "startTime")) ? 1 : now.isBefore(time(course, "endTime")) ? 2 : 3);
            list.add(row);
        }
        return StubServer.ok(list);
    }

    /** Form: title, startTime and endTime ("yyyy-MM-dd HH:mm"), modeType, scenesType. */
    private JsonObject create(HttpExchange ex) throws IOException {
        String uid = server.userOf(ex);
        if (uid == null) {
            return expired();
        }
        Map<String, String> form = StubServer.form(StubServer.body(ex));
        String title = form.getOrDefault("title", "").trim();
        LocalDateTime start = parse(form.get("startTime"));
        LocalDateTime end = parse(form.get("endTime"));
        if (title.isEmpty()) {
            return StubServer.fail(1101, "请输入课程标题");
        }
        if (start == null) {
            return StubServer.fail(1102, "请选择开始时间");
        }
        if (end == null) {
            return StubServer.fail(1103, "请选择结束时间");
        }
        if (!end.isAfter(start)) {
            return StubServer.fail(1104, "结束时间必须晚于开始时间");
        }
        int scenesType = Integer.parseInt(form.getOrDefault("scenesType", "1"));
        JsonObject course = new JsonObject();
        course.addProperty("courseId", String.valueOf(lastId.incrementAndGet()));
        course.addProperty("courseName", title);
        course.addProperty("startTime", start.format(TIME));
        course.addProperty("endTime", end.format(TIME));
        course.addProperty("modeType", Integer.parseInt(form.getOrDefault("modeType", "3")));
        course.addProperty("scenesType", scenesType);
        course.addProperty("fullMode", scenesType == 2 ? "1" : "0");
        courses.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(course);
        return StubServer.ok(course);
    }

    /**
     * Opens the course's session (?cid=): a new access token for its room, which also serves as
     * the user's token. An unknown or ended course is refused.
     */
    private JsonObject init(HttpExchange ex) {
        String uid = server.userOf(ex);
        if (uid == null) {
            return expired();
        }
        String cid = StubServer.query(ex).get("cid");
        JsonObject course = courses.getOrDefault(uid, List.of()).stream()
                .filter(c -> c.get("courseId").getAsString().equals(cid)).findFirst().orElse(null);
        if (course == null) {
            return StubServer.fail(1201, "课程不存在");
        }
        if (!LocalDateTime.now().isBefore(time(course, "endTime"))) {
            return StubServer.fail(1202, "课程已结束");
        }
        String token = UUID.randomUUID().toString();
        server.sessions.put(token, uid);
        JsonArray hosts = new JsonArray();
        hosts.add(server.room.getUrl());
        JsonObject data = new JsonObject();
        data.addProperty("access_token", token);
        data.addProperty("websocket", hosts.toString());
        data.add("fullMode", course.get("fullMode"));
        data.addProperty("pushStatsInterval", 10);
        JsonArray bitrates = new JsonArray();
        bitrates.add(stream(1280, 720, 1200, "高清"));
        bitrates.add(stream(854, 480, 800, "标清"));
        data.add("bitrateConfig", bitrates);
        for (String key : new String[]{"width", "height", "bitrate", "fps"}) {
            data.add(key, bitrates.get(0).getAsJsonObject().get(key));
        }
        return StubServer.ok(data);
    }

    private static JsonObject stream(int width, int height, int bitrate, String desc) {
        JsonObject s = new JsonObject();
        s.addProperty("width", width);
        s.addProperty("height", height);
        s.addProperty("bitrate", bitrate);
        s.addProperty("fps", 20);
        s.addProperty("desc", desc);
        return s;
    }

    private static JsonObject expired() {
        return StubServer.fail(401, "登录已失效");
    }

    private static LocalDateTime time(JsonObject course, String key) {
        return LocalDateTime.parse(course.get(key).getAsString(), TIME);
    }

    private static LocalDateTime parse(String text) {
        try {
            return text == null || text.isEmpty() ? null : LocalDateTime.parse(text, TIME);
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
