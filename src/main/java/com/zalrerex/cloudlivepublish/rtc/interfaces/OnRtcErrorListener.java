package com.zalrerex.cloudlivepublish.rtc.interfaces;

/**
 * Errors of the RTC session, such as a refused push authorisation.
 */
public interface OnRtcErrorListener {
    void onError(int code, String msg);
}
