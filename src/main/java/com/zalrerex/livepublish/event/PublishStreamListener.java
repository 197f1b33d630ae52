package com.zalrerex.livepublish.event;

/**
 * Events of a publish stream: opening, closing, write errors and the reconnects after a loss of
 * the network.
 */
public interface PublishStreamListener {
    void onStreamOpenSuccess();

    void onStreamOpenFail();

    void onStreamCloseSuccess();

    void onStreamCloseFail();

    void onStreamWritFail();

    void onStreamReconnecting();

    void onStreamReconnectSuccess();

    void onStreamReconnectFail();
}
