/*
 * Holds one apply record parsed from JSON by Gson. When the parsed avatar is empty, the avatar URL
 * is built lazily from userType, xid and role. Equality and hashing use xid alone, so two records
 * with the same xid match in lists and count as one in hash sets.
 */
package com.zalrerex.cloudlivepublish.model.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalrerex.cloudlivepublish.model.DataRepository;
import com.zalrerex.cloudlivepublish.utils.AvatarUrls;

public class RtcApplyEntity {

    private int xid;
    private String uid;
    private String nickname;
    private int roomid;
    private String avatar;
    private String role;
    private String status;
    private int userType;
    private int time;

    /**
     * Returns null for a null or empty string; otherwise Gson fills fields by name, and malformed
     * JSON throws Gson's JsonSyntaxException.
     */
    public static RtcApplyEntity parseData(String data) {
        if (TextUtils.isEmpty(data)) return null;

        return new Gson().fromJson(data, RtcApplyEntity.class);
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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getRoomid() {
        return roomid;
    }

    public void setRoomid(int roomid) {
        this.roomid = roomid;
    }

    public String getAvatar() {
        // The built URL is stored back into avatar, so later calls return it without rebuilding.
        // No setter exists, so a non-empty value can only come from the JSON.
        if(TextUtils.isEmpty(avatar)){
            avatar = AvatarUrls.getAvatarUrl(userType, xid, role, DataRepository.avatarHost, DataRepository.defaultAvatar);
        }
        return avatar;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof RtcApplyEntity)) {
            return false;
        }

        RtcApplyEntity apply = (RtcApplyEntity) obj;

        // Only xid is compared; records that differ in uid, nickname or status are still equal,
        // matching hashCode returning xid.
        if (xid == apply.getXid()) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return xid;
    }
}
