/*
 * Drives a live broadcast from one screen. It connects the socket to the servers listed for the
 * signed-in user, owns a stream presenter whose events it receives as a PublishStreamListener,
 * sends camera and live commands through CmdSender, and reports results to the screen's listeners
 * as numbered messages through LiveCallbackHandler. Starting runs startLive, the server checks in
 * StartLiveCallback, then open, which marks the broadcast live and opens the stream;
 * onStreamOpenSuccess then starts the heartbeat, camera streaming and, after a delay, the
 * open-camera command. Stopping runs stopLive, the stream close, onStreamCloseSuccess and
 * resetLiveState, whose stop command ends in StopLiveCmdCallback. The flags isLive, cameraOpened,
 * cameraClosed and reconnecting are shared by these steps and the nested classes; onDestroy nulls
 * the stream presenter and socket manager, so no other method may be called after it.
 */
package com.zalrerex.cloudlivepublish.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.TextureView;

import com.zalrerex.cloudlivepublish.common.CmdSender;
import com.zalrerex.cloudlivepublish.http.ApiService;
import com.zalrerex.cloudlivepublish.interfaces.ILive;
import com.zalrerex.cloudlivepublish.interfaces.IPublishStream;
import com.zalrerex.cloudlivepublish.interfaces.OnSocketConnectListener;
import com.zalrerex.cloudlivepublish.kcp.KcpClientProxy;
import com.zalrerex.cloudlivepublish.model.CourseModel;
import com.zalrerex.cloudlivepublish.model.DataRepository;
import com.zalrerex.cloudlivepublish.model.MediaConfig;
import com.zalrerex.cloudlivepublish.model.bean.CourseBean;
import com.zalrerex.cloudlivepublish.model.bean.StreamSetting;
import com.zalrerex.cloudlivepublish.model.bean.UserBean;
import com.zalrerex.cloudlivepublish.model.gson.LiveGson;
import com.zalrerex.cloudlivepublish.vod.VODResServiceManager;
import com.zalrerex.liblog.ZalreRexLogger;
import com.zalrerex.livepublish.event.PublishStreamListener;
import com.zalrerex.livestreaming.model.Size;
import com.zalrerex.livestreaming.model.VideoConfig;

