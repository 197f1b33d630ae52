// Stand-in for the Agora RTC SDK's io.agora.rtc.IRtcEngineEventHandler, which no Maven registry
// serves: the engine's callbacks, each a no-op until overridden. The stand-in engine calls them on
// the main looper.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /** A remote user left the channel of their own accord. */
    public static final int USER_OFFLINE_QUIT = 0;
    /** A remote user's connection was lost. */
    public static final int USER_OFFLINE_DROPPED = 1;

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel() {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    /** The CDN push to url started (error 0) or failed (any other error). */
    public void onStreamPublished(String url, int error) {
    }

    public void onStreamUnpublished(String url) {
    }

    /** The connection to the media server broke; the engine keeps trying. */
    public void onConnectionInterrupted() {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onError(int err) {
    }
}
