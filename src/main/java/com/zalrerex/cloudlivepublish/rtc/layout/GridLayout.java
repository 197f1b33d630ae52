/*
 * Arranges users on a 3x3 grid with the first user in the centre cell, or stretches a single user
 * over the whole canvas.
 */
package com.zalrerex.cloudlivepublish.rtc.layout;

import io.agora.rtc.live.LiveTranscoding;

import java.util.ArrayList;

/**
 * 格子布局
 */

public final class GridLayout extends BaseLayout {
    public GridLayout(int width, int height) {
        super(width, height);
    }

    @Override
    public ArrayList<LiveTranscoding.TranscodingUser> layout(ArrayList<LiveTranscoding.TranscodingUser> rtcUsers) {
        // Null input gives a new empty list; otherwise the given list is changed in place and
        // returned.
        if (rtcUsers == null) {
            return new ArrayList<>();
        }
        if (rtcUsers.size() == 1) {

            LiveTranscoding.TranscodingUser hostUser = rtcUsers.get(0);
            hostUser.x = 0;
            hostUser.y = 0;
            hostUser.width = width;
            hostUser.height = height;
            return rtcUsers;
        }
        // Each tile is a third of the canvas using integer division, so a 480x360 canvas gives
        // 160x120 tiles.
        for (int i = 0; i < rtcUsers.size(); i++) {
            LiveTranscoding.TranscodingUser user = rtcUsers.get(i);
            user.width = width / 3;
            user.height = height / 3;
            // 中间
            if (i == 0) {
                user.x = width / 3;
                user.y = height / 3;
                continue;
            }
            // Indexes 1 to 3 fill the left column from top to bottom; for height 360, y is 0, 120
            // and 240.
            if (i <= 3 && i > 0) { // 左侧
                user.x = 0;
                user.y = (i - 1) * height / 3;

            } else if (i == 4 || i == 8) { 
                user.x = width / 3;
                user.y = (i % 8 == 0) ? 0 : (height / 3) << 1;
            } else if (i >= 5 && i <= 7) {
                user.x = (width / 3) << 1;
                user.y = (7 - i) * height / 3;
            }
        }
        return rtcUsers;
    }
}
