package com.zalrerex.stubserver;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.corundumstudio.socketio.listener.DataListener;
import com.corundumstudio.socketio.protocol.Packet;
import com.corundumstudio.socketio.protocol.PacketType;
import com.corundumstudio.socketio.transport.NamespaceClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The live rooms: a socket.io server (Engine.IO 3) on its own loopback port, one room per
 * teacher, and the REST calls of a live (start, push authorisation).
 * <p>
 * The teacher connects with ?token=&lt;access token&gt;; students and admins with
 * ?room=&lt;teacher id&gt;&amp;uid=&amp;nickname=&amp;avatar=&amp;role= (role user, admin or
 * spadmin). Events, every payload a JSON object, every ack {code, msg[, data]}:
 * <ul>
 * <li>live:cmd {t, n, ...} (teacher, acked): the host's media state (t = open_camera,
 * close_camera, camera_streaming {reload}, stop_camera_streaming), passed on to the room as
 * live:cmd.</li>
 * <li>live:start {liveid} reaches the room when the teacher starts a live (REST).</li>
 * <li>live:stop {} (teacher, acked): ends the live; the room gets live:stop {liveid}.</li>
 * <li>chat:send {msg} (anyone, acked): the room, sender included, gets chat:msg {nickname,
 * avatar, msg, role, time (s)}.</li>
 * <li>member:list {} (acked, data: the members): joins and leaves reach the others as
 * member:join / member:leave {xid, uid, nickname, avatar, role, total}.</li>
 * <li>zhubo:kick {} (admin or spadmin): the teacher gets zhubo:kicked {} and the live ends.</li>
 * <li>whiteboard:operate {t, c} (teacher): the board's commands, passed on to the room.</li>
 * </ul>
 */
