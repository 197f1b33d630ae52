/*
 * Extends the base push presenter with a start/stop state machine, fallback across push modes and
 * CDNs, and push URL authorization. startStream may first fetch NGB IPs over HTTP. requestPushAuth
 * then obtains an authorized URL, cached per RTMP URL, and pushToUrl starts the publisher,
 * optionally behind a KCP proxy after a short delay. Publisher callbacks drive the rest:
 * onStreamOpenFail steps through push modes and CDNs and schedules a retry, while
 * onStreamOpenSuccess marks the stream live. stopStream cancels the pending retry, delayed pushes
 * and the NGB request, and async callbacks check streamState so a stop ends any start in flight.
 */
package com.zalrerex.cloudlivepublish.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.TextureView;

import com.zalrerex.cloudlivepublish.configs.VODConfig;
import com.zalrerex.cloudlivepublish.http.ApiService;
import com.zalrerex.cloudlivepublish.interfaces.IPublishStream;
import com.zalrerex.cloudlivepublish.kcp.KcpClientProxy;
import com.zalrerex.cloudlivepublish.model.DataRepository;
import com.zalrerex.cloudlivepublish.model.LiveStreamAuthModel;
import com.zalrerex.cloudlivepublish.model.MediaConfig;
import com.zalrerex.cloudlivepublish.model.bean.CourseBean;
import com.zalrerex.liblog.ZalreRexLogger;
import com.zalrerex.livestreaming.model.VideoConfig;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdvPublishStreamPresenterImpl extends PublishStreamPresenterImpl implements IPublishStream.AdvStreamPresenter {
    // 0：空闲，1：推流中，2：正在开始推流
    private int streamState = 0;

    //请求NGB推流IP
    Call<ResponseBody> streamCall;
    /**
     * Authorized and proxy-delayed pushes are posted here, so stopStream can drop them all with
     * removeCallbacksAndMessages(null).
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    //已获取到进行过推流认证的地址缓存，用于重推流
    HashMap<String, String> pushUrlCache = new HashMap<>();

    /**
     * Bound to the looper of the thread that builds the presenter; it only ever carries retryTask.
     */
    private Handler handler = new Handler();
    /**
     * When run after a failed open, streamState is still 2 and reconnecting is false, so
     * startStream first stops the current publish before starting again.
     */
    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            startStream();
        }
    };
    /**
     * Set by onStreamReconnecting and restartStream. It routes the next open result to the
     * reconnect callbacks and stops startStream from tearing down the publisher first.
     */
    private boolean reconnecting = false;
    private LiveStreamAuthModel liveStreamAuthModel = new LiveStreamAuthModel();

    public AdvPublishStreamPresenterImpl(Context context, TextureView textureView) {
        // Delegates with orientation 1, and the next constructor adds camera2Mode 1.
        this(context, textureView, 1);
    }

    public AdvPublishStreamPresenterImpl(Context context, TextureView textureView, int orientation) {
        this(context, textureView, 1, orientation);
    }

    public AdvPublishStreamPresenterImpl(Context context, TextureView textureView, int camera2Mode, int orientation) {
        super(context, textureView, camera2Mode, orientation);
    }

    /**
     * Returns unless a start is in progress, so an NGB answer that arrives after stopStream does
     * not push.
     */
    final void requestPushAuth() {
        if (streamState == 0) return;
        MediaConfig config = DataRepository.getMediaConfig();

        // With no media config, the start is abandoned: the state returns to idle and the listener
        // hears an open failure.
        if (config == null) {
            streamState = 0;
            if (publishListener != null) {
                publishListener.onStreamOpenFail();
            }
            return;
        }

        PushLogSender.getInstance().sendPushLog();

        String url = config.getRtmpPushUrl();
        // Keyed by the raw RTMP URL; a hit skips the authorization request entirely.
        String key = pushUrlCache.get(url);

        if (TextUtils.isEmpty(key)){
            liveStreamAuthModel.liveStreamAuth(url, new LiveStreamAuthModel.Callback() {
                @Override
                public void onSuccess(final String pushUrl) {
                    // A stop while the request was pending ends the start here.
                    if (streamState == 0) return;
                    pushUrlCache.put(url, pushUrl);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the main thread, because a stop may land between
                            // the post and the run.
                            if (streamState != 0) pushToUrl(pushUrl);
                        }
                    });
                }

                @Override
                public void onFailure(int code, String msg) {
                    ZalreRexLogger.e("获取推流授权失败 " + code + " " + msg);
                    // Reports the failure only while a start is still in progress, and only once,
                    // since the state is reset to idle first.
                    if (publishListener != null && streamState != 0) {
                        streamState = 0;
                        publishListener.onStreamOpenFail();
                    }
                }
            });
        } else {
            // A cached URL is pushed synchronously on the calling thread, with no main-thread
            // post.
            AdvPublishStreamPresenterImpl.this.pushToUrl(key);
        }
    }
    /**
     * On a KCP-proxied CDN, this falls back to a non-proxied one; otherwise it advances to the
     * next CDN.
     */
    private static void switchCdn(MediaConfig config) {
        if (config.isKcpProxyed()) {
            config.changeNoProxyCDN();
        } else {
            config.changeNextCDN();
        }
    }

    private void pushToUrl(final String pushUrl) {
        if (publisher == null) return;
        // Any running proxy is cancelled before a new one may be started for this push.
        KcpClientProxy.cancel();
        final MediaConfig config = DataRepository.getMediaConfig();

        Runnable run = new Runnable() {
            @Override
            public void run() {
                ZalreRexLogger.i("push url:" + pushUrl);
                publisher.setPushUrl(pushUrl);
                publisher.setRecordPath(buildRecordPath());
                publisher.startPublish();
            }
        };
        if (config != null && config.isStartKcpProxy()) {
            KcpClientProxy.start(config.getRtmpProxy());
            // The 500 ms delay gives the proxy time to come up before publishing. The delayed run
            // goes through mainHandler, so stopStream can cancel it.
            mainHandler.postDelayed(run, 500);
        } else {
            run.run();
        }
    }

    /**
     * Returns null when the course or config is null (the NullPointerException is caught) or when
     * the folder lookup throws. Example: folder /x and record id 7 give "/x/7_<current
     * millis>.mp4", so each call names a new file.
     */
    static String buildRecordPath() {
        CourseBean course = DataRepository.getLiveCourse();
        MediaConfig config = DataRepository.getMediaConfig();
        String path;
        File foldFile = null;
        try {
            foldFile = VODConfig.getLiveVODResFold(course.courseId, config.getLiveId());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (foldFile != null) {
            path = foldFile.getAbsolutePath() + File.separator + config.getCameraRecordID() + "_" + System.currentTimeMillis() + ".mp4";
        } else {
            return null;
        }
        return path;
    }

    @Override
    public int getStreamState() {
        return this.streamState;
    }

    @Override
    public void onStreamOpenFail() {
        ZalreRexLogger.i("onStreamOpenFail");
        if (publisher == null) {
            super.onStreamOpenFail();
            return;
        }
        stopSendTimestamp();                    //重试若失败，停止发送时间戳
        // With retries disabled, the failure is reported at once, as a reconnect failure if a
        // reconnect was under way and otherwise as an open failure.
        if (publisher.isRetryDisabled()) {
            ZalreRexLogger.i("失败");
            if (reconnecting) {
                reconnecting = false;
                super.onStreamReconnectFail();
            } else {
                streamState = 0;
                super.onStreamOpenFail();
            }
            return;
        }

        MediaConfig config = DataRepository.getMediaConfig();
        if (config == null) {
            if (reconnecting) {
                reconnecting = false;
                super.onStreamReconnectFail();
            } else {
                streamState = 0;
                super.onStreamOpenFail();
            }
            return;
        }
        // 依次切换推流方式：ip -> ngb -> dns，dns 下切换 CDN 后重试
        if ("ip".equals(config.getPushMode())) {
            config.setPushMode("ngb");
            config.changeNoProxyCDN();
        } else if ("ngb".equals(config.getPushMode())
                && TextUtils.isEmpty(config.toNextNgbIP())) {
            config.setPushMode("dns");
            config.changeNoProxyCDN();
        } else if ("dns".equals(config.getPushMode())) {
            // In dns mode, a retry is made while reconnecting, while proxied, or while another CDN
            // remains; otherwise the start gives up. A push mode other than ip, ngb or dns skips
            // all branches and just retries.
            if (reconnecting || config.isKcpProxyed()
                    || config.hasNextCDN()) {

                switchCdn(config);
            } else {
                ZalreRexLogger.e("推流失败");
                streamState = 0;
                super.onStreamOpenFail();
                return;
            }
        }
        // Removing before posting keeps at most one retry pending, run 2000 ms later.
        handler.removeCallbacks(retryTask);
        handler.postDelayed(retryTask, 2000);
    }

    @Override
    public void onStreamOpenSuccess() {
        ZalreRexLogger.i("onStreamOpenSuccess");
        // publisher is assumed non-null here, unlike in onStreamOpenFail.
        publisher.setStreamOpened(true);
        streamState = 1;
        if (reconnecting) {
            reconnecting = false;
            super.onStreamReconnectSuccess();
        } else {
            super.onStreamOpenSuccess();
        }
    }

    @Override
    public void onStreamReconnecting() {
        ZalreRexLogger.i("onStreamReconnecting");
        // The record path is renewed so the reconnected stream records to a new file instead of
        // the old one.
        publisher.setRecordPath(buildRecordPath());
        reconnecting = true;
        super.onStreamReconnecting();
    }

    /**
     * While pushing, publishing stops around the config change and restarts after it, with the
     * old settings if the reset failed. The path is renewed first so the restart records to a new
     * file.
     */
    @Override
    public boolean resetVideoConfig(VideoConfig config) {
        if (streamState == 1) {
            publisher.setRecordPath(buildRecordPath());
            publisher.stopPublish();
        }
        boolean result = super.resetVideoConfig(config);
        if (streamState == 1) {
            publisher.startPublish();
        }
        return result;
    }

    /**
     * Walks push modes like onStreamOpenFail, but in dns mode it always switches CDN. It also
     * increments currentCameraVideIndex. Setting reconnecting keeps the publisher running through
     * startStream and sends the result to the reconnect callbacks.
     */
    public void restartStream() {
        ZalreRexLogger.i("restartStream");
        reconnecting = true;
        MediaConfig config = DataRepository.getMediaConfig();
        config.currentCameraVideIndex += 1;
        if ("ip".equals(config.getPushMode())) {
            config.setPushMode("ngb");
            config.changeNoProxyCDN();
        } else if ("ngb".equals(config.getPushMode())
                && TextUtils.isEmpty(config.toNextNgbIP())) {
            config.setPushMode("dns");
            config.changeNoProxyCDN();
        } else if ("dns".equals(config.getPushMode())) {
            switchCdn(config);
        }
        startStream();
    }

    @Override
    public void startStream() {
        if (publisher == null) return;
        // A start while already starting or pushing, and not reconnecting, first tears down the
        // retry, the NGB request and the current publish.
        if (streamState != 0 && !reconnecting) {
            ZalreRexLogger.i("stopStreaming");
            stopSendTimestamp();
            handler.removeCallbacks(retryTask);
            if (streamCall != null && !streamCall.isCanceled()) {
                streamCall.cancel();
            }
            publisher.stopPublish();
        }
        ZalreRexLogger.i("startStream");
        // The state is set to starting before any async step, so every later streamState check
        // lets the start continue.
        streamState = 2;
        publisher.setStreamOpened(false);
        MediaConfig config = DataRepository.getMediaConfig();
        if (config == null) {
            streamState = 0;
            if (publishListener != null) {
                publishListener.onStreamOpenFail();
            }
            return;
        }
        // IPs are fetched only in ngb mode with none known; with no request URL, the mode drops
        // straight to dns.
        if ("ngb".equals(config.getPushMode()) && config.ngbIPIsEmpty()) {
            String requestNGBIPUrl = config.getRequestNGBIPUrl();
            if (!TextUtils.isEmpty(requestNGBIPUrl)) {
                Map<String, String> heads = config.getReqestNGBHeads();
                if (heads == null) {
                    streamCall = ApiService.commonGetRequest(requestNGBIPUrl);
                } else {
                    streamCall = ApiService.commonGetRequest(requestNGBIPUrl, heads);
                }
                // Every non-cancelled outcome ends in requestPushAuth, which returns if a stop
                // made the state idle. A failed request, an empty body or a read error switches to
                // dns and sends the push log.
                streamCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A call cancelled by stopStream or a new start leaves the state to them.
                        if (call.isCanceled()) return;
                        MediaConfig config = DataRepository.getMediaConfig();
                        if (config != null) {
                            PushLogSender.getInstance().sendPushLog();
                            config.setPushMode("dns");
                        }
                        streamCall = null;
                        requestPushAuth();
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Cleared first so a later stopStream does not try to cancel a finished
                        // call.
                        streamCall = null;
                        try {
                            ResponseBody responseBody = response.body();
                            String body = responseBody == null ? null : responseBody.string();
                            MediaConfig config = DataRepository.getMediaConfig();
                            if (config != null) {
                                if (!TextUtils.isEmpty(body)) {
                                    config.parseNGBResult(body);
                                } else {
                                    PushLogSender.getInstance().sendPushLog();
                                    config.setPushMode("dns");
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            MediaConfig config = DataRepository.getMediaConfig();
                            if(config != null) {
                                PushLogSender.getInstance().sendPushLog();
                                config.setPushMode("dns");
                            }
                        } finally {
                            requestPushAuth();
                        }
                    }
                });
                return;
            } else {
                // No NGB request URL is configured, so ngb mode cannot be served and dns is used
                // for this start.
                config.setPushMode("dns");
            }
        }

        requestPushAuth();
    }

    @Override
    public void stopStream() {
        ZalreRexLogger.i("stopStream");
        if (publisher == null) {
            // With no publisher there is nothing to stop, so the close is reported immediately.
            publishListener.onStreamCloseSuccess();
            return;
        }
        stopSendTimestamp();
        // A retry, or a push waiting for authorization or the proxy, still pending from the start
        // must not start the push again.
        handler.removeCallbacks(retryTask);
        mainHandler.removeCallbacksAndMessages(null);
        if (streamCall != null && !streamCall.isCanceled()) {
            streamCall.cancel();
        }
        // Clearing the cache makes the next start request a fresh authorization.
        pushUrlCache.clear();
        streamState = 0;
        reconnecting = false;
        publisher.stopPublish();
    }
}
