package com.zalrerex.cloudlivepublish.rtc.interfaces;

import com.zalrerex.cloudlivepublish.rtc.entity.RtcUserEntity;

/**
 * A user's camera or mic was opened or closed; the entity already holds the new state.
 */
public interface OnRtcMediaStatusListener {
    void onVideoOpen(RtcUserEntity user);

    void onVideoClose(RtcUserEntity user);

    void onAudioOpen(RtcUserEntity user);

    void onAudioClose(RtcUserEntity user);
}
