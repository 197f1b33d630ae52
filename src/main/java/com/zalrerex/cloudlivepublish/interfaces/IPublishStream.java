/*
 * Declares the stream-level contract beneath a live screen. StreamPresenter covers opening and
 * releasing the camera, video and microphone toggles, push start and stop, zoom, orientation,
 * video config reset and lifecycle hooks, and AdvStreamPresenter adds a way to read the stream
 * state.
 */
package com.zalrerex.cloudlivepublish.interfaces;

import com.zalrerex.livepublish.event.PublishStreamListener;
import com.zalrerex.livestreaming.model.VideoConfig;

public interface IPublishStream {

    interface StreamPresenter {

        void setStreamerListener(PublishStreamListener streamerListener);

        /**
         * 是否处于闭屏状态
         */
        boolean isCloseVideo();

        /**
         * 是否处于闭麦状态
         *
         * @return
         */
        boolean isMute();

        void setIsMute(boolean b);

        /**
         * 关闭视频
         */
        void closeVideo();

        /**
         * 开启视频
         */
        void openVideo();

        /**
         * 打开摄像头，准备发送数据
         * @return
         */
        boolean openCamera();

        boolean prepare();

        /**
         * 开始推流
         */
        void startStream();
        void stopStream();

        boolean releaseCamera();

        /**
         * 切换摄像头
         */
        void swapCamera();

        int getSendFrameRate();

        void onResume();

        void onPause();

        void onDestroy();

        boolean toggleVideo();

        boolean toggleMute();

        void setZoomByPercent(float percent);

        float getZoomPercent();

        boolean resetVideoConfig(VideoConfig videoConfig);

        void setOrientation(int orientation);

        int getOrientation();
    }

    /**
     * Adds only getStreamState, so callers that need the state depend on this subtype rather than
     * on StreamPresenter.
     */
    interface AdvStreamPresenter extends StreamPresenter{
        int getStreamState();
    }
}
