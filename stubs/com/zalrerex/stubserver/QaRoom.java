package com.zalrerex.stubserver;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The questions and answers of the live rooms, on the rooms' socket.io server. Events, every
 * payload a JSON object, every ack {code, msg}:
 * <ul>
 * <li>qa:ask {content} (a student, acked): the room, asker included, gets qa:question {qid,
 * nickname, avatar, content, time (s), replyList []}.</li>
 * <li>qa:reply {content, qid} (the teacher or an admin, acked): the reply {role, content} goes
 * under question qid and the room gets qa:answer with the question as it now stands. The
 * teacher's replies have role spadmin.</li>
 * </ul>
 */
class QaRoom {
    private final SocketIOServer io;
    private final AtomicInteger lastQid = new AtomicInteger();
    /** room id → qid → the question */
    private final Map<String, Map<Integer, Map<String, Object>>> questions = new ConcurrentHashMap<>();

    QaRoom(SocketIOServer io) {
        this.io = io;
        io.addEventListener("qa:ask", Map.class, (client, data, ack) -> ask(client, data, ack));
        io.addEventListener("qa:reply", Map.class, (client, data, ack) -> reply(client, data, ack));
    }

    private void ask(SocketIOClient client, Map<?, ?> data, AckRequest ack) {
        String roomId = client.get("room");
        Object content = data == null ? null : data.get("content");
        if (roomId == null || content == null || content.toString().trim().isEmpty()) {
            answer(ack, 1401, "问题不能为空");
            return;
        }
        Map<String, Object> question = new LinkedHashMap<>();
        question.put("qid", lastQid.incrementAndGet());
        question.put("nickname", param(client, "nickname"));
        question.put("avatar", param(client, "avatar"));
        question.put("content", content.toString());
        question.put("time", System.currentTimeMillis() / 1000);
        question.put("replyList", new ArrayList<Map<String, Object>>());
        questions.computeIfAbsent(roomId, id -> new ConcurrentHashMap<>()).put((Integer) question.get("qid"), question);
        io.getRoomOperations(roomId).sendEvent("qa:question", question);
        answer(ack, 0, "ok");
    }

    @SuppressWarnings("unchecked")
    private void reply(SocketIOClient client, Map<?, ?> data, AckRequest ack) {
        String roomId = client.get("room");
        boolean teacher = client.getHandshakeData().getSingleUrlParam("token") != null;
        if (roomId == null || !(teacher || "admin".equals(param(client, "role")) || "spadmin".equals(param(client, "role")))) {
            answer(ack, 403, "只有老师和助教可以回答");
            return;
        }
        Map<?, ?> form = data == null ? Map.of() : data;
        Map<String, Object> question = null;
        try {
            question = questions.getOrDefault(roomId, Map.of()).get(Integer.valueOf(String.valueOf(form.get("qid"))));
        } catch (NumberFormatException ignored) {
            // No such question.
        }
        Object content = form.get("content");
        if (question == null) {
            answer(ack, 1402, "请先选择要回答的问题");
            return;
        }
        if (content == null || content.toString().trim().isEmpty()) {
            answer(ack, 1401, "回答不能为空");
            return;
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("role", teacher ? "spadmin" : param(client, "role"));
        reply.put("content", content.toString());
        synchronized (question) {
            ((List<Map<String, Object>>) question.get("replyList")).add(reply);
            io.getRoomOperations(roomId).sendEvent("qa:answer", question);
        }
        answer(ack, 0, "ok");
    }

    private static String param(SocketIOClient client, String name) {
        String value = client.getHandshakeData().getSingleUrlParam(name);
        return value == null ? "" : value;
    }

    private static void answer(AckRequest ack, int code, String msg) {
        if (ack.isAckRequested()) {
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("code", code);
            reply.put("msg", msg);
            ack.sendAckData(reply);
        }
    }
}
