package com.zalrerex.cloudlivepublish.utils;

import android.text.TextUtils;

import com.zalrerex.cloudlivepublish.model.bean.DefaultAvatarBean;

/**
 * The avatar address of a room member who has none of their own.
 */
public class AvatarUrls {

    /**
     * The default picture on the avatar host: teacher.png for teachers and admins, student.png
     * for everyone else; empty without a host.
     */
    public static String getAvatarUrl(int userType, int xid, String role, String avatarHost, DefaultAvatarBean def) {
        if (TextUtils.isEmpty(avatarHost)) return "";
        boolean teacher = "spadmin".equals(role) || "admin".equals(role);
        return avatarHost + (teacher ? "teacher.png" : "student.png");
    }
}
