package com.zalrerex.livestreaming;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.zalrerex.livepublish.event.PublishStreamListener;
import com.zalrerex.livestreaming.model.VideoConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the media library's publisher (camera, encoder and RTMP push), a device no
 * registry serves. It keeps the device's state (camera, facing, mute, video, zoom, settings) and
 * plays a push as the device would: startPublish opens after a moment if the device has a
 * network and the URL is an RTMP one, else the open fails; losing the network while open
 * reconnects, which succeeds when the network is back within RECONNECT_MS and fails otherwise;
 * stopPublish closes, unless startPublish or setStreamOpened(false) follows at once (a restart).
 * While open it records to the record path: an MP4 header, then a box with the timestamps sent
 * and the time recorded. Events reach the listener on the main thread.
 */
public class StreamPublisher {
    /** How long an open or a reconnect takes. */
    static final long OPEN_MS = 100;
    /** How long a lost network is waited for before the reconnect fails. */
    static final long RECONNECT_MS = 10000;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private PublishStreamListener listener;
    private final int camera2Mode;
    private int orientation;
    private boolean cameraOpened;
    private boolean previewing;
    private boolean frontCamera = true;
    private boolean mute;
    private boolean videoEnabled = true;
    private float zoom;
    private VideoConfig videoConfig;
    private String pushUrl;
    private String recordPath;
    /** startPublish called and no stop since */
    private boolean publishing;
    /** the push is up */
    private boolean open;
    private boolean reconnecting;
    private boolean streamOpened;
    private File recordFile;
    private long recordStart;
    private long timestamps;
    private long lastTimestamp;
    private Runnable pendingClose;
    private final Runnable openTask = new Runnable() {
        @Override
        public void run() {
            if (!publishing) {
                return;
            }
            if (pushUrl == null || !pushUrl.startsWith("rtmp://") || !networkUp()) {
                publishing = false;
                listener.onStreamOpenFail();
                return;
            }
            open = true;
            startRecording();
            listener.onStreamOpenSuccess();
        }
    };
    private final Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            if (!reconnecting || !networkUp()) {
                return;
            }
            reconnecting = false;
            open = true;
            startRecording();
            main.removeCallbacks(reconnectFailTask);
            listener.onStreamReconnectSuccess();
        }
    };
    private final Runnable reconnectFailTask = new Runnable() {
        @Override
        public void run() {
            if (reconnecting) {
                reconnecting = false;
                publishing = false;
                listener.onStreamReconnectFail();
            }
        }
    };
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (open && !networkUp()) {
                open = false;
                reconnecting = true;
                stopRecording();
                listener.onStreamReconnecting();
                main.postDelayed(reconnectFailTask, RECONNECT_MS);
            } else if (reconnecting && networkUp()) {
                main.removeCallbacks(reconnectTask);
                main.postDelayed(reconnectTask, OPEN_MS);
            }
        }
    };
    private boolean receiverRegistered;

    public StreamPublisher(Context context, TextureView preview, int camera2Mode, int orientation) {
        this.context = context;
        this.camera2Mode = camera2Mode;
        this.orientation = orientation;
    }

    public void setListener(PublishStreamListener listener) {
        this.listener = listener;
    }

    /** Readies the encoder and watches the network; false if the device can't publish. */
    public boolean prepare() {
        if (!receiverRegistered) {
            context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            receiverRegistered = true;
        }
        return true;
    }

    public boolean openCamera() {
        cameraOpened = true;
        return true;
    }

    public boolean releaseCamera() {
        cameraOpened = false;
        previewing = false;
        return true;
    }

    public boolean isCameraOpened() {
        return cameraOpened;
    }

    public void startPreview() {
        previewing = cameraOpened;
    }

    public void stopPreview() {
        previewing = false;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public void swapCamera() {
        frontCamera = !frontCamera;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isMute() {
        return mute;
    }

    public void setVideoEnabled(boolean enabled) {
        videoEnabled = enabled;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    /** Zoom from 0 (none) to 1 (the camera's most). */
    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public float getZoom() {
        return zoom;
    }

    /** Takes new settings for the encoder; false if they are not usable. */
    public boolean setVideoConfig(VideoConfig config) {
        if (config == null || config.getBitrate() <= 0 || config.getFps() <= 0 || config.getSize() == null
                || config.getSize().getWidth() <= 0 || config.getSize().getHeight() <= 0) {
            return false;
        }
        videoConfig = config;
        return true;
    }

    public VideoConfig getVideoConfig() {
        return videoConfig;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getCamera2Mode() {
        return camera2Mode;
    }

    /** Frames per second going out: 0 unless the push is up with video on. */
    public int getSendFrameRate() {
        return open && videoEnabled && videoConfig != null ? videoConfig.getFps() : 0;
    }

    public void setPushUrl(String url) {
        pushUrl = url;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    /** Where the next recording goes; null records nothing. */
    public void setRecordPath(String path) {
        recordPath = path;
    }

    public boolean isRetryDisabled() {
        return false;
    }

    /** Whether the caller holds the stream opened; a stream set not opened closes silently. */
    public void setStreamOpened(boolean opened) {
        streamOpened = opened;
        if (!opened && pendingClose != null) {
            main.removeCallbacks(pendingClose);
            pendingClose = null;
        }
    }

    public boolean isStreamOpened() {
        return streamOpened;
    }

    /** Puts a time (ms) into the stream, for viewers to line up what goes with the picture. */
    public void sendTimestamp(long time) {
        if (open) {
            timestamps++;
            lastTimestamp = time;
        }
    }

    public void startPublish() {
        if (pendingClose != null) {
            main.removeCallbacks(pendingClose);
            pendingClose = null;
        }
        stopRecording();
        open = false;
        reconnecting = false;
        publishing = true;
        main.removeCallbacks(reconnectFailTask);
        main.removeCallbacks(openTask);
        main.postDelayed(openTask, OPEN_MS);
    }

    public void stopPublish() {
        publishing = false;
        open = false;
        reconnecting = false;
        stopRecording();
        main.removeCallbacks(openTask);
        main.removeCallbacks(reconnectTask);
        main.removeCallbacks(reconnectFailTask);
        if (pendingClose != null) {
            main.removeCallbacks(pendingClose);
        }
        pendingClose = new Runnable() {
            @Override
            public void run() {
                pendingClose = null;
                listener.onStreamCloseSuccess();
            }
        };
        main.post(pendingClose);
    }

    public boolean isPublishing() {
        return open;
    }

    /** Stops everything without telling and lets go of the device. */
    public void release() {
        publishing = false;
        open = false;
        reconnecting = false;
        stopRecording();
        main.removeCallbacksAndMessages(null);
        pendingClose = null;
        releaseCamera();
        if (receiverRegistered) {
            context.unregisterReceiver(networkReceiver);
            receiverRegistered = false;
        }
    }

    private boolean networkUp() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private void startRecording() {
        if (recordPath == null) {
            return;
        }
        File file = new File(recordPath);
        file.getParentFile().mkdirs();
        ByteBuffer ftyp = ByteBuffer.allocate(24);
        ftyp.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
                .put("isommp41".getBytes(StandardCharsets.US_ASCII));
        if (write(file, ftyp.array(), false)) {
            recordFile = file;
            recordStart = System.currentTimeMillis();
            timestamps = 0;
        }
    }

    private void stopRecording() {
        if (recordFile == null) {
            return;
        }
        ByteBuffer box = ByteBuffer.allocate(32);
        box.putInt(32).put("free".getBytes(StandardCharsets.US_ASCII))
                .putLong(System.currentTimeMillis() - recordStart).putLong(timestamps).putLong(lastTimestamp);
        write(recordFile, box.array(), true);
        recordFile = null;
    }

    private static boolean write(File file, byte[] bytes, boolean append) {
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
