package com.zalrerex.cloudlivepublish.rtc.interfaces;

/**
 * The answer to a command sent to the room, on the main thread.
 */
public interface Callback<T> {
    void success(T result);

    void failed(String msg);
}
