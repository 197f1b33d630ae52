// Stand-in for the Agora RTC SDK's io.agora.rtc.RtcEngine, which no Maven registry serves and
// which needs the vendor's media servers. This one keeps its channels in the process: engines
// that join the same channel name see each other as remote users (the test's students join with
// their own engine), the camera is a coloured view, and a CDN push is accepted for any rtmp:// URL
// once the engine is in a channel. Every callback comes on the main looper. Unlike the SDK, each
// engine is its own instance and destroy() is per instance.
package io.agora.rtc;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RtcEngine {
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;
    public static final int CLIENT_ROLE_BROADCASTER = 1;
    /** Error codes of the SDK the stand-in uses. */
    public static final int ERR_INVALID_ARGUMENT = 2;
    public static final int ERR_NOT_READY = 3;

    /** The media server: channel name → uid → engine in it. */
    private static final Map<String, Map<Integer, RtcEngine>> CHANNELS = new HashMap<>();

    private final IRtcEngineEventHandler handler;
    private final List<String> publishUrls = new ArrayList<>();
    private String channel;
    private int uid;
    private boolean audioMuted;
    private boolean videoMuted;
    private boolean frontCamera = true;
    private View localView;
    private LiveTranscoding transcoding;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    /** A view for setupLocalVideo or setupRemoteVideo to draw a user's video into. */
    public static View CreateRendererView(Context context) {
        View view = new View(context);
        view.setBackgroundColor(Color.DKGRAY);
        return view;
    }

    /** The engine of uid in the channel, or null. */
    public static synchronized RtcEngine inChannel(String channel, int uid) {
        Map<Integer, RtcEngine> users = CHANNELS.get(channel);
        return users == null ? null : users.get(uid);
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setClientRole(int role) {
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int setVideoProfile(int width, int height, int frameRate, int bitrate) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localView = canvas.view;
        paintLocal();
        return 0;
    }

    /** The remote user's picture: a colour of its own. */
    public int setupRemoteVideo(VideoCanvas canvas) {
        canvas.view.setBackgroundColor(Color.HSVToColor(new float[]{(canvas.uid * 47) % 360, 0.5f, 0.7f}));
        return 0;
    }

    public int joinChannel(String token, String channelName, String optionalInfo, final int optionalUid) {
        final List<RtcEngine> others;
        synchronized (RtcEngine.class) {
            if (channel != null || channelName == null) {
                return -ERR_NOT_READY;
            }
            Map<Integer, RtcEngine> users = CHANNELS.get(channelName);
            if (users == null) {
                users = new LinkedHashMap<>();
                CHANNELS.put(channelName, users);
            }
            others = new ArrayList<>(users.values());
            users.put(optionalUid, this);
            channel = channelName;
            uid = optionalUid;
        }
        final String joined = channelName;
        post(new Runnable() {
            @Override
            public void run() {
                handler.onJoinChannelSuccess(joined, optionalUid, 0);
                for (RtcEngine other : others) {
                    handler.onUserJoined(other.uid, 0);
                }
            }
        });
        for (final RtcEngine other : others) {
            other.post(new Runnable() {
                @Override
                public void run() {
                    other.handler.onUserJoined(optionalUid, 0);
                }
            });
        }
        return 0;
    }

    public int leaveChannel() {
        final List<RtcEngine> others;
        synchronized (RtcEngine.class) {
            if (channel == null) {
                return 0;
            }
            Map<Integer, RtcEngine> users = CHANNELS.get(channel);
            users.remove(uid);
            others = new ArrayList<>(users.values());
            channel = null;
            publishUrls.clear();
        }
        final int left = uid;
        for (final RtcEngine other : others) {
            other.post(new Runnable() {
                @Override
                public void run() {
                    other.handler.onUserOffline(left, IRtcEngineEventHandler.USER_OFFLINE_QUIT);
                }
            });
        }
        post(new Runnable() {
            @Override
            public void run() {
                handler.onLeaveChannel();
            }
        });
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        audioMuted = muted;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        videoMuted = muted;
        paintLocal();
        return 0;
    }

    public int switchCamera() {
        frontCamera = !frontCamera;
        paintLocal();
        return 0;
    }

    public int setLiveTranscoding(LiveTranscoding transcoding) {
        this.transcoding = transcoding;
        return 0;
    }

    /** Pushes the channel's (mixed, if transcodingEnabled) stream to a CDN URL. */
    public int addPublishStreamUrl(final String url, boolean transcodingEnabled) {
        final int error;
        synchronized (RtcEngine.class) {
            if (url == null || !url.startsWith("rtmp://")) {
                error = ERR_INVALID_ARGUMENT;
            } else if (channel == null || (transcodingEnabled && transcoding == null)) {
                error = ERR_NOT_READY;
            } else {
                error = 0;
                publishUrls.add(url);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                handler.onStreamPublished(url, error);
            }
        });
        return 0;
    }

    public int removePublishStreamUrl(final String url) {
        synchronized (RtcEngine.class) {
            if (!publishUrls.remove(url)) {
                return 0;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                handler.onStreamUnpublished(url);
            }
        });
        return 0;
    }

    /** Leaves the channel; the engine is not used afterwards. */
    public void destroy() {
        leaveChannel();
    }

    public LiveTranscoding getLiveTranscoding() {
        return transcoding;
    }

    public List<String> getPublishUrls() {
        synchronized (RtcEngine.class) {
            return new ArrayList<>(publishUrls);
        }
    }

    public boolean isLocalAudioMuted() {
        return audioMuted;
    }

    public boolean isLocalVideoMuted() {
        return videoMuted;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    /** The local camera's picture: black while muted, a colour per camera otherwise. */
    private void paintLocal() {
        if (localView != null) {
            localView.setBackgroundColor(videoMuted ? Color.BLACK : frontCamera ? 0xff2e7d32 : 0xff1565c0);
        }
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
