/*
 * Wraps one StreamPublisher bound to a TextureView. Mute, video-off, zoom and orientation are kept
 * in fields, so they can be set before a publisher exists. prepare must succeed before camera and
 * stream calls do anything; while publisher is null those calls do nothing or return false or 0.
 * The presenter listens to the publisher itself: it forwards each stream event to the outside
 * listener. It also runs a main-looper timestamp loop that starts on open or reconnect success and
 * stops on close, on a reconnect attempt, on stopStream and on onDestroy.
 */
package com.zalrerex.cloudlivepublish.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.zalrerex.cloudlivepublish.interfaces.IPublishStream;
import com.zalrerex.cloudlivepublish.model.DataRepository;
import com.zalrerex.cloudlivepublish.model.bean.StreamSetting;
import com.zalrerex.livepublish.event.PublishStreamListener;
import com.zalrerex.livestreaming.StreamPublisher;
import com.zalrerex.livestreaming.model.Size;
import com.zalrerex.livestreaming.model.VideoConfig;

/**
 * The camera and the push of one stream over the publisher: preview, mute, video off, swap, zoom
 * and video settings. The publisher exists from prepare() to onDestroy(). Its events go on to
 * the stream listener; while the stream is open a timestamp goes into it every second.
 */
public class PublishStreamPresenterImpl implements IPublishStream.StreamPresenter, PublishStreamListener {
    /**
     * Milliseconds between timestamps sent into the stream.
     */
    private static final long TIMESTAMP_CYCLE = 1000;

    protected StreamPublisher publisher;
    protected PublishStreamListener publishListener;
    private final Context context;
    private final TextureView textureView;
    private final int camera2Mode;
    private int orientation;
    private boolean mute = false;
    private boolean closeVideo = false;
    private float zoomPercent = 0;
    private final Handler timestampHandler = new Handler(Looper.getMainLooper());
    /**
     * Re-posts itself after each run, so it repeats until removeCallbacks. A null publisher only
     * skips the send, not the rescheduling.
     */
    private final Runnable timestampTask = new Runnable() {
        @Override
        public void run() {
            if (publisher != null) {
                publisher.sendTimestamp(System.currentTimeMillis());
            }
            timestampHandler.postDelayed(this, TIMESTAMP_CYCLE);
        }
    };

    public PublishStreamPresenterImpl(Context context, TextureView textureView, int camera2Mode, int orientation) {
        this.context = context;
        this.textureView = textureView;
        this.camera2Mode = camera2Mode;
        this.orientation = orientation;
    }

    /**
     * Makes the publisher, with the course's stream settings when there are some.
     */
    @Override
    public boolean prepare() {
        // An existing publisher is reused, so the stored stream settings are applied only when it
        // is first made.
        if (publisher == null) {
            publisher = new StreamPublisher(context, textureView, camera2Mode, orientation);
            publisher.setListener(this);
            StreamSetting setting = DataRepository.getStreamSetting();
            // Without stored settings the publisher keeps its own video config.
            if (setting != null) {
                VideoConfig config = new VideoConfig();
                config.setBitrate(setting.bitrate);
                config.setFps(setting.fps);
                config.setSize(new Size(setting.width, setting.height));
                publisher.setVideoConfig(config);
            }
        }
        // On failure the publisher is released and dropped, so the next prepare builds a fresh
        // one.
        if (!publisher.prepare()) {
            publisher.release();
            publisher = null;
            return false;
        }
        // Reapplies state set while no publisher existed; for example, setIsMute(true) before
        // prepare leaves the sound off.
        publisher.setMute(mute);
        publisher.setVideoEnabled(!closeVideo);
        return true;
    }

    @Override
    public void setStreamerListener(PublishStreamListener streamerListener) {
        publishListener = streamerListener;
    }

    @Override
    public boolean isCloseVideo() {
        return closeVideo;
    }

    @Override
    public boolean isMute() {
        return mute;
    }

    @Override
    public void setIsMute(boolean mute) {
        this.mute = mute;
        if (publisher != null) {
            publisher.setMute(mute);
        }
    }

    @Override
    public void closeVideo() {
        closeVideo = true;
        if (publisher != null) {
            publisher.setVideoEnabled(false);
        }
    }

    @Override
    public void openVideo() {
        closeVideo = false;
        if (publisher != null) {
            publisher.setVideoEnabled(true);
        }
    }

    /**
     * Opens the camera and shows its preview; does nothing more when it is open already.
     */
    @Override
    public boolean openCamera() {
        if (publisher == null) {
            return false;
        }
        // openCamera is tried only when the camera is closed; the preview starts in both cases.
        if (!publisher.isCameraOpened() && !publisher.openCamera()) {
            return false;
        }
        publisher.startPreview();
        return true;
    }

