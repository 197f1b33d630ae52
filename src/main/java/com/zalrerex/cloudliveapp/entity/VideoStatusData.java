package com.zalrerex.cloudliveapp.entity;

import android.view.View;

import com.zalrerex.cloudlivepublish.rtc.entity.RtcUserEntity;

/**
 * One tile of the video column: a user on the mic and the view their video is drawn in. A tile
 * still waiting for the video has no view and an offline status of 1.
 */
public class VideoStatusData {
    private final RtcUserEntity rtcUserEntity;
    private final View videoView;
    private int videoOfflineStatus = 0;

    public VideoStatusData(RtcUserEntity rtcUserEntity, View videoView) {
        this.rtcUserEntity = rtcUserEntity;
        this.videoView = videoView;
    }

    public int getXid() {
        return rtcUserEntity.getXid();
    }

    public RtcUserEntity getRtcUserEntity() {
        return rtcUserEntity;
    }

    public View getVideoView() {
        return videoView;
    }

    public int getVideoOfflineStatus() {
        return videoOfflineStatus;
    }

    public void setVideoOfflineStatus(int videoOfflineStatus) {
        this.videoOfflineStatus = videoOfflineStatus;
    }
}
