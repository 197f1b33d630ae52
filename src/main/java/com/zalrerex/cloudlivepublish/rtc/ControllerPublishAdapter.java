/*
 * When the controller asks to publish, this takes the RTMP push URL from the stored media config
 * and runs stream auth; StreamAuthCallback then hands the approved URL to the controller.
 */
package com.zalrerex.cloudlivepublish.rtc;

import com.zalrerex.cloudlivepublish.model.DataRepository;
import com.zalrerex.cloudlivepublish.model.MediaConfig;

final class ControllerPublishAdapter implements RtcController.ControllerListener{
    private RtcManager manager;

    ControllerPublishAdapter(RtcManager manager) {
        this.manager = manager;
    }

    @Override
    public void onPublishRequired() {
        MediaConfig config = DataRepository.getMediaConfig();
        // A missing config sends an empty URL to the auth call instead of skipping it.
        String url = config == null ? "" : config.getRtmpPushUrl();
        manager.authModel.liveStreamAuth(url, new StreamAuthCallback(manager));
    }

}
