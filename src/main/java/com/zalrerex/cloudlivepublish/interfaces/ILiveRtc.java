package com.zalrerex.cloudlivepublish.interfaces;

import com.zalrerex.cloudlivepublish.model.LiveInfo;
import com.zalrerex.cloudlivepublish.model.bean.RtcApplyEntity;
import com.zalrerex.cloudlivepublish.rtc.entity.RtcUserEntity;
import com.zalrerex.cloudlivepublish.rtc.interfaces.Callback;
import com.zalrerex.cloudlivepublish.rtc.interfaces.OnRtcErrorListener;
import com.zalrerex.cloudlivepublish.rtc.interfaces.OnRtcMediaStatusListener;
import com.zalrerex.cloudlivepublish.rtc.interfaces.OnRtcStatusListener;
import com.zalrerex.cloudlivepublish.whiteboard.OnWhiteboardPowerListenter;

import java.util.List;

/**
 * Contract between the interactive class screen and the code that runs its live and its mic.
 */
public interface ILiveRtc {

    /**
     * Runs one interactive class: the live (pushed as the RTC channel's mixed stream), the mic
     * and the board's restoring. Users are named by xid, the teacher being 1; every listener is
     * called on the main thread.
     */
    interface LivePresenter {
        void setLiveListener(ILive.LiveListener listener);

        void setRtcMediaStatusListener(OnRtcMediaStatusListener listener);

        void setRtcStatusListener(OnRtcStatusListener listener);

        void setWhiteboardPowerListener(OnWhiteboardPowerListenter listener);

        void setRtcErrorListener(OnRtcErrorListener listener);

        void setLiveDurationListener(OnLiveDurationListener listener);

        void setWhiteboardRecoverListener(OnWhiteboardRecoverListener listener);

        /**
         * The board of the class; it is restored from the room's saved steps once set.
         */
        void setWhiteBoardPresenter(IWhiteBoard.WhiteBoardPresenter presenter);

        void onResume();

        void onDestroy();

        void startLive();

        void stopLive();

        /**
         * Lets students apply for the mic.
         */
        void openRtc(Callback<String> callback);

        /**
         * Stops applications and takes everyone off the mic.
         */
        void closeRtc(Callback<String> callback);

        LiveInfo getLiveInfo();

        void openAudio(int xid, Callback<String> callback);

        void closeAudio(int xid, Callback<String> callback);

        void openVideo(int xid, Callback<String> callback);

        void closeVideo(int xid, Callback<String> callback);

        void giveDrawPower(int xid, Callback callback);

        void cancelDrawPower(int xid, Callback callback);

        /**
         * Lets an applicant up.
         */
        void up(int xid, Callback<String> callback);

        /**
         * Takes a user off the mic.
         */
        void kick(int xid, Callback<String> callback);

        void swapCamera();

        /**
         * The students on the mic.
         */
        List<RtcUserEntity> getRtcUserEntityList();

        List<RtcApplyEntity> getRtcApplyList();
    }
}
