package com.zalrerex.cloudlivepublish.model.bean;

import com.google.gson.Gson;

/**
 * A chat message of the room. role is "spadmin", "admin", "zhubo" (the host) or "user"; time in
 * seconds since the epoch.
 */
public class ChatBean {
    public String nickname;
    public String avatar;
    public String msg;
    public String role;
    public long time;

    public static ChatBean objectFromData(String str) {
        return new Gson().fromJson(str, ChatBean.class);
    }
}
