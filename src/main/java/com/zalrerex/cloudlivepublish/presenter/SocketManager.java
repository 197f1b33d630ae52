package com.zalrerex.cloudlivepublish.presenter;

import android.os.Handler;

import com.zalrerex.cloudlivepublish.interfaces.OnSocketConnectListener;
import com.zalrerex.liblog.ZalreRexLogger;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The connection to the live room (socket.io), one at a time. Event listeners are kept here and
 * put on every socket it makes, so they may come before init and last across reconnects and
 * host changes. After maxResetCount failed attempts on a host it goes on to the next one.
 */
public class SocketManager {
    private static SocketManager instance;

    private final Map<String, List<Emitter.Listener>> listeners = new LinkedHashMap<>();
    private final List<OnSocketConnectListener> connectListeners = new CopyOnWriteArrayList<>();
    private List<String> hosts = new ArrayList<>();
    private String token;
    private int hostIndex = 0;
    private int maxResetCount = 1;
    private int failCount = 0;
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
     * Sets the room's hosts and the access token; a connection of an earlier session is closed.
     */
    public synchronized void init(List<String> serverHosts, String token) {
        close();
        hosts = new ArrayList<>(serverHosts);
        this.token = token;
        hostIndex = 0;
        failCount = 0;
    }

    public synchronized void setMaxResetCount(int count) {
        maxResetCount = Math.max(1, count);
    }

    /**
     * Connects to the current host; does nothing without hosts or when a socket is up already.
     */
    public synchronized void conntect() {
        if (hosts.isEmpty() || socket != null) {
            return;
        }
        IO.Options options = new IO.Options();
        options.forceNew = true;
        try {
            options.query = "token=" + URLEncoder.encode(token == null ? "" : token, "UTF-8");
            socket = IO.socket(hosts.get(hostIndex), options);
        } catch (URISyntaxException | UnsupportedEncodingException e) {
            ZalreRexLogger.e("socket host " + hosts.get(hostIndex), e);
            hosts.remove(hostIndex);
            hostIndex = 0;
            conntect();
            return;
        }
        for (Map.Entry<String, List<Emitter.Listener>> entry : listeners.entrySet()) {
            for (Emitter.Listener listener : entry.getValue()) {
                socket.on(entry.getKey(), listener);
            }
        }
        final Socket current = socket;
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                failCount = 0;
                ZalreRexLogger.i("socket connected");
                for (OnSocketConnectListener listener : connectListeners) {
                    listener.onConnect();
                }
            }
        });
        socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                ZalreRexLogger.i("socket disconnected");
                for (OnSocketConnectListener listener : connectListeners) {
                    listener.onDisconnect();
                }
            }
        });
        socket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                onConnectError(current);
            }
        });
        socket.connect();
    }

    /**
     * Counts a failed attempt; once maxResetCount are reached, the next host takes over.
     */
    private synchronized void onConnectError(Socket failed) {
        if (failed != socket || ++failCount < maxResetCount || hosts.size() < 2) {
            return;
        }
        ZalreRexLogger.i("socket host " + hosts.get(hostIndex) + " failed " + failCount + " times");
        close();
        failCount = 0;
        hostIndex = (hostIndex + 1) % hosts.size();
        conntect();
    }

    public synchronized boolean isConnected() {
        return socket != null && socket.connected();
    }

    public synchronized void on(String event, Emitter.Listener listener) {
        List<Emitter.Listener> list = listeners.get(event);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(event, list);
        }
        list.add(listener);
        if (socket != null) {
            socket.on(event, listener);
        }
    }

    public synchronized void off(String event, Emitter.Listener listener) {
        List<Emitter.Listener> list = listeners.get(event);
        if (list != null) {
            list.remove(listener);
        }
        if (socket != null) {
            socket.off(event, listener);
        }
    }

    /**
     * Sends an event to the room; while the connection is down it goes once it is back. False
     * when there is no socket. The ack runs on the socket's thread.
     */
    public synchronized boolean emit(String event, JSONObject data, Ack ack) {
        if (socket == null) {
            return false;
        }
        if (ack == null) {
            socket.emit(event, data);
        } else {
            socket.emit(event, new Object[]{data}, ack);
        }
        return true;
    }

    /**
     * The room's answer to a request: its reply object, or code -1 when no socket is up.
     */
    public interface Reply {
        void onReply(JSONObject reply);
    }

    /**
     * Sends an event with an ack; the answer is posted to the handler.
     */
    public void request(String event, JSONObject data, final Handler handler, final Reply reply) {
        boolean sent = emit(event, data, new Ack() {
            @Override
            public void call(Object... args) {
                final JSONObject answer = args.length > 0 && args[0] instanceof JSONObject ? (JSONObject) args[0] : new JSONObject();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        reply.onReply(answer);
                    }
                });
            }
        });
        if (!sent) {
            final JSONObject answer = new JSONObject();
            try {
                answer.put("code", -1).put("msg", "未连接直播间");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reply.onReply(answer);
                }
            });
        }
    }

    /**
     * Sends an event with its arguments to the room, as emit without an ack.
     */
    public synchronized void emit(String event, Object... args) {
        if (socket != null) {
            socket.emit(event, args);
        }
    }

    public void addOnConnectionListener(OnSocketConnectListener listener) {
        if (listener != null && !connectListeners.contains(listener)) {
            connectListeners.add(listener);
        }
    }

    public void removeOnConnectionListener(OnSocketConnectListener listener) {
        connectListeners.remove(listener);
    }

    /**
     * Closes the connection and forgets the hosts and token; the listeners stay for the next
     * session.
     */
    public synchronized void destroy() {
        close();
        hosts = new ArrayList<>();
        token = null;
        hostIndex = 0;
        failCount = 0;
    }

    private void close() {
        if (socket != null) {
            socket.off();
            socket.disconnect();
            socket = null;
        }
    }
}
