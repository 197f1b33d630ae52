package com.zalrerex.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Recorded-lesson uploads: keeps each course's recorded files, received in parts, in memory.
 * A file is named by courseId, liveId and name; the user must be logged in.
 */
class Vod {
    /** "courseId/liveId/name" → bytes received so far */
    private final Map<String, ByteArrayOutputStream> files = new ConcurrentHashMap<>();
    private final StubServer server;

    Vod(StubServer server) {
        this.server = server;
        server.route("/api/vod/offset", ex -> {
            if (server.userOf(ex) == null) {
                return StubServer.fail(401, "invalid token");
            }
            ByteArrayOutputStream file = files.get(key(ex));
            return offset(file == null ? 0 : file.size());
        });
        server.route("/api/vod/part", this::part);
    }

    /**
     * Appends the body when offset is the size held; offset 0 starts the file over.
     */
    private JsonObject part(HttpExchange ex) throws IOException {
        if (server.userOf(ex) == null) {
            return StubServer.fail(401, "invalid token");
        }
        long offset = Long.parseLong(StubServer.query(ex).getOrDefault("offset", "-1"));
        ByteArrayOutputStream file = files.computeIfAbsent(key(ex), k -> new ByteArrayOutputStream());
        synchronized (file) {
            if (offset == 0) {
                file.reset();
            } else if (offset != file.size()) {
                return StubServer.fail(409, "offset " + offset + " but " + file.size() + " bytes held");
            }
            ex.getRequestBody().transferTo(file);
            return offset(file.size());
        }
    }

    private static String key(HttpExchange ex) {
        Map<String, String> q = StubServer.query(ex);
        return q.get("courseId") + "/" + q.get("liveId") + "/" + q.get("name");
    }

    private static JsonObject offset(long size) {
        JsonObject data = new JsonObject();
        data.addProperty("offset", size);
        return StubServer.ok(data);
    }
}
