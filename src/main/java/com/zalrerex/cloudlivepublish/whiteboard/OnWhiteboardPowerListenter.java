package com.zalrerex.cloudlivepublish.whiteboard;

import com.zalrerex.cloudlivepublish.rtc.entity.RtcUserEntity;

/**
 * A user on the mic was given or lost the right to draw on the board.
 */
public interface OnWhiteboardPowerListenter {
    void onDrawEnable(RtcUserEntity user);

    void onDrawDisable(RtcUserEntity user);
}
