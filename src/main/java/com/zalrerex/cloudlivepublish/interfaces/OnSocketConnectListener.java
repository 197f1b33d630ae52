package com.zalrerex.cloudlivepublish.interfaces;

/**
 * The room connection coming up (also after a reconnect) and going down. Called on the socket's
 * thread.
 */
public interface OnSocketConnectListener {
    void onConnect();

    void onDisconnect();
}
