/*
 * Opens socket.io clients into the logged-in teacher's room, taking the room from the stored
 * user's xid and the address from the first entry of its websocket JSON array. Each listened event
 * appends "event payload" to a thread-safe list that the test reads. join blocks while running the
 * main looper until the client connects, for up to 10 seconds, and leave disconnects every client
 * joined so far.
 */
package com.zalrerex.cloudliveapp;

import com.zalrerex.cloudlivepublish.model.DataRepository;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;

/**
 * Students (or admins) in the logged-in teacher's room, as socket.io clients of the stand-in
 * server. What they hear of the given events is kept as "event payload" lines.
 */
public final class Students {
    /**
     * Only events named here are recorded, and they are registered on each socket as it joins.
     */
    private final String[] events;
    private final List<Socket> sockets = new ArrayList<>();
    /**
     * Copy-on-write, because socket.io callbacks add lines from their own threads while the test
     * reads them.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    public Students(String... events) {
        this.events = events;
    }

    public Socket join(String nickname, String role) throws Exception {
        return join(nickname, role, "");
    }

    /** As join, with the address of the member's picture. */
    public Socket join(String nickname, String role, String avatar) throws Exception {
        IO.Options options = new IO.Options();
        // forceNew gives each member its own connection instead of a shared one, so several
        // members can be in the room at once.
        options.forceNew = true;
        options.query = "room=" + DataRepository.getUser().xid + "&uid=" + nickname.toLowerCase() + "&nickname=" + nickname + "&role=" + role
                + "&avatar=" + avatar;
        Socket socket = IO.socket(new JSONArray(DataRepository.getUser().websocket).getString(0), options);
        for (String event : events) {
            // Only the first argument is kept, so a chat event with a JSON payload is stored as
            // "chat {...}".
            socket.on(event, args -> heard.add(event + " " + args[0]));
        }
        boolean[] connected = new boolean[1];
        // Registered before connect, so the connect event cannot fire before someone is listening
        // for it.
        socket.on(Socket.EVENT_CONNECT, args -> connected[0] = true);
        sockets.add(socket);
        socket.connect();
        if (!Screens.waitUntil(() -> connected[0], 10000)) {
            throw new AssertionError(nickname + " could not join");
        }
        return socket;
    }

    public boolean heard(String event, String part) {
        for (String line : heard) {
            // Needs the event name followed by a space, so heard("kick", "bob") matches "kick {...
            // bob ...}" but not a line from an event named "kicked".
            if (line.startsWith(event + " ") && line.contains(part)) {
                return true;
            }
        }
        return false;
    }

    public List<String> heard() {
        return heard;
    }

    public void leave() {
        for (Socket socket : sockets) {
            // Sockets stay in the list after disconnect, so calling leave again disconnects them
            // again.
            socket.disconnect();
        }
    }
}
