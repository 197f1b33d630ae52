package com.zalrerex.cloudlivepublish.model.bean;

/**
 * The room part of the live init: its stream mode and the server's time.
 */
public class RoomInfo {
    private String streamMode;
    private long nowTime;

    public void setStreamMode(String streamMode) {
        this.streamMode = streamMode;
    }

    public void setNowTime(long nowTime) {
        this.nowTime = nowTime;
    }
}
