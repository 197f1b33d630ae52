package com.zalrerex.cloudlivepublish.common;

import com.zalrerex.cloudlivepublish.presenter.SocketManager;
import com.zalrerex.liblog.ZalreRexLogger;

import io.socket.client.Ack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host's commands to the room (event live:cmd {t, n}): camera and streaming state, and the
 * end of a live (live:stop, acknowledged). Commands carry a running number n, by which the room
 * keeps them in order.
 */
public class CmdSender {
    private static CmdSender instance;
    private int cmdNum = 0;

    public static synchronized CmdSender getInstance() {
        if (instance == null) {
            instance = new CmdSender();
        }
        return instance;
    }

    /**
     * Starts the numbering anew when reset is true (a new session).
     */
    public synchronized void senCmdNum(boolean reset) {
        if (reset) {
            cmdNum = 0;
        }
    }

    public void openCamera() {
        send("open_camera", null);
    }

    public void closeCamera() {
        send("close_camera", null);
    }

    /**
     * The stream is up; reload tells viewers to load it afresh.
     */
    public void startCameraStreaming(boolean reload) {
        send("camera_streaming", reload);
    }

    public void stopCameraStreaming() {
        send("stop_camera_streaming", null);
    }

    /**
     * Ends the live in the room; the callback gets the room's answer, on the socket's thread.
     */
    public void stopLive(final StopLiveCallback callback) {
        boolean sent = SocketManager.getInstance().emit("live:stop", new JSONObject(), new Ack() {
            @Override
            public void call(Object... args) {
                JSONObject reply = args.length > 0 && args[0] instanceof JSONObject ? (JSONObject) args[0] : new JSONObject();
                if (reply.optInt("code", -1) == 0) {
                    callback.stopLiveSuccess();
                } else {
                    callback.stopLiveFail(reply.optString("msg", "结束直播失败"));
                }
            }
        });
        if (!sent) {
            callback.stopLiveFail("未连接直播间");
        }
    }

    private synchronized void send(String type, Boolean reload) {
        JSONObject cmd = new JSONObject();
        try {
            cmd.put("t", type);
            cmd.put("n", ++cmdNum);
            if (reload != null) {
                cmd.put("reload", reload);
            }
        } catch (JSONException e) {
            return;
        }
        if (!SocketManager.getInstance().emit("live:cmd", cmd, null)) {
            ZalreRexLogger.w("cmd not sent: " + type);
        }
    }

    public interface StopLiveCallback {
        void stopLiveFail(String msg);

        void stopLiveSuccess();
    }
}
