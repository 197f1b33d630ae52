package com.zalrerex.cloudlivepublish.rtc.impl;

import com.zalrerex.cloudlivepublish.rtc.interfaces.Callback;
import com.zalrerex.cloudlivepublish.rtc.sockets.RtcDispatcher;

/**
 * Gives a user on the mic the pen on the board, or takes it back, as RtcOperatorImpl sends its
 * commands.
 */
public class WhiteboardPowerImpl {

    public void give(String userId, Callback callback) {
        RtcOperatorImpl.send(RtcDispatcher.DRAW, RtcOperatorImpl.json("userId", userId, "action", 1), callback);
    }

    public void cancel(String userId, Callback callback) {
        RtcOperatorImpl.send(RtcDispatcher.DRAW, RtcOperatorImpl.json("userId", userId, "action", 2), callback);
    }
}
