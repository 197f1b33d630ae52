package com.zalrerex.cloudlivepublish.rtc;

import android.content.Context;
import android.view.View;

import com.zalrerex.cloudlivepublish.model.bean.RtcApplyEntity;
import com.zalrerex.cloudlivepublish.rtc.entity.RtcUserEntity;
import com.zalrerex.cloudlivepublish.rtc.entity.VideoProfile;
import com.zalrerex.cloudlivepublish.rtc.interfaces.OnRtcMediaStatusListener;
import com.zalrerex.cloudlivepublish.rtc.interfaces.OnRtcMemberListener;
import com.zalrerex.cloudlivepublish.rtc.interfaces.OnRtcStatusListener;
import com.zalrerex.cloudlivepublish.rtc.layout.TranscodingManager;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The teacher's side of the RTC channel: the engine, the users on the mic and the mixed stream
 * pushed to the CDN. The channel is named after the teacher's room and everyone's engine uid is
 * their xid, the teacher's 1. A student's video is shown once both the room has let them up and
 * their engine is in the channel, in whichever order the two arrive. The engine and the room's
 * pushes both answer on the main thread.
 */
public class RtcController implements RtcEventHub.ControllerObserver, RtcEventHub.MemberObserver {
    private final Context context;
    private final String channel;
    private final RtcUserEntity zhubo;
    private final Map<Integer, RtcUserEntity> upUsers = new LinkedHashMap<>();
    private final List<RtcApplyEntity> applyList = new ArrayList<>();
    /**
     * Remote uids whose engine is in the channel.
     */
    private final Set<Integer> inChannel = new HashSet<>();
    private final TranscodingManager transcodingManager;
    private final int fps;
    private OnRtcMemberListener memberListener;
    private ControllerListener controllerListener;
    private RtcCallback rtcCallback;
    private RtcEngine engine;
    private View localView;
    private String publishUrl;

