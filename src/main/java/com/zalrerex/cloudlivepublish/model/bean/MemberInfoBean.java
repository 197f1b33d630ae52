package com.zalrerex.cloudlivepublish.model.bean;

import com.google.gson.Gson;

/**
 * A member of the room: xid numbers the connection; role as in ChatBean.
 */
public class MemberInfoBean {
    public int xid;
    public String uid;
    public String nickname;
    public String avatar;
    public String role;

    public static MemberInfoBean objectFromData(String str) {
        return new Gson().fromJson(str, MemberInfoBean.class);
    }
}
