package com.zalrerex.cloudlivepublish.interfaces;

/**
 * How long the live has been going, once a second.
 */
public interface OnLiveDurationListener {
    void onTime(int seconds);
}
