package com.zalrerex.cloudlivepublish.rtc.entity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * The RTC video setting of a room, from the live init's rtcVideoProfile, e.g.
 * {"aspectRatio":{"w":480,"h":360},"fps":15,"kbps":400}.
 */
public class VideoProfile {
    private AspectRatio aspectRatio;
    private int fps;
    private int kbps;

    /**
     * Null for empty or unreadable text.
     */
    public static VideoProfile parseData(String json) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            return new Gson().fromJson(json, VideoProfile.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    public int getFps() {
        return fps;
    }

    public int getKbps() {
        return kbps;
    }

    /**
     * Video size in pixels.
     */
    public static class AspectRatio {
        private int w;
        private int h;

        public int getW() {
            return w;
        }

        public int getH() {
            return h;
        }
    }
}
