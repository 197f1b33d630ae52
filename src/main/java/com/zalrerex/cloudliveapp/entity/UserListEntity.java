/*
 * Wraps an RtcUserEntity with a list type and a video-offline status. Identity comes from the
 * user's xid, with 0 standing in when no user is attached, so equals and hashCode agree.
 */
package com.zalrerex.cloudliveapp.entity;

import com.zalrerex.cloudlivepublish.rtc.entity.RtcUserEntity;

/**
 * 用户列表
 */

public class UserListEntity {
    /**
     * 视频离线的
     */
    public int videoOfflineStatus = 0;
    /**
     * Defaults to -1, but getType reports 0 whenever no user is attached.
     */
    private int type = -1;
    private RtcUserEntity rtcUserEntity;
    /**
     * Only setRtcUserEntity writes this field; getXid reads the value from the user instead.
     */
    private int xid;

    public UserListEntity(int type, RtcUserEntity rtcUserEntity) {
        this.type = type;
        this.rtcUserEntity = rtcUserEntity;
    }

    public RtcUserEntity getRtcUserEntity() {
        return rtcUserEntity;
    }

    public void setRtcUserEntity(RtcUserEntity rtcUserEntity) {
        this.rtcUserEntity = rtcUserEntity;
        // The argument must not be null, since getXid is called on it immediately.
        xid = this.rtcUserEntity.getXid();
    }

    public void setDrawPower(int drawPower) {
        if (rtcUserEntity != null)
            rtcUserEntity.setDrawPower(drawPower);
    }

    public int getXid() {
        if (rtcUserEntity == null) {
            return 0;
        }
        return rtcUserEntity.getXid();
    }

    public int getType() {
        // Without a user this returns 0 regardless of what setType stored.
        if (rtcUserEntity == null) {
            return 0;
        }
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Two entries are equal when their users' xid values match, 0 standing for no user; type and
     * video status are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && (obj instanceof UserListEntity)) {
            UserListEntity userListEntity = (UserListEntity) obj;
            return (getXid() == userListEntity.getXid());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getXid();
    }
}
