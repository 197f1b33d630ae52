package com.zalrerex.cloudlivepublish.model;

/**
 * The state of the room's live as the RTC screen shows it.
 */
public class LiveInfo {
    private boolean rtcOpen;

    public LiveInfo(boolean rtcOpen) {
        this.rtcOpen = rtcOpen;
    }

    /**
     * Whether students may apply for the mic.
     */
    public boolean isRtcOpen() {
        return rtcOpen;
    }

    public void setRtcOpen(boolean rtcOpen) {
        this.rtcOpen = rtcOpen;
    }
}
