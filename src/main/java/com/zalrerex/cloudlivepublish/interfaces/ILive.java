/*
 * Declares the contract between a live-broadcast screen and the code that drives it. LivePresenter
 * exposes controls for the live stream, microphone, camera, definition, orientation, zoom, bitrate
 * list, socket-connection listeners and the host's lifecycle, and LiveListener receives the
 * outcome of starting and stopping a live session.
 */
package com.zalrerex.cloudlivepublish.interfaces;

import com.zalrerex.cloudlivepublish.model.bean.StreamSetting;
import com.zalrerex.livepublish.event.PublishStreamListener;
import com.zalrerex.livestreaming.model.VideoConfig;

import java.util.List;

public interface ILive {

    /**
     * Lifecycle events reach an implementation through onResume, onPause and onDestroy, and start
     * and stop outcomes go out through the LiveListener given to setLiveListener.
     */
    interface LivePresenter {

        void openLiveStream();

        void closeLiveStream();

        /**
         * 是否处于闭麦状态
         *
         * @return
         */
        boolean isMute();

        /**
         * 设置闭麦状态，true-闭麦，false-恢复声音
         *
         * @param b
         */
        void setIsMute(boolean b);

        void startLive();

        void stopLive();

        void openCamera();

        void closeCamera();

        boolean isCloseCamera();

        boolean prepare();

        boolean setDefinition(String level);

        void swapCamera();

        int getOrientation();

        void setOrientation(int orientation);

        int getSendFrameRate();

        void setStreamerListener(PublishStreamListener listener);

        void setLiveListener(LiveListener listener);

        int getStreamState();

        void onResume();

        void onPause();

        void onPause(boolean b);

        void onDestroy();

        List<StreamSetting.BitrateConfig> getBitrateConfigList();

        boolean toggleCamera();

        boolean toggleMute();

        void setZoomByPercent(float percent);

        float getZoomPercent();

        void addOnSocketConnectionListener(OnSocketConnectListener socketConnectionListener);

        void removeSocketConnectionListener(OnSocketConnectListener socketConnectionListener);

        boolean resetVideoConfig(VideoConfig videoConfig);
    }

    /**
     * Success callbacks carry no data, while each failure callback carries one message string.
     */
    interface LiveListener {
        void onStartLiveSuccess();

        void onStartLiveFail(String s);

        void onStopLiveSuccess();

        void onStopLiveFail(String s);

        void onKickZhubo();
    }
}
