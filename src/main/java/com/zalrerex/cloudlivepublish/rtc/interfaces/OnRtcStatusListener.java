package com.zalrerex.cloudlivepublish.rtc.interfaces;

/**
 * The RTC engine's connection and failures.
 */
public interface OnRtcStatusListener {
    /**
     * Joining the channel failed.
     */
    int FAIL_JOIN = 1;
    /**
     * Pushing the mixed stream failed.
     */
    int FAIL_PUBLISH = 2;

    void onConnectionInterrupted();

    void onReConnectSuccess();

    void onFail(int failType, String msg);
}
