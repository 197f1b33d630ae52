package com.zalrerex.cloudlivepublish.presenter;

import io.socket.client.Socket;

/**
 * The live room's socket connection, one for the app. Only the sending side is here so far:
 * opening the connection (servers, token, listeners) is still to be written, and until then
 * nothing is open and events are dropped.
 */
public class SocketManager {
    private static SocketManager instance;
    private Socket socket;

    protected SocketManager() {
    }

    public static synchronized SocketManager getInstance() {
        if (instance == null) {
            instance = new SocketManager();
        }
        return instance;
    }

    /**
     * Sends an event with its arguments to the room.
     */
    public void emit(String event, Object... args) {
        if (socket != null) {
            socket.emit(event, args);
        }
    }
}