import io.socket.emitter.Emitter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LivePresenterImpl implements ILive.LivePresenter, PublishStreamListener {
    private Context context;
    //预览view
    private TextureView textureView;
    //Stream相关操作接口代理
    IPublishStream.AdvStreamPresenter streamPresenter;
    //socket连接类
    private SocketManager socketManager;

    /**
     * Package-private so StartLiveCallback and StopLiveCmdCallback can set it. It is true from
     * open until resetLiveState or stopLive clears it, and onStreamCloseFail can set it back.
     */
    boolean isLive = false;                       //是否正在直播、正在推流
    /**
     * Set only by SendOpenCameraTask once the open-camera command has gone out after the stream
     * opened; until then openCamera, closeCamera and toggleCamera change the video without sending
     * commands.
     */
    boolean cameraOpened = false;                    //是否打开摄像头

    /**
     * Makes onResume connect the socket only the first time; onDestroy resets it.
     */
    private boolean socketConnected = false;
    private int orientation;                               //流朝向 竖屏 or 横屏
    private PublishStreamListener streamerListener;        //流监听
    private ILive.LiveListener liveListener;                     //直播的监听
    /**
     * Created with Handler's no-argument constructor, so messages are handled on the looper of the
     * thread that constructs this presenter.
     */
    LiveCallbackHandler callbackHandler;

    /**
     * Runs the delayed open-camera task; onDestroy removes anything still pending on it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The user's camera choice, kept apart from cameraOpened so that a stream opening while the
     * camera is off does not send the open-camera command.
     */
    private boolean cameraClosed = false;
    /**
     * True from a reconnecting or reconnect-failed event until reconnect succeeds or stopLive
     * runs; while true, close success and close failure events from the stream are ignored.
     */
    private boolean reconnecting = false;

    public LivePresenterImpl(Context context, TextureView textureView) {
        this(context, textureView, 1);
    }

    public LivePresenterImpl(Context context, TextureView textureView, int orientation) {
        this.context = context;
        this.textureView = textureView;
        this.orientation = orientation;
        initSocketAndStream();
    }

    private void initSocketAndStream() {
        //初始化socket连接
        List<String> lstServers = new ArrayList<>();
        // Without a signed-in user the socket is not initialised and no kick listener is
        // registered. The instance is still fetched, so socketManager is non-null until onDestroy.
        UserBean user = DataRepository.getUser();
        socketManager = SocketManager.getInstance();
        if (user != null) {
            String token = user.accessToken;
            JSONArray jsonArray = null;
            try {
                // The websocket field is parsed as a JSON array of host strings; if parsing
                // throws, init still runs, with an empty host list.
                jsonArray = new JSONArray(user.websocket);
                for (int i = 0, size = jsonArray.length(); i < size; i++) {
                    String host = jsonArray.optString(i);
                    lstServers.add(host);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // kickListener is declared further down but is already set here, because instance
            // field initializers run before any constructor body; onDestroy removes it again.
            socketManager.on("zhubo:kicked", kickListener);
            socketManager.init(lstServers, token);
            socketManager.setMaxResetCount(4);
        }

        callbackHandler = new LiveCallbackHandler();
        //初始化推流连接
        streamPresenter = new AdvPublishStreamPresenterImpl(context, textureView, orientation);
        // From here the stream presenter's events arrive in this class's PublishStreamListener
        // methods.
        streamPresenter.setStreamerListener(this);
        CmdSender.getInstance().senCmdNum(true);
    }

    @Override
    public void openLiveStream() {
        streamPresenter.startStream();
    }

    @Override
    public void closeLiveStream() {
        streamPresenter.stopStream();
    }

    @Override
    public void openCamera() {
        // The command is sent only after the post-open task has marked the camera opened;
        // cameraClosed is updated either way so the next stream open respects the choice.
        if (cameraOpened) {
            CmdSender.getInstance().openCamera();
        }
        cameraClosed = false;

        streamPresenter.openVideo();
    }

    @Override
    public void closeCamera() {
        if (cameraOpened) {
            CmdSender.getInstance().closeCamera();
        }
        cameraClosed = true;

        streamPresenter.closeVideo();
    }

    @Override
    public void swapCamera() {
        streamPresenter.swapCamera();
    }

    @Override
    public boolean resetVideoConfig(VideoConfig config) {
        // While live, camera streaming is stopped on the command channel before the stream
        // presenter applies the new configuration.
        if (isLive) {
            CmdSender.getInstance().stopCameraStreaming();
        }
        return streamPresenter.resetVideoConfig(config);
    }

    @Override
    public boolean setDefinition(String desc) {
        StreamSetting ss = DataRepository.getStreamSetting();
        List<StreamSetting.BitrateConfig> streamSettingList = ss.bitrateConfigList;
        // Returns false for an absent or empty list, for no match, or for a null entry met before
        // the match: with entries [A, null, B] and desc B, the loop stops at the null.
        if (streamSettingList == null || streamSettingList.isEmpty()) {
            return false;
        }

        StreamSetting.BitrateConfig result = null;
        for (StreamSetting.BitrateConfig config : streamSettingList) {
            if (config == null) return false;
            if (TextUtils.equals(desc, config.getDesc())) {
                result = config;
                break;
            }
        }
        if (result == null) {
            return false;
        } else {
            // The match becomes a VideoConfig of its bitrate, fps and width by height, applied
            // through resetVideoConfig, so a live stream also gets the stop-streaming command.
            VideoConfig config = new VideoConfig();
            config.setBitrate(result.getBitrate());
            config.setFps(result.getFps());
            config.setSize(new Size(result.getWidth(), result.getHeight()));
            return resetVideoConfig(config);
        }
    }

    @Override
    public int getOrientation() {
        return streamPresenter.getOrientation();
    }

    @Override
    public void setOrientation(int orientation) {
        streamPresenter.setOrientation(orientation);
    }

    @Override
    public boolean toggleCamera() {
        // A true result is treated as video now closed and false as video reopened; commands
        // follow only when cameraOpened is set, as in openCamera.
        boolean flag = streamPresenter.toggleVideo();
        if (flag) {
            if (cameraOpened) {
                CmdSender.getInstance().closeCamera();
            }
            cameraClosed = true;
        } else {
            if (cameraOpened) {
                CmdSender.getInstance().openCamera();
            }
            cameraClosed = false;
        }
        return flag;
    }

    /**
     * 开始预览
     */
    @Override
    public void onResume() {
        streamPresenter.onResume();
        // Connects once per presenter; only onDestroy resets socketConnected.
        if (!socketConnected) {
            socketManager.conntect();
            socketConnected = true;
        }

        streamPresenter.openCamera();
        // The camera is opened first; the stream is then reopened only when the presenter still
        // counts the broadcast as live but the stream state reads 0.
        if (isLive && getStreamState() == 0) {
            openLiveStream();
        }
    }

    @Override
    public void onPause() {
        streamPresenter.onPause();
    }

    /**
     * 预览暂停，可使用releaseCamera判断是否释放摄像头资源（为true时会关闭直播流）
     *
     * @param releaseCamera
     */
    @Override
    public void onPause(boolean releaseCamera) {
        streamPresenter.onPause();
        if (releaseCamera) {
            // Only the stream is closed here and isLive is left untouched; the stream's close
            // events decide what follows.
            if (isLive && getStreamState() != 0) {
                closeLiveStream();
            }
            streamPresenter.releaseCamera();
        }
    }

    /**
     * 界面销毁时调用
     */
    @Override
    public void onDestroy() {
        // Flags are cleared and the kick listener removed before the socket is destroyed.
        // streamPresenter becomes null, which StartLiveCallback.open checks so that a late server
        // reply does nothing.
        cameraOpened = false;
        isLive = false;
        socketManager.off("zhubo:kicked", kickListener);
        streamPresenter.onDestroy();
        streamPresenter = null;
        socketConnected = false;
        socketManager.destroy();
        MemberCommandSendManager.getInstance().destroy();
        socketManager = null;
        textureView = null;
        if (mainHandler != null) {
            // Drops a pending SendOpenCameraTask so it cannot run after destruction.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 开始推流
     */
    @Override
    public void startLive() {
        // A second call while live is ignored without any message.
        if (isLive) return;
        //未获取到推流设置时，无法开启直播
        if (DataRepository.getStreamSetting() == null) {
            Message message = callbackHandler.obtainMessage();
            message.what = 18;
            message.obj = "开始直播失败,请退出重进";
            message.sendToTarget();
            return;
        }

        // The outcome arrives in StartLiveCallback: onAllowed continues the start, and
        // onNotAllowed reports message 18.
        CommonPresenterImpl.getInstance().checkLiving(new StartLiveCallback(this));
    }

    /**
     * Static so StopLiveCmdCallback can restart it after a stop. The user's heartbeat field is
     * used as given; 60 applies only when there is no user.
     */
    static void startHeartbeat() {
        //启动心跳
        int heartbeat_cycle = 60;
        UserBean user = DataRepository.getUser();
        if (user != null) {
            heartbeat_cycle = user.heartbeat;
        }
        CommonPresenterImpl.getInstance().sendHeartbeat(heartbeat_cycle);
    }

    /**
     * Clears both flags, then sends close-camera and stop-camera-streaming before the stop-live
     * command, whose result arrives in StopLiveCmdCallback as message 19 or 20.
     */
    private void resetLiveState() {
        ZalreRexLogger.i("sendStopLiveCmd");
        isLive = false;
        cameraOpened = false;
        CmdSender.getInstance().closeCamera();
        CmdSender.getInstance().stopCameraStreaming();
        CmdSender.getInstance().stopLive(new StopLiveCmdCallback(this));
    }

    /**
     * 停止推流
     */
    @Override
    public void stopLive() {
        if (!isLive) {
            Message message = callbackHandler.obtainMessage();
            message.what = 19;
            message.obj = "未开始直播";
            message.sendToTarget();
            return;
        }
        ZalreRexLogger.i("stopLive");
        //停止KCP命令通道
        KcpClientProxy.cancel();
        // A stop ends any reconnect, so the close that follows is handled.
        reconnecting = false;
        // With a nonzero stream state, the stop completes later through onStreamCloseSuccess,
        // which calls resetLiveState. With state 0 there is no stream close to wait for, so the
        // commands go out at once.
        if (getStreamState() != 0) {
            // Cleared for the stop, so a failed close is told to the listener.
            isLive = false;
            streamPresenter.stopStream();
        } else {
            resetLiveState();
        }
    }

    /**
     * 获取缩放的百分比
     */
    @Override
    public float getZoomPercent() {
        return streamPresenter.getZoomPercent();
    }

    /**
     * 缩放视频
     *
     * @param percent
     */
    @Override
    public void setZoomByPercent(float percent) {
        streamPresenter.setZoomByPercent(percent);
    }

    /**
     * 是否静音
     */
    @Override
    public boolean isMute() {
        return streamPresenter.isMute();
    }

    /**
     * 设置静音
     *
     * @param isMute
     */
    @Override
    public void setIsMute(boolean isMute) {
        streamPresenter.setIsMute(isMute);
    }

    /**
     * 切换静音
     */
    @Override
    public boolean toggleMute() {
        return streamPresenter.toggleMute();
    }

    @Override
    public boolean isCloseCamera() {
        return streamPresenter.isCloseVideo();
    }

    @Override
    public int getStreamState() {
        return streamPresenter.getStreamState();
    }

    @Override
    public int getSendFrameRate() {
        return streamPresenter.getSendFrameRate();
    }

    /**
     * 准备推流必要元素
     */
    @Override
    public boolean prepare() {
        return streamPresenter.prepare();
    }

    /**
     * 获取码率等级配置
     */
    @Override
    public List<StreamSetting.BitrateConfig> getBitrateConfigList() {
        return DataRepository.getStreamSetting().bitrateConfigList;
    }

    /**
     * 设置推流的监听
     *
     * @param listener
     */
    @Override
    public void setStreamerListener(PublishStreamListener listener) {
        // Held strongly here for the reconnect events, which call it directly on the calling
        // thread, and weakly in the handler for posted messages.
        this.streamerListener = listener;
        callbackHandler.setPublishStreamListener(listener);
    }

    /**
     * 设置直播状态的监听
     *
     * @param listener
     */
    @Override
    public void setLiveListener(ILive.LiveListener listener) {
        this.liveListener = listener;
        // The handler holds only a weak reference, so the caller must keep the listener alive to
        // receive messages.
        callbackHandler.setLiveListener(listener);
    }

    /**
     * 添加socket的连接监听
     *
     * @param listener
     */
    @Override
    public void addOnSocketConnectionListener(OnSocketConnectListener listener) {
        if (socketManager == null) return;
        socketManager.addOnConnectionListener(listener);
    }

    /**
     * 用于动态删除监听
     *
     * @param listener
     */
    @Override
    public void removeSocketConnectionListener(OnSocketConnectListener listener) {
        if (socketManager == null) return;
        socketManager.removeOnConnectionListener(listener);
    }

    @Override
    public boolean equals(Object obj) {
        // Same as Object.equals, that is identity.
        return super.equals(obj);
    }

    /**
     * 推流开始成功时调用
     */
    @Override
    public void onStreamOpenSuccess() {
        ZalreRexLogger.i("onStreamOpenSuccess");
        startHeartbeat();
        CmdSender.getInstance().startCameraStreaming(true);
        //成功推流后，发送“开启摄像头”指令
        if (!cameraClosed && mainHandler != null) {
            mainHandler.postDelayed(new SendOpenCameraTask(this), 500);
        }
        callbackHandler.sendEmptyMessage(33);

        // A VOD resource record is built only when both the media config stored by open and the
        // live course are present.
        CourseBean courseBean = DataRepository.getLiveCourse();
        MediaConfig mediaConfig = DataRepository.getMediaConfig();
        if (mediaConfig != null && courseBean != null) {
            VODResServiceManager.buildVODResRecord(mediaConfig.getLiveId(), courseBean, null, null);
        }

        startPushPingLogIfConfigured();
    }

    /**
     * Starts the periodic push ping log only when the RTMP push URL and the current push host are
     * both non-empty and stream settings exist. An interval of 0 or below becomes 60, so a
     * pushStatsInterval of -5 gives 60 while 30 stays 30.
     */
    private static void startPushPingLogIfConfigured() {
        MediaConfig mediaConfig = DataRepository.getMediaConfig();
        final String url = mediaConfig.getRtmpPushUrl();
        String host = mediaConfig.getCurrentPushHost();

        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(host)) {
            StreamSetting streamSetting = DataRepository.getStreamSetting();
            if (streamSetting == null) return;
            int interval = streamSetting.pushStatsInterval;
            if (interval <= 0) {
                interval = 60;
            }
            PushLogSender.getInstance().startSendPushPingLog(interval);
        }
    }

    /**
     * 推流开始失败时调用
     */
    @Override
    public void onStreamOpenFail() {
        ZalreRexLogger.i("onStreamOpenFail");
        callbackHandler.sendEmptyMessage(34);
        // Also stops a ping log that an earlier open or reconnect may have started.
        PushLogSender.getInstance().stopSendPushPingLog();

    }

    @Override
    public void onStreamCloseFail() {
        // Closes during a reconnect are ignored. Otherwise, when stopLive had cleared isLive, it
        // is set back to true so the broadcast still counts as live and a later stopLive passes
        // its guard again; the failure goes out as message 20.
        if (reconnecting) return;
        callbackHandler.sendEmptyMessage(37);
        if (!isLive) {
            isLive = true;
            Message message = callbackHandler.obtainMessage();
            message.what = 20;
            message.obj = "stream close fail.";
            message.sendToTarget();
        }
    }

    @Override
    public void onStreamCloseSuccess() {
        // A close while reconnecting is ignored; otherwise the listener gets message 36 and
        // resetLiveState sends the stop commands.
        if (reconnecting) return;
        ZalreRexLogger.i("onStreamCloseSuccess");
        callbackHandler.sendEmptyMessage(36);
        resetLiveState();
    }

    @Override
    public void onStreamReconnecting() {
        ZalreRexLogger.i("onStreamReconnecting");
        ZalreRexLogger.i("stream reconnection,isReStart=" + (reconnecting ? "true" : "false"));
        // Only the first event of a reconnect run sends stop-camera-streaming; later events in the
        // run skip it because reconnecting is already true.
        if (!reconnecting) {
            CmdSender.getInstance().stopCameraStreaming();
        }
        reconnecting = true;
        PushLogSender.getInstance().stopSendPushPingLog();

        if (streamerListener != null) {
            streamerListener.onStreamReconnecting();
        }
    }

    @Override
    public void onStreamReconnectFail() {
        ZalreRexLogger.i("onStreamReconnectFail");

        ZalreRexLogger.i("stream reconnect fail,isReStart=" + (reconnecting ? "true" : "false"));
        if (!reconnecting) {
            CmdSender.getInstance().stopCameraStreaming();
        }
        reconnecting = true;
        PushLogSender.getInstance().stopSendPushPingLog();
        // After a failed reconnect, a push log is pinged and sent and the stream is restarted; the
        // cast holds because initSocketAndStream builds an AdvPublishStreamPresenterImpl.
        PushLogSender.getInstance().pingAndSendPushLod(true);

        ((AdvPublishStreamPresenterImpl) streamPresenter).restartStream();
    }

    @Override
    public void onStreamReconnectSuccess() {
        ZalreRexLogger.i("stream reconnect success");
        // Camera streaming resumes only if a reconnect run was in progress; clearing the flag lets
        // close events count again.
        if (reconnecting) {
            CmdSender.getInstance().startCameraStreaming(true);
            reconnecting = false;
        }

        if (streamerListener != null) {
            streamerListener.onStreamReconnectSuccess();
        }

        // Restarts the ping log that was stopped when reconnecting began, under the same
        // conditions as after the first open.
        startPushPingLogIfConfigured();
    }

    @Override
    public void onStreamWritFail() {
        callbackHandler.sendEmptyMessage(35);
    }

    /**
     * Non-null from construction on, since field initializers run before the constructor calls
     * initSocketAndStream.
     */
    private Emitter.Listener kickListener = new KickListener(this);

    static class LiveCallbackHandler extends Handler {
        /**
         * Weak references, so the handler keeps no screen alive; passing null to a setter clears
         * the old reference and leaves none.
         */
        private WeakReference<ILive.LiveListener> liveListenerRef;
        private WeakReference<PublishStreamListener> publishStreamListenerRef;

        public void setLiveListener(ILive.LiveListener liveListener) {
            if (this.liveListenerRef != null) {
                this.liveListenerRef.clear();
            }
            if (liveListener == null) return;
            this.liveListenerRef = new WeakReference<>(liveListener);
        }

        public void setPublishStreamListener(PublishStreamListener publishStreamListener) {
            if (this.publishStreamListenerRef != null) {
                this.publishStreamListenerRef.clear();
            }
            if (publishStreamListener == null) return;
            this.publishStreamListenerRef = new WeakReference<>(publishStreamListener);
        }

        public ILive.LiveListener getLiveListener() {
            if (liveListenerRef == null) return null;
            return liveListenerRef.get();
        }

        public PublishStreamListener getPublishStreamListener() {
            if (publishStreamListenerRef == null) return null;
            return publishStreamListenerRef.get();
        }

        @Override
        public void handleMessage(Message msg) {
            // Listeners are read once per message, and each case skips its call when the listener
            // is unset or already collected. Messages 18 and 20 carry their text as a String in
            // obj; codes without a case are dropped.
            ILive.LiveListener liveListener = getLiveListener();
            PublishStreamListener publishStreamListener = getPublishStreamListener();
            switch (msg.what) {
                case 17:
                    if (liveListener != null) {
                        liveListener.onStartLiveSuccess();
                    }
                    break;
                case 18:
                    if (liveListener != null) {
                        liveListener.onStartLiveFail((String) msg.obj);
                    }
                    break;
                case 19:
                    if (liveListener != null) {
                        liveListener.onStopLiveSuccess();
                    }
                    break;
                case 20:
                    if (liveListener != null) {
                        liveListener.onStopLiveFail((String) msg.obj);
                    }
                    break;
                case 21:
                    if (liveListener != null) {
                        liveListener.onKickZhubo();
                    }
                    break;
                case 33:
                    if (publishStreamListener != null) {
                        publishStreamListener.onStreamOpenSuccess();
                    }
                    break;
                case 36:
                    if (publishStreamListener != null) {
                        publishStreamListener.onStreamCloseSuccess();
                    }
                    break;
                case 34:
                    if (publishStreamListener != null) {
                        publishStreamListener.onStreamOpenFail();
                    }
                    break;
                case 38:
                    if (publishStreamListener != null) {
                        publishStreamListener.onStreamReconnectSuccess();
                    }
                    break;
                case 35:
                    if (publishStreamListener != null) {
                        publishStreamListener.onStreamWritFail();
                    }
                    break;
            }
        }
    }

    static class StartLiveCallback implements CourseModel.checkAllowedToLiveCallback {
        private final LivePresenterImpl presenter;

        StartLiveCallback(LivePresenterImpl presenter) {
            this.presenter = presenter;
        }

        /**
         * Starts the live of the course on the server, whose live data gives the MediaConfig the
         * push needs, then opens the stream. A refusal or failure goes out as message 18 with its
         * text.
         */
        @Override
        public void onAllowed() {
            CourseBean course = DataRepository.getLiveCourse();
            if (course == null) {
                fail("开始直播失败,请退出重进");
                return;
            }
            // A missing body, a parse error, a nonzero code, missing data or an empty RTMP server
            // list all end in fail, using the server's msg when there is one.
            ApiService.startLive(course.courseId, course.scenesType).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    final LiveGson live;
                    try {
                        ResponseBody body = response.body();
                        live = body == null ? null : LiveGson.objectFromData(body.string());
                    } catch (Exception e) {
                        ZalreRexLogger.e("start live", e);
                        fail("开始直播失败");
                        return;
                    }
                    if (live == null) {
                        fail("开始直播失败");
                    } else if (live.code != 0 || live.data == null || live.data.rtmpServers == null || live.data.rtmpServers.isEmpty()) {
                        fail(live.msg != null ? live.msg : "开始直播失败");
                    } else {
                        // The open is posted to the main looper whatever thread the network
                        // callback runs on.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                open(live.data);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    ZalreRexLogger.e("start live", t);
                    fail("开始直播失败,请检查网络");
                }
            });
        }

        /**
         * On the main thread; nothing when the screen has gone meanwhile.
         */
        private void open(LiveGson.LiveData data) {
            if (presenter.streamPresenter == null) {
                return;
            }
            // The media config is stored before the stream opens, and isLive is set first. Message
            // 17 goes out as soon as opening starts; the stream's own result arrives later as 33
            // or 34.
            DataRepository.setMediaConfig(new MediaConfig(data));
            presenter.isLive = true;
            presenter.openLiveStream();
            presenter.callbackHandler.sendEmptyMessage(17);
        }

        @Override
        public void onNotAllowed(int code, String msg) {
            // The refusal code is not used; only the text is reported.
            fail(msg);
        }

        /**
         * Going through the handler lets fail be called from the network callback thread as well
         * as the main thread.
         */
        private void fail(String msg) {
            Message message = presenter.callbackHandler.obtainMessage();
            message.what = 18;
            message.obj = msg;
            message.sendToTarget();
        }
    }

    static class SendOpenCameraTask implements Runnable {
        private final LivePresenterImpl presenter;

        SendOpenCameraTask(LivePresenterImpl presenter) {
            this.presenter = presenter;
        }

        @Override
        public void run() {
            // cameraOpened is set only after the command, so later camera changes send their own
            // commands.
            CmdSender.getInstance().openCamera();
            presenter.cameraOpened = true;
        }
    }

    static class StopLiveCmdCallback implements CmdSender.StopLiveCallback {
        private final LivePresenterImpl presenter;

        StopLiveCmdCallback(LivePresenterImpl presenter) {
            this.presenter = presenter;
        }

        @Override
        public void stopLiveFail(String msg) {
            // isLive was already cleared by resetLiveState and stays false on failure.
            Message message = presenter.callbackHandler.obtainMessage();
            message.what = 20;
            message.obj = msg;
            message.sendToTarget();
        }

        @Override
        public void stopLiveSuccess() {
            presenter.isLive = false;
            // The ping log stops and the heartbeat restarts with the user's cycle before message
            // 19 reaches the listener.
            PushLogSender.getInstance().stopSendPushPingLog();
            LivePresenterImpl.startHeartbeat();
            presenter.callbackHandler.sendEmptyMessage(19);
        }
    }

    static class KickListener implements Emitter.Listener {
        private final LivePresenterImpl presenter;

        KickListener(LivePresenterImpl presenter) {
            this.presenter = presenter;
        }

        @Override
        public void call(Object... args) {
            // Socket events may arrive on another thread; the message delivers onKickZhubo on the
            // handler's looper instead.
            presenter.callbackHandler.sendEmptyMessage(21);
        }
    }
}
