package com.zalrerex.cloudlivepublish.model.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * The logged-in user, as the login reply gives it.
 */
public class UserBean implements Serializable {
    public String xid;
    public String nickname;
    public String accessToken;
    /**
     * The live room's socket hosts, a JSON array in text.
     */
    public String websocket;
    /**
     * Heartbeat period in seconds.
     */
    public int heartbeat;
    public String bid;
    public String avatarHost;
    public DefaultAvatarBean defaultAvatar;
    /**
     * Rights: create courses, hold interactive (RTC) classes, hold life broadcasts.
     */
    public boolean createCourse;
    public boolean rtc;
    public boolean life;

    public static UserBean objectFromData(String str) {
        return new Gson().fromJson(str, UserBean.class);
    }
}
