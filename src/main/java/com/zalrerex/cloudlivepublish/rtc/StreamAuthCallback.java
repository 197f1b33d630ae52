/*
 * Receives the stream-auth result. A failure goes to the manager's error listener with its code,
 * and a success sets up transcoding on the controller and then adds the returned URL.
 */
package com.zalrerex.cloudlivepublish.rtc;

import com.zalrerex.cloudlivepublish.model.LiveStreamAuthModel;

final class StreamAuthCallback implements LiveStreamAuthModel.Callback {
    private RtcManager manager;
    StreamAuthCallback(RtcManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFailure(int eno, String msg) {
        if (manager.errorListener != null) {
            manager.errorListener.onError(eno, msg);
        }
    }

    @Override
    public void onSuccess(String url) {
        if (manager.controller != null) {
            // Transcoding is set before the publish URL is added, and both steps are skipped if no
            // controller exists.
            manager.controller.setLiveTranscoding();
            manager.controller.addPublishStreamUrl(url, true);
        }
    }
}
