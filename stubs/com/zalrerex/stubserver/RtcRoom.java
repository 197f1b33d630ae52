package com.zalrerex.stubserver;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/**
 * The interactive class in the live rooms: the mic (RTC) and the board's saved steps, and the
 * REST call that hands both to a teacher entering the room. Everyone's RTC id is their room xid,
 * the teacher's 1. Events, payloads JSON objects, acks {code, msg}, pushes to the whole room:
 * <ul>
 * <li>rtc:open / rtc:close {} (teacher): students may apply / everyone leaves the mic.</li>
 * <li>rtc:apply / rtc:cancel {} (student): pushed with the application {xid, uid, nickname,
 * roomid, avatar, role, status, userType, time}.</li>
 * <li>rtc:up {xid} (teacher, an applicant): pushed with the user {xid, uid, role, nickname, audio,
 * video, drawPower}.</li>
 * <li>rtc:down {} (student on the mic) / rtc:kick {xid} (teacher): pushed as {xid}.</li>
 * <li>rtc:audio / rtc:video {xid, status} (teacher; 1 open, 0 closed; xid 1 is the teacher).</li>
 * <li>rtc:draw {userId, action} (teacher; 1 gives the pen, 2 takes it): pushed with userId a
 * number.</li>
 * <li>whiteboard:operate {t, c} (teacher): a document (t 51, c "address|board index of its first
 * page") and later page changes (t 5, c "board index|...") are saved as the board's step, c
 * "address|page within the document".</li>
 * </ul>
 * The end of a live (live:stop) closes the mic and drops the board's step.
 * GET /api/live/init?access_token= gives the teacher's room as the app's live init reads it.
 * A student who leaves the room leaves the mic and withdraws their application.
 */
class RtcRoom {
    private static final AtomicInteger NUMBERS = new AtomicInteger(3000);
    private final StubServer server;
    private final SocketIOServer io;
    /** The member entry the room keeps for a connection: xid, uid, nickname, avatar, role. */
    private final Function<SocketIOClient, Map<String, Object>> memberOf;
    /** teacher id → the room's RTC state */
    private final Map<String, State> rooms = new ConcurrentHashMap<>();

    private static class State {
        /** The room's number, as applications carry it. */
        final int number = NUMBERS.incrementAndGet();
        boolean open;
        final Map<Integer, Map<String, Object>> applies = new LinkedHashMap<>();
        final Map<Integer, Map<String, Object>> upUsers = new LinkedHashMap<>();
        int teacherAudio = 1;
        int teacherVideo = 1;
        String docUrl;
        /** The page within the document, and the board index of its first page. */
        int page;
        int first;
    }

    RtcRoom(StubServer server, SocketIOServer io, Function<SocketIOClient, Map<String, Object>> memberOf) {
        this.server = server;
        this.io = io;
        this.memberOf = memberOf;
        io.addEventListener("rtc:open", Map.class, (client, data, ack) -> openOrClose(client, true, ack));
        io.addEventListener("rtc:close", Map.class, (client, data, ack) -> openOrClose(client, false, ack));
        io.addEventListener("rtc:apply", Map.class, (client, data, ack) -> apply(client, ack));
        io.addEventListener("rtc:cancel", Map.class, (client, data, ack) -> cancel(client, ack));
        io.addEventListener("rtc:up", Map.class, (client, data, ack) -> up(client, number(data, "xid"), ack));
        io.addEventListener("rtc:down", Map.class, (client, data, ack) -> down(client, ack));
        io.addEventListener("rtc:kick", Map.class, (client, data, ack) -> kick(client, number(data, "xid"), ack));
        io.addEventListener("rtc:audio", Map.class, (client, data, ack) -> media(client, "rtc:audio", data, ack));
        io.addEventListener("rtc:video", Map.class, (client, data, ack) -> media(client, "rtc:video", data, ack));
        io.addEventListener("rtc:draw", Map.class, (client, data, ack) -> draw(client, data, ack));
        io.addEventListener("whiteboard:operate", Map.class, (client, data, ack) -> boardStep(client, data));
        io.addEventListener("live:stop", Map.class, (client, data, ack) -> {
            State room = hostRoom(client);
            if (room != null) {
                synchronized (room) {
                    room.docUrl = null;
                    room.open = false;
                    room.applies.clear();
                    room.upUsers.clear();
                }
            }
        });
        io.addDisconnectListener(this::leave);
        server.route("/api/live/init", this::init);
    }

    private void openOrClose(SocketIOClient client, boolean open, AckRequest ack) {
        State room = teacherRoom(client, ack);
        if (room == null) {
            return;
        }
        synchronized (room) {
            room.open = open;
            if (!open) {
                room.applies.clear();
                room.upUsers.clear();
            }
        }
        push(client, open ? "rtc:open" : "rtc:close", new LinkedHashMap<>());
        reply(ack, 0, "ok");
    }