    private final IRtcEngineEventHandler engineHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            if (memberListener != null) memberListener.onUp(zhubo, localView);
            if (controllerListener != null) controllerListener.onPublishRequired();
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            inChannel.add(uid);
            if (upUsers.containsKey(uid)) showRemote(uid);
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            inChannel.remove(uid);
            RtcUserEntity user = upUsers.remove(uid);
            if (user == null) return;
            transcodingManager.removeUser(uid);
            setLiveTranscoding();
            if (memberListener != null) memberListener.onOffline(user, reason);
        }

        @Override
        public void onStreamPublished(String url, int error) {
            if (rtcCallback == null) return;
            if (error == 0) {
                rtcCallback.onPublished(url);
            } else {
                rtcCallback.onFail(OnRtcStatusListener.FAIL_PUBLISH, "推流失败(" + error + ")");
            }
        }

        @Override
        public void onConnectionInterrupted() {
            if (rtcCallback != null) rtcCallback.onConnectionInterrupted();
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            if (rtcCallback != null) rtcCallback.onReConnectSuccess();
        }
    };

    private RtcController(RtcControllerBuilder builder, RtcUserEntity zhubo) {
        context = builder.context;
        channel = builder.uid;
        this.zhubo = zhubo;
        if (builder.upUsers != null) upUsers.putAll(builder.upUsers);
        upUsers.remove(zhubo.getXid());
        memberListener = builder.memberListener;
        controllerListener = builder.controllerListener;
        rtcCallback = builder.rtcCallback;
        transcodingManager = new TranscodingManager(builder.videoProfile);
        fps = builder.videoProfile == null || builder.videoProfile.getFps() == 0 ? 15 : builder.videoProfile.getFps();
    }

    /**
     * Joins the channel with the camera and mic as the teacher's media state has them; the
     * teacher's own video comes up once joined, and then the stream is to be published.
     */
    public void joinChannel() {
        if (engine == null) {
            engine = RtcEngine.create(context, "", engineHandler);
            engine.setChannelProfile(RtcEngine.CHANNEL_PROFILE_LIVE_BROADCASTING);
            engine.setClientRole(RtcEngine.CLIENT_ROLE_BROADCASTER);
            engine.enableVideo();
            LiveTranscoding mix = transcodingManager.getTranscoding();
            engine.setVideoProfile(mix.width, mix.height, fps, mix.videoBitrate);
        }
        localView = RtcEngine.CreateRendererView(context);
        engine.setupLocalVideo(new VideoCanvas(localView, VideoCanvas.RENDER_MODE_HIDDEN, zhubo.getXid()));
        engine.muteLocalAudioStream(!zhubo.isAudioOpen());
        engine.muteLocalVideoStream(!zhubo.isVideoOpen());
        if (engine.joinChannel(null, channel, null, zhubo.getXid()) < 0 && rtcCallback != null) {
            rtcCallback.onFail(OnRtcStatusListener.FAIL_JOIN, "加入连麦频道失败");
        }
    }

    public void leaveChanel() {
        if (engine != null) engine.leaveChannel();
        inChannel.clear();
    }

    public void removePublishStream() {
        if (engine != null && publishUrl != null) engine.removePublishStreamUrl(publishUrl);
        publishUrl = null;
    }

    /**
     * Forgets the users on the mic and the applications.
     */
    public void clearRtcUserCacher() {
        applyList.clear();
        clearRtcUpUser();
    }

    /**
     * Takes everyone but the teacher off the mic and out of the mixed stream, telling no one.
     */
    public void clearRtcUpUser() {
        upUsers.clear();
        transcodingManager.removeAllExceptHost();
        setLiveTranscoding();
    }

    /**
     * The applications the room kept (a re-entry) are handed on as new ones.
     */
    public void addApplyList(List<RtcApplyEntity> list) {
        for (RtcApplyEntity apply : list) {
            onApply(apply);
        }
    }

    public List<RtcUserEntity> getRtcUserEntityList() {
        return new ArrayList<>(upUsers.values());
    }

    public List<RtcApplyEntity> getApplyRtcList() {
        return new ArrayList<>(applyList);
    }

    public void switchCamera() {
        if (engine != null) engine.switchCamera();
    }

    /**
     * Opens the teacher's camera and mic again.
     */
    public void multiMediaReset() {
        zhubo.setAudio(1);
        zhubo.setVideo(1);
        if (engine != null) {
            engine.muteLocalAudioStream(false);
            engine.muteLocalVideoStream(false);
        }
    }

    public void release() {
        if (engine != null) engine.destroy();
        engine = null;
        memberListener = null;
        controllerListener = null;
        rtcCallback = null;
    }

    /**
     * Records the user's right to draw (action 1 gives it); null for a user not on the mic.
     */
    public RtcUserEntity updateDrawPower(int userId, int action) {
        RtcUserEntity user = user(userId);
        if (user != null) user.setDrawPower(action == 1 ? 1 : 2);
        return user;
    }

    /**
     * Gives the engine the mixed stream's layout as it is now.
     */
    public void setLiveTranscoding() {
        if (engine != null) engine.setLiveTranscoding(transcodingManager.getTranscoding());
    }

    /**
     * Pushes the channel to url, mixed when transcodingEnabled; RtcCallback hears how it went.
     */
    public void addPublishStreamUrl(String url, boolean transcodingEnabled) {
        if (engine == null) return;
        publishUrl = url;
        engine.addPublishStreamUrl(url, transcodingEnabled);
    }

    @Override
    public void onUserUp(RtcUserEntity user) {
        if (user.getXid() == zhubo.getXid()) return;
        removeApply(user.getXid());
        upUsers.put(user.getXid(), user);
        if (inChannel.contains(user.getXid())) showRemote(user.getXid());
    }

    @Override
    public void onUserDown(int xid) {
        RtcUserEntity user = takeDown(xid);
        if (user != null && memberListener != null) memberListener.onDown(user);
    }

    @Override
    public void onUserKicked(int xid) {
        RtcUserEntity user = takeDown(xid);
        if (user != null && memberListener != null) memberListener.onKick(user);
    }

    @Override
    public void onAudioChanged(int xid, int status) {
        RtcUserEntity user = user(xid);
        if (user == null) return;
        user.setAudio(status);
        if (user == zhubo && engine != null) engine.muteLocalAudioStream(!user.isAudioOpen());
        if (rtcCallback == null) return;
        if (user.isAudioOpen()) {
            rtcCallback.onAudioOpen(user);
        } else {
            rtcCallback.onAudioClose(user);
        }
    }

    @Override
    public void onVideoChanged(int xid, int status) {
        RtcUserEntity user = user(xid);
        if (user == null) return;
        user.setVideo(status);
        if (user == zhubo && engine != null) engine.muteLocalVideoStream(!user.isVideoOpen());
        if (rtcCallback == null) return;
        if (user.isVideoOpen()) {
            rtcCallback.onVideoOpen(user);
        } else {
            rtcCallback.onVideoClose(user);
        }
    }

    @Override
    public void onApply(RtcApplyEntity apply) {
        removeApply(apply.getXid());
        applyList.add(apply);
        if (memberListener != null) memberListener.onApply(apply);
    }

    /**
     * Only an application the controller knows of is reported withdrawn.
     */
    @Override
    public void onCancelApply(RtcApplyEntity apply) {
        if (removeApply(apply.getXid()) && memberListener != null) memberListener.onCancle(apply);
    }

    @Override
    public void onLeave(int xid) {
        removeApply(xid);
    }

    private void showRemote(int uid) {
        transcodingManager.addUser(uid);
        setLiveTranscoding();
        View view = RtcEngine.CreateRendererView(context);
        engine.setupRemoteVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        if (memberListener != null) memberListener.onUp(upUsers.get(uid), view);
    }

    private RtcUserEntity takeDown(int xid) {
        RtcUserEntity user = upUsers.remove(xid);
        if (user != null) {
            transcodingManager.removeUser(xid);
            setLiveTranscoding();
        }
        return user;
    }

    private RtcUserEntity user(int xid) {
        return xid == zhubo.getXid() ? zhubo : upUsers.get(xid);
    }

    private boolean removeApply(int xid) {
        for (Iterator<RtcApplyEntity> it = applyList.iterator(); it.hasNext(); ) {
            if (it.next().getXid() == xid) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * What the engine reports besides the users: media changes, the connection and the push.
     */
    public interface RtcCallback extends OnRtcMediaStatusListener, OnRtcStatusListener {
        /**
         * The mixed stream is going out to url.
         */
        void onPublished(String url);
    }

    /**
     * The controller is in the channel and wants a push address (see addPublishStreamUrl).
     */
    public interface ControllerListener {
        void onPublishRequired();
    }

    public static class RtcControllerBuilder {
        private final Context context;
        private String uid;
        private VideoProfile videoProfile;
        private Map<Integer, RtcUserEntity> upUsers;
        private OnRtcMemberListener memberListener;
        private ControllerListener controllerListener;
        private RtcCallback rtcCallback;

        public RtcControllerBuilder(Context context) {
            this.context = context;
        }

        /**
         * The teacher's room, which names the channel.
         */
        public RtcControllerBuilder setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public RtcControllerBuilder setVideoProfile(VideoProfile videoProfile) {
            this.videoProfile = videoProfile;
            return this;
        }

        /**
         * The users already on the mic, by xid.
         */
        public RtcControllerBuilder setUpUsers(Map<Integer, RtcUserEntity> upUsers) {
            this.upUsers = upUsers;
            return this;
        }

        public RtcControllerBuilder setMemberListener(OnRtcMemberListener memberListener) {
            this.memberListener = memberListener;
            return this;
        }

        public RtcControllerBuilder setControllerListener(ControllerListener controllerListener) {
            this.controllerListener = controllerListener;
            return this;
        }

        public RtcControllerBuilder setRtcCallback(RtcCallback rtcCallback) {
            this.rtcCallback = rtcCallback;
            return this;
        }

        /**
         * zhubo is the teacher on this device.
         */
        public RtcController build(RtcUserEntity zhubo) {
            return new RtcController(this, zhubo);
        }
    }
}
