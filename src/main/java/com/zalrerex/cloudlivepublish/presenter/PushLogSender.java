package com.zalrerex.cloudlivepublish.presenter;

import android.os.Handler;
import android.os.Looper;

import com.zalrerex.cloudlivepublish.model.DataRepository;
import com.zalrerex.cloudlivepublish.model.MediaConfig;
import com.zalrerex.liblog.ZalreRexLogger;

/**
 * Push diagnostics: the push's URL, host and mode go to the log (and so to the log service),
 * once or every interval while pushing.
 */
public class PushLogSender {
    private static PushLogSender instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int intervalSeconds;
    private final Runnable pingTask = new Runnable() {
        @Override
        public void run() {
            pingAndSendPushLod(false);
            handler.postDelayed(this, intervalSeconds * 1000L);
        }
    };

    public static synchronized PushLogSender getInstance() {
        if (instance == null) {
            instance = new PushLogSender();
        }
        return instance;
    }

    public void sendPushLog() {
        MediaConfig config = DataRepository.getMediaConfig();
        if (config == null) {
            return;
        }
        ZalreRexLogger.i("push url:" + config.getRtmpPushUrl() + " host:" + config.getCurrentPushHost()
                + " mode:" + config.getPushMode() + " lastIP:" + config.getLastPushIP());
    }

    public void startSendPushPingLog(int intervalSeconds) {
        this.intervalSeconds = intervalSeconds;
        handler.removeCallbacks(pingTask);
        handler.postDelayed(pingTask, intervalSeconds * 1000L);
    }

    public void stopSendPushPingLog() {
        handler.removeCallbacks(pingTask);
    }

    /**
     * Logs the push's state now; failed marks a push that could not reconnect.
     */
    public void pingAndSendPushLod(boolean failed) {
        MediaConfig config = DataRepository.getMediaConfig();
        if (config == null) {
            return;
        }
        ZalreRexLogger.i("push ping host:" + config.getCurrentPushHost() + (failed ? " failed" : " ok"));
    }
}
