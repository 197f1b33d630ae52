package com.zalrerex.cloudlivepublish.rtc.entity;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * A user in the RTC session: the teacher (role "spadmin", xid 1, this device) or a student on
 * the mic. Audio and video are 1 when open; drawPower is 1 when the user may draw on the board.
 */
public class RtcUserEntity {
    private int xid;
    private String uid;
    private String role;
    private String nickname;
    private int audio = 1;
    private int video = 1;
    private int drawPower = 2;

    /**
     * Null for empty input.
     */
    public static RtcUserEntity parseData(String json) {
        if (TextUtils.isEmpty(json)) return null;
        return new Gson().fromJson(json, RtcUserEntity.class);
    }

    public int getXid() {
        return xid;
    }

    public void setXid(int xid) {
        this.xid = xid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * The teacher on this device, who is always xid 1 in the channel.
     */
    public boolean isMe() {
        return getXid() == 1;
    }

    public boolean isAudioOpen() {
        return audio == 1;
    }

    public boolean isVideoOpen() {
        return video == 1;
    }

    public void setAudio(int status) {
        this.audio = status;
    }

    public void setVideo(int status) {
        this.video = status;
    }

    public int getDrawPower() {
        return drawPower;
    }

    public void setDrawPower(int drawPower) {
        this.drawPower = drawPower;
    }
}
