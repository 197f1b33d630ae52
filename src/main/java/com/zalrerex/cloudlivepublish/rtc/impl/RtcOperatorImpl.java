/*
 * Sends the teacher's RTC commands to the room through the shared SocketManager. Each public
 * method builds a small JSON payload with json() and passes it to send() under one of
 * RtcDispatcher's event names. WhiteboardPowerImpl reuses both static helpers for its draw
 * commands.
 */
package com.zalrerex.cloudlivepublish.rtc.impl;

import android.os.Handler;
import android.os.Looper;

import com.zalrerex.cloudlivepublish.presenter.SocketManager;
import com.zalrerex.cloudlivepublish.rtc.interfaces.Callback;
import com.zalrerex.cloudlivepublish.rtc.sockets.RtcDispatcher;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * The teacher's RTC commands to the room (see RtcDispatcher for the events). The room answers
 * each with {code, msg}: code 0 gives the callback success(msg), any other failed(msg), on the
 * main thread. A null callback is not told.
 */
public class RtcOperatorImpl {

    public void openRtc(Callback<String> callback) {
        send(RtcDispatcher.OPEN, new JSONObject(), callback);
    }

    public void closeRtc(Callback callback) {
        send(RtcDispatcher.CLOSE, new JSONObject(), callback);
    }

    public void up(int xid, Callback<String> callback) {
        send(RtcDispatcher.UP, json("xid", xid, null, 0), callback);
    }

    public void kick(int xid, Callback<String> callback) {
        send(RtcDispatcher.KICK, json("xid", xid, null, 0), callback);
    }

    /**
     * Status 1 opens and 0 closes, the same values RtcUserEntity uses for its media state.
     */
    public void openAudio(int xid, Callback<String> callback) {
        send(RtcDispatcher.AUDIO, json("xid", xid, "status", 1), callback);
    }

    public void closeAudio(int xid, Callback<String> callback) {
        send(RtcDispatcher.AUDIO, json("xid", xid, "status", 0), callback);
    }

    public void openVideo(int xid, Callback<String> callback) {
        send(RtcDispatcher.VIDEO, json("xid", xid, "status", 1), callback);
    }

    public void closeVideo(int xid, Callback<String> callback) {
        send(RtcDispatcher.VIDEO, json("xid", xid, "status", 0), callback);
    }

    /**
     * Builds one or two pairs; a null key2 leaves out the second, as up and kick do. For example,
     * json("xid", 5, "status", 0) gives {"xid":5,"status":0}. A JSONException is rethrown
     * unchecked so callers need not catch it.
     */
    static JSONObject json(String key, Object value, String key2, int value2) {
        JSONObject data = new JSONObject();
        try {
            data.put(key, value);
            if (key2 != null) data.put(key2, value2);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return data;
    }

    /**
     * The Callback is raw because success always gets the reply's msg String, whatever the
     * caller's type argument is.
     */
    @SuppressWarnings("unchecked")
    static void send(String event, JSONObject data, final Callback callback) {
        SocketManager.getInstance().request(event, data, new Handler(Looper.getMainLooper()), new SocketManager.Reply() {
            @Override
            public void onReply(JSONObject reply) {
                if (callback == null) return;
                // A reply without a code reads as -1 and so counts as a failure. A success without
                // a msg passes an empty string, while a failure without one passes a fixed
                // fallback text.
                if (reply.optInt("code", -1) == 0) {
                    callback.success(reply.optString("msg"));
                } else {
                    callback.failed(reply.optString("msg", "操作失败"));
                }
            }
        });
    }
}