    private void apply(SocketIOClient client, AckRequest ack) {
        State room = room(client);
        Map<String, Object> member = memberOf.apply(client);
        int xid = xid(client);
        Map<String, Object> apply = new LinkedHashMap<>();
        synchronized (room) {
            if (!room.open) {
                reply(ack, 1501, "连麦未开启");
                return;
            }
            if (room.upUsers.containsKey(xid)) {
                reply(ack, 1502, "已在麦上");
                return;
            }
            apply.put("xid", xid);
            apply.put("uid", member.get("uid"));
            apply.put("nickname", member.get("nickname"));
            apply.put("roomid", room.number);
            apply.put("avatar", member.get("avatar"));
            apply.put("role", member.get("role"));
            apply.put("status", "apply");
            apply.put("userType", 0);
            apply.put("time", System.currentTimeMillis() / 1000);
            room.applies.put(xid, apply);
        }
        push(client, "rtc:apply", apply);
        reply(ack, 0, "ok");
    }

    private void cancel(SocketIOClient client, AckRequest ack) {
        State room = room(client);
        Map<String, Object> apply;
        synchronized (room) {
            apply = room.applies.remove(xid(client));
        }
        if (apply == null) {
            reply(ack, 1503, "没有连麦申请");
            return;
        }
        push(client, "rtc:cancel", apply);
        reply(ack, 0, "ok");
    }

    private void up(SocketIOClient client, int xid, AckRequest ack) {
        State room = teacherRoom(client, ack);
        if (room == null) {
            return;
        }
        Map<String, Object> user = new LinkedHashMap<>();
        synchronized (room) {
            Map<String, Object> apply = room.applies.remove(xid);
            if (!room.open || apply == null) {
                reply(ack, 1504, "该学生没有申请连麦");
                return;
            }
            for (String key : new String[]{"xid", "uid", "role", "nickname"}) {
                user.put(key, apply.get(key));
            }
            user.put("audio", 1);
            user.put("video", 1);
            user.put("drawPower", 2);
            room.upUsers.put(xid, user);
        }
        push(client, "rtc:up", user);
        reply(ack, 0, "ok");
    }

    private void down(SocketIOClient client, AckRequest ack) {
        int xid = xid(client);
        State room = room(client);
        synchronized (room) {
            if (room.upUsers.remove(xid) == null) {
                reply(ack, 1505, "不在麦上");
                return;
            }
        }
        push(client, "rtc:down", Map.of("xid", xid));
        reply(ack, 0, "ok");
    }

    private void kick(SocketIOClient client, int xid, AckRequest ack) {
        State room = teacherRoom(client, ack);
        if (room == null) {
            return;
        }
        synchronized (room) {
            if (room.upUsers.remove(xid) == null) {
                reply(ack, 1505, "不在麦上");
                return;
            }
        }
        push(client, "rtc:kick", Map.of("xid", xid));
        reply(ack, 0, "ok");
    }

    /** Opens or closes a mic or camera: the teacher's own (xid 1) or one on the mic. */
    private void media(SocketIOClient client, String event, Map<?, ?> data, AckRequest ack) {
        State room = teacherRoom(client, ack);
        if (room == null) {
            return;
        }
        int xid = number(data, "xid");
        int status = number(data, "status") == 1 ? 1 : 0;
        String key = event.equals("rtc:audio") ? "audio" : "video";
        synchronized (room) {
            if (xid == 1) {
                if (key.equals("audio")) {
                    room.teacherAudio = status;
                } else {
                    room.teacherVideo = status;
                }
            } else if (room.upUsers.containsKey(xid)) {
                room.upUsers.get(xid).put(key, status);
            } else {
                reply(ack, 1505, "不在麦上");
                return;
            }
        }
        push(client, event, Map.of("xid", xid, "status", status));
        reply(ack, 0, "ok");
    }

    private void draw(SocketIOClient client, Map<?, ?> data, AckRequest ack) {
        State room = teacherRoom(client, ack);
        if (room == null) {
            return;
        }
        int xid = number(data, "userId");
        int action = number(data, "action") == 1 ? 1 : 2;
        synchronized (room) {
            if (!room.upUsers.containsKey(xid)) {
                reply(ack, 1505, "不在麦上");
                return;
            }
            room.upUsers.get(xid).put("drawPower", action);
        }
        push(client, "rtc:draw", Map.of("userId", xid, "action", action));
        reply(ack, 0, "ok");
    }

