package com.zalrerex.cloudlivepublish.rtc.sockets;

import android.os.Handler;
import android.os.Looper;

import com.zalrerex.cloudlivepublish.model.bean.RtcApplyEntity;
import com.zalrerex.cloudlivepublish.presenter.SocketManager;
import com.zalrerex.cloudlivepublish.rtc.RtcEventHub;
import com.zalrerex.cloudlivepublish.rtc.entity.RtcUserEntity;

import io.socket.emitter.Emitter;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reads the room's RTC pushes off the socket and hands them to the hub on the main thread. The
 * same event names carry the teacher's commands (RtcOperatorImpl), the students' own requests
 * and the room's pushes; every payload is a JSON object.
 */
public class RtcDispatcher {
    /**
     * Teacher: open the mic for applications; pushed to the room once open.
     */
    public static final String OPEN = "rtc:open";
    /**
     * Teacher: close it, which takes everyone off the mic; pushed to the room.
     */
    public static final String CLOSE = "rtc:close";
    /**
     * Student: apply for the mic; pushed with the application {xid, uid, nickname, roomid, avatar,
     * role, status, userType, time}.
     */
    public static final String APPLY = "rtc:apply";
    /**
     * Student: withdraw the application; pushed with it.
     */
    public static final String CANCEL = "rtc:cancel";
    /**
     * Teacher {xid}: let an applicant up; pushed with the user {xid, uid, role, nickname, audio,
     * video, drawPower}, whose engine then joins the channel.
     */
    public static final String UP = "rtc:up";
    /**
     * Student: leave the mic; pushed as {xid}.
     */
    public static final String DOWN = "rtc:down";
    /**
     * Teacher {xid}: take a user off the mic; pushed as {xid}.
     */
    public static final String KICK = "rtc:kick";
    /**
     * Teacher {xid, status}: open (1) or close (0) a user's mic, the teacher's own being xid 1;
     * pushed as sent.
     */
    public static final String AUDIO = "rtc:audio";
    /**
     * As AUDIO, for the camera.
     */
    public static final String VIDEO = "rtc:video";
    /**
     * Teacher {userId, action}: give (1) or take back (2) a user's pen; pushed as sent, with the
     * id as a number.
     */
    public static final String DRAW = "rtc:draw";
    /**
     * The room's push when a member leaves {xid, ...}.
     */
    public static final String LEAVE = "member:leave";

    private final RtcEventHub hub;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Emitter.Listener> listeners = new LinkedHashMap<>();

    public RtcDispatcher(RtcEventHub hub) {
        this.hub = hub;
        for (String event : new String[]{APPLY, CANCEL, UP, DOWN, KICK, AUDIO, VIDEO, DRAW, LEAVE}) {
            Emitter.Listener listener = listener(event);
            listeners.put(event, listener);
            SocketManager.getInstance().on(event, listener);
        }
    }

    public void destroy() {
        for (Map.Entry<String, Emitter.Listener> entry : listeners.entrySet()) {
            SocketManager.getInstance().off(entry.getKey(), entry.getValue());
        }
        listeners.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }

    private Emitter.Listener listener(final String event) {
        return new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                final JSONObject data = args.length > 0 && args[0] instanceof JSONObject ? (JSONObject) args[0] : new JSONObject();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dispatch(event, data);
                    }
                });
            }
        };
    }

    private void dispatch(String event, JSONObject data) {
        switch (event) {
            case APPLY:
                hub.onApply(RtcApplyEntity.parseData(data.toString()));
                break;
            case CANCEL:
                hub.onCancelApply(RtcApplyEntity.parseData(data.toString()));
                break;
            case UP:
                hub.onUserUp(RtcUserEntity.parseData(data.toString()));
                break;
            case DOWN:
                hub.onUserDown(data.optInt("xid"));
                break;
            case KICK:
                hub.onUserKicked(data.optInt("xid"));
                break;
            case AUDIO:
                hub.onAudioChanged(data.optInt("xid"), data.optInt("status"));
                break;
            case VIDEO:
                hub.onVideoChanged(data.optInt("xid"), data.optInt("status"));
                break;
            case DRAW:
                hub.onDrawPowerChanged(data.optInt("userId"), data.optInt("action"));
                break;
            default:
                hub.onLeave(data.optInt("xid"));
        }
    }
}