    @Override
    public boolean releaseCamera() {
        return publisher != null && publisher.releaseCamera();
    }

    @Override
    public void startStream() {
        if (publisher != null) {
            publisher.startPublish();
        }
    }

    @Override
    public void stopStream() {
        // Timestamps stop before the publish stops, without waiting for onStreamCloseSuccess.
        stopSendTimestamp();
        if (publisher != null) {
            publisher.stopPublish();
        }
    }

    @Override
    public void swapCamera() {
        if (publisher != null) {
            publisher.swapCamera();
        }
    }

    @Override
    public int getSendFrameRate() {
        return publisher == null ? 0 : publisher.getSendFrameRate();
    }

    @Override
    public void onResume() {
        // The preview restarts only if the camera is still open; a camera released while paused
        // needs openCamera instead.
        if (publisher != null && publisher.isCameraOpened()) {
            publisher.startPreview();
        }
    }

    @Override
    public void onPause() {
        if (publisher != null) {
            publisher.stopPreview();
        }
    }

    @Override
    public void onDestroy() {
        stopSendTimestamp();
        if (publisher != null) {
            publisher.release();
            // With publisher null, later calls do nothing until prepare makes a new one. The
            // outside listener is dropped too, so events arriving afterward are not forwarded.
            publisher = null;
        }
        publishListener = null;
    }

    /**
     * Returns true when the video is now off.
     */
    @Override
    public boolean toggleVideo() {
        if (closeVideo) {
            openVideo();
        } else {
            closeVideo();
        }
        return closeVideo;
    }

    /**
     * Returns true when the sound is now off.
     */
    @Override
    public boolean toggleMute() {
        setIsMute(!mute);
        return mute;
    }

    /**
     * Zoom from 0 (none) to 1 (the camera's most); values beyond are held to that range.
     */
    @Override
    public void setZoomByPercent(float percent) {
        // Example: 1.5 becomes 1, -0.2 becomes 0 and 0.3 stays. The clamped value is stored even
        // with no publisher, but prepare does not reapply it.
        zoomPercent = Math.max(0, Math.min(1, percent));
        if (publisher != null) {
            publisher.setZoom(zoomPercent);
        }
    }

    @Override
    public float getZoomPercent() {
        return zoomPercent;
    }

    @Override
    public boolean resetVideoConfig(VideoConfig videoConfig) {
        // Unlike the settings read in prepare, this config is not stored; it applies only to the
        // current publisher.
        return publisher != null && publisher.setVideoConfig(videoConfig);
    }

    @Override
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        if (publisher != null) {
            publisher.setOrientation(orientation);
        }
    }

    @Override
    public int getOrientation() {
        return orientation;
    }

    protected void stopSendTimestamp() {
        timestampHandler.removeCallbacks(timestampTask);
    }

    private void startSendTimestamp() {
        // Removing first keeps a single loop running when open success and reconnect success both
        // arrive. The first timestamp goes out at once, then one every second.
        timestampHandler.removeCallbacks(timestampTask);
        timestampHandler.post(timestampTask);
    }

    @Override
    public void onStreamOpenSuccess() {
        startSendTimestamp();
        if (publishListener != null) {
            publishListener.onStreamOpenSuccess();
        }
    }

    @Override
    public void onStreamOpenFail() {
        if (publishListener != null) {
            publishListener.onStreamOpenFail();
        }
    }

    @Override
    public void onStreamCloseSuccess() {
        stopSendTimestamp();
        if (publishListener != null) {
            publishListener.onStreamCloseSuccess();
        }
    }

    @Override
    public void onStreamCloseFail() {
        if (publishListener != null) {
            publishListener.onStreamCloseFail();
        }
    }

    @Override
    public void onStreamWritFail() {
        if (publishListener != null) {
            publishListener.onStreamWritFail();
        }
    }

    @Override
    public void onStreamReconnecting() {
        // Timestamps pause while reconnecting and resume on success; a failed reconnect leaves
        // them stopped.
        stopSendTimestamp();
        if (publishListener != null) {
            publishListener.onStreamReconnecting();
        }
    }

    @Override
    public void onStreamReconnectSuccess() {
        startSendTimestamp();
        if (publishListener != null) {
            publishListener.onStreamReconnectSuccess();
        }
    }

    @Override
    public void onStreamReconnectFail() {
        if (publishListener != null) {
            publishListener.onStreamReconnectFail();
        }
    }
}