    private void boardStep(SocketIOClient client, Map<?, ?> data) {
        State room = hostRoom(client);
        if (room == null || data == null) {
            return;
        }
        int type = number(data, "t");
        String[] content = String.valueOf(data.get("c")).split("\\|");
        synchronized (room) {
            if (type == 51) {
                room.docUrl = content[0];
                room.first = content.length > 1 ? Integer.parseInt(content[1]) : 0;
                room.page = 0;
            } else if (type == 5 && room.docUrl != null) {
                room.page = Integer.parseInt(content[0]) - room.first;
            }
        }
    }

    private void leave(SocketIOClient client) {
        String roomId = client.get("room");
        if (roomId == null) {
            return;
        }
        State room = rooms.computeIfAbsent(roomId, id -> new State());
        Object xid = client.get("xid");
        if (xid != null) {
            synchronized (room) {
                room.applies.remove(xid);
                room.upUsers.remove(xid);
            }
        }
    }

    /** The teacher's room: board steps, the mic and the teacher's media, as the live init. */
    private JsonObject init(HttpExchange ex) {
        String uid = server.userOf(ex);
        if (uid == null) {
            return StubServer.fail(401, "登录已失效");
        }
        State room = rooms.computeIfAbsent(uid, id -> new State());
        Gson gson = new Gson();
        JsonObject reply = StubServer.ok(null);
        reply.remove("data");
        reply.addProperty("nowTime", System.currentTimeMillis() / 1000);
        JsonObject initData = new JsonObject();
        JsonObject roomInfo = new JsonObject();
        roomInfo.addProperty("streamMode", "rtc");
        JsonObject camera = new JsonObject();
        synchronized (room) {
            if (room.docUrl != null) {
                JsonObject step = new JsonObject();
                step.addProperty("t", 51);
                step.addProperty("c", room.docUrl + "|" + room.page);
                // The screen that reads the step puts the document alone on its board.
                room.first = 0;
                initData.addProperty("stepDoc", step.toString());
            }
            initData.addProperty("action", room.docUrl != null ? "start" : "stop");
            camera.addProperty("status", room.open ? "open" : "close");
            camera.addProperty("autoUp", 0);
            camera.addProperty("rtcVideoProfile", "{\"aspectRatio\":{\"w\":480,\"h\":360},\"fps\":15,\"kbps\":400}");
            JsonArray applies = new JsonArray();
            for (Map<String, Object> apply : room.applies.values()) {
                applies.add(gson.toJson(apply));
            }
            camera.add("applyList", applies);
            JsonObject up = new JsonObject();
            for (Map.Entry<Integer, Map<String, Object>> user : room.upUsers.entrySet()) {
                up.add(String.valueOf(user.getKey()), gson.toJsonTree(user.getValue()));
            }
            camera.add("upUsers", up);
            JsonObject media = new JsonObject();
            media.add("video", status(room.teacherVideo));
            media.add("audio", status(room.teacherAudio));
            camera.add("zhuboMedia", media);
        }
        JsonObject rtmp = new JsonObject();
        rtmp.addProperty("uid", uid);
        camera.add("small_rtmp", rtmp);
        reply.add("InitData", initData);
        reply.add("room", roomInfo);
        reply.add("usercamera", camera);
        return reply;
    }

    private static JsonObject status(int status) {
        JsonObject s = new JsonObject();
        s.addProperty("status", status);
        return s;
    }

    private State room(SocketIOClient client) {
        return rooms.computeIfAbsent(client.get("room"), id -> new State());
    }

    /** The client's room if it is the teacher there; else null, the ack saying so. */
    private State teacherRoom(SocketIOClient client, AckRequest ack) {
        State room = hostRoom(client);
        if (room == null) {
            reply(ack, 403, "只有主播可以操作连麦");
        }
        return room;
    }

    /** The client's room if it is the teacher there, else null. */
    private State hostRoom(SocketIOClient client) {
        Map<String, Object> member = client.get("room") == null ? null : memberOf.apply(client);
        return member != null && "zhubo".equals(member.get("role")) ? room(client) : null;
    }

    private int xid(SocketIOClient client) {
        int xid = ((Number) memberOf.apply(client).get("xid")).intValue();
        client.set("xid", xid);
        return xid;
    }

    private void push(SocketIOClient client, String event, Map<String, ?> data) {
        io.getRoomOperations(client.get("room")).sendEvent(event, data);
    }

    private static int number(Map<?, ?> data, String key) {
        Object value = data == null ? null : data.get(key);
        return value instanceof Number ? ((Number) value).intValue() : value == null ? 0 : Integer.parseInt(value.toString());
    }

    private static void reply(AckRequest ack, int code, String msg) {
        if (ack.isAckRequested()) {
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("code", code);
            reply.put("msg", msg);
            ack.sendAckData(reply);
        }
    }
}