class Room {
    private final StubServer server;
    private final SocketIOServer io;
    private final int port;
    private final AtomicInteger lastXid = new AtomicInteger(100);
    private final AtomicInteger lastLive = new AtomicInteger(5000);
    /** teacher id → the room */
    private final Map<String, State> rooms = new ConcurrentHashMap<>();
    private final ScheduledExecutorService noops = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "room-noops");
        thread.setDaemon(true);
        return thread;
    });

    /** A teacher's room: its connections and the live going on in it. */
    private static class State {
        final Map<UUID, Map<String, Object>> members = new LinkedHashMap<>();
        UUID host;
        String liveId;
        String pushPath;
    }

    Room(StubServer server) {
        this.server = server;
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        // The library sends the connect before it calls the connect listeners, so a client's
        // first events can come first: every event joins its client before it is handled.
        io = new SocketIOServer(config) {
            @Override
            public <T> void addEventListener(String event, Class<T> type, DataListener<T> listener) {
                super.addEventListener(event, type, (client, data, ack) -> {
                    join(client);
                    listener.onData(client, data, ack);
                });
            }
        };
        io.addConnectListener(this::join);
        io.addDisconnectListener(this::leave);
        new QaRoom(io);
        io.addEventListener("live:cmd", Map.class, (client, data, ack) -> command(client, data, ack));
        io.addEventListener("live:stop", Map.class, (client, data, ack) -> stopLive(client, ack));
        io.addEventListener("chat:send", Map.class, (client, data, ack) -> chat(client, data, ack));
        io.addEventListener("member:list", Map.class, (client, data, ack) -> memberList(client, ack));
        io.addEventListener("zhubo:kick", Map.class, (client, data, ack) -> kick(client));
        io.addEventListener("whiteboard:operate", Map.class, (client, data, ack) -> {
            if (hostRoom(client) != null) {
                io.getRoomOperations(client.get("room")).sendEvent("whiteboard:operate", client, data);
            }
        });
        new RtcRoom(server, io, client -> room(client.get("room")).members.get(client.getSessionId()));
        io.start();
        // A poll that a client sends after its upgrade probe is answered only by the next packet,
        // and the client holds its events until it ends. As engine.io servers do, polls of
        // clients still on polling get a noop every 100 ms.
        noops.scheduleWithFixedDelay(() -> {
            for (SocketIOClient client : io.getAllClients()) {
                if (client.getTransport() == Transport.POLLING) {
                    ((NamespaceClient) client).getBaseClient().send(new Packet(PacketType.NOOP), Transport.POLLING);
                }
            }
        }, 100, 100, TimeUnit.MILLISECONDS);
        server.route("/api/live/start", this::start);
        server.route("/api/live/auth", this::auth);
    }

    /** The socket.io address, as the login's websocket hosts give it. */
    String getUrl() {
        return "http://127.0.0.1:" + port;
    }

    void stop() {
        noops.shutdownNow();
        io.stop();
    }

    private synchronized void join(SocketIOClient client) {
        if (client.has("joined")) {
            return;
        }
        client.set("joined", true);
        String token = client.getHandshakeData().getSingleUrlParam("token");
        Map<String, Object> member = new LinkedHashMap<>();
        member.put("xid", lastXid.incrementAndGet());
        String roomId;
        if (token != null) {
            roomId = server.sessions.get(token);
            if (roomId == null) {
                client.disconnect();
                return;
            }
            member.put("uid", roomId);
            member.put("nickname", server.users.get(roomId).get("nickname").getAsString());
            member.put("avatar", "");
            member.put("role", "zhubo");
        } else {
            roomId = param(client, "room");
            member.put("uid", param(client, "uid"));
            member.put("nickname", param(client, "nickname"));
            member.put("avatar", param(client, "avatar"));
            member.put("role", param(client, "role").isEmpty() ? "user" : param(client, "role"));
        }
        client.set("room", roomId);
        client.joinRoom(roomId);
        State room = room(roomId);
        synchronized (room) {
            if ("zhubo".equals(member.get("role"))) {
                room.host = client.getSessionId();
            }
            room.members.put(client.getSessionId(), member);
            member.put("total", room.members.size());
        }
        io.getRoomOperations(roomId).sendEvent("member:join", client, member);
    }

    private synchronized void leave(SocketIOClient client) {
        client.set("joined", true);
        String roomId = client.get("room");
        if (roomId == null) {
            return;
        }
        State room = room(roomId);
        Map<String, Object> member;
        synchronized (room) {
            member = room.members.remove(client.getSessionId());
            if (member == null) {
                return;
            }
            if (client.getSessionId().equals(room.host)) {
                room.host = null;
            }
            member.put("total", room.members.size());
        }
        io.getRoomOperations(roomId).sendEvent("member:leave", client, member);
    }

    private void command(SocketIOClient client, Map<?, ?> data, AckRequest ack) {
        State room = hostRoom(client);
        if (room == null) {
            reply(ack, 403, "只有主播可以发送指令", null);
            return;
        }
        io.getRoomOperations(client.get("room")).sendEvent("live:cmd", client, data);
        reply(ack, 0, "ok", null);
    }

    private void stopLive(SocketIOClient client, AckRequest ack) {
        State room = hostRoom(client);
        if (room == null) {
            reply(ack, 403, "只有主播可以结束直播", null);
            return;
        }
        Map<String, Object> stopped = new LinkedHashMap<>();
        synchronized (room) {
            stopped.put("liveid", room.liveId);
            room.liveId = null;
        }
        io.getRoomOperations(client.get("room")).sendEvent("live:stop", client, stopped);
        reply(ack, 0, "ok", null);
    }

    private void chat(SocketIOClient client, Map<?, ?> data, AckRequest ack) {
        String roomId = client.get("room");
        Object text = data == null ? null : data.get("msg");
        if (text == null || text.toString().trim().isEmpty()) {
            reply(ack, 1401, "消息不能为空", null);
            return;
        }
        Map<String, Object> sender = member(client);
        if (sender == null) {
            reply(ack, 403, "不在直播间", null);
            return;
        }
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("nickname", sender.get("nickname"));
        message.put("avatar", sender.get("avatar"));
        message.put("msg", text.toString());
        message.put("role", sender.get("role"));
        message.put("time", System.currentTimeMillis() / 1000);
        io.getRoomOperations(roomId).sendEvent("chat:msg", message);
        reply(ack, 0, "ok", null);
    }

    private void memberList(SocketIOClient client, AckRequest ack) {
        State room = room(client.get("room"));
        List<Map<String, Object>> list;
        synchronized (room) {
            list = new ArrayList<>(room.members.values());
        }
        reply(ack, 0, "ok", list);
    }

    private void kick(SocketIOClient client) {
        State room = room(client.get("room"));
        Map<String, Object> admin = member(client);
        if (admin == null || !("admin".equals(admin.get("role")) || "spadmin".equals(admin.get("role")))) {
            return;
        }
        SocketIOClient host;
        synchronized (room) {
            host = room.host == null ? null : io.getClient(room.host);
            room.liveId = null;
        }
        if (host != null) {
            host.sendEvent("zhubo:kicked", new LinkedHashMap<>());
        }
    }

    /**
     * Starts a live in the teacher's room (?cid=, scenesType=): its id and push servers, in the
     * form the app's MediaConfig takes. A life broadcast (scenesType 2) needs the user's life
     * right.
     */
    private JsonObject start(HttpExchange ex) {
        String uid = server.userOf(ex);
        if (uid == null) {
            return StubServer.fail(401, "登录已失效");
        }
        Map<String, String> query = StubServer.query(ex);
        String cid = query.getOrDefault("cid", "");
        if (cid.isEmpty()) {
            return StubServer.fail(1301, "课程不存在");
        }
        if ("2".equals(query.get("scenesType")) && !server.users.get(uid).get("life").getAsBoolean()) {
            return StubServer.fail(1302, "没有生活直播权限");
        }
        State room = room(uid);
        String liveId = String.valueOf(lastLive.incrementAndGet());
        synchronized (room) {
            room.liveId = liveId;
            room.pushPath = cid + "_" + liveId;
        }
        String host = server.getUrl().replaceAll("^http://|/$", "");
        JsonObject rtmp = new JsonObject();
        rtmp.addProperty("host", host);
        rtmp.addProperty("app", "live");
        rtmp.addProperty("path", cid + "_" + liveId);
        rtmp.addProperty("query", "");
        rtmp.addProperty("type", 0);
        rtmp.addProperty("v", 2);
        rtmp.addProperty("hostGet", host);
        rtmp.addProperty("pushMode", "dns");
        rtmp.addProperty("pushProxy", 0);
        JsonArray servers = new JsonArray();
        servers.add(rtmp);
        JsonObject data = new JsonObject();
        data.addProperty("liveid", liveId);
        data.add("rtmpServers", servers);
        JsonObject reply = StubServer.ok(data);
        reply.addProperty("roomid", uid);
        Map<String, Object> started = new LinkedHashMap<>();
        started.put("liveid", liveId);
        io.getRoomOperations(uid).sendEvent("live:start", started);
        return reply;
    }

    /**
     * Authorises a push URL (?url=) of the user's live going on: data {url, query} with the
     * push key as query.
     */
    private JsonObject auth(HttpExchange ex) {
        String uid = server.userOf(ex);
        if (uid == null) {
            return StubServer.fail(401, "登录已失效");
        }
        String url = StubServer.query(ex).getOrDefault("url", "");
        State room = room(uid);
        synchronized (room) {
            if (room.liveId == null || !url.startsWith("rtmp://") || !url.split("\\?")[0].endsWith("/" + room.pushPath)) {
                return StubServer.fail(1303, "推流地址无效");
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("url", url.split("\\?")[0]);
        data.addProperty("query", "key=" + UUID.randomUUID());
        return StubServer.ok(data);
    }

    /** The client's entry in its room's member list, or null. */
    private Map<String, Object> member(SocketIOClient client) {
        State room = room(client.get("room"));
        synchronized (room) {
            return room.members.get(client.getSessionId());
        }
    }

    private State room(String roomId) {
        return rooms.computeIfAbsent(roomId, id -> new State());
    }

    /** The room the client hosts, or null if it is no teacher. */
    private State hostRoom(SocketIOClient client) {
        String roomId = client.get("room");
        State room = roomId == null ? null : room(roomId);
        return room != null && client.getSessionId().equals(room.host) ? room : null;
    }

    private static String param(SocketIOClient client, String name) {
        String value = client.getHandshakeData().getSingleUrlParam(name);
        return value == null ? "" : value;
    }

    private static void reply(AckRequest ack, int code, String msg, Object data) {
        if (!ack.isAckRequested()) {
            return;
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        if (data != null) {
            reply.put("data", data);
        }
        ack.sendAckData(reply);
    }
}
