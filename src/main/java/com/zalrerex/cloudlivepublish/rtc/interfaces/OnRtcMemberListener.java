package com.zalrerex.cloudlivepublish.rtc.interfaces;

import android.view.View;

import com.zalrerex.cloudlivepublish.model.bean.RtcApplyEntity;
import com.zalrerex.cloudlivepublish.rtc.entity.RtcUserEntity;

/**
 * Who is on the mic and who asks to be.
 */
public interface OnRtcMemberListener {
    /**
     * The user's video is in the channel; videoView shows it.
     */
    void onUp(RtcUserEntity user, View videoView);

    /**
     * The user left the mic of their own accord.
     */
    void onDown(RtcUserEntity user);

    /**
     * The teacher took the user off the mic.
     */
    void onKick(RtcUserEntity user);

    /**
     * The user's video left the channel (reason as the engine gives it).
     */
    void onOffline(RtcUserEntity user, int reason);

    void onApply(RtcApplyEntity apply);

    void onCancle(RtcApplyEntity apply);
}
