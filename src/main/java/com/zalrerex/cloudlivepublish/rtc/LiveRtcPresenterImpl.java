/*
 * Drives an interactive class through SocketManager and RtcManager. The constructor reads the
 * socket hosts from the user's websocket JSON and sets up SocketManager, onResume connects it
 * once, and setting the board presenter fetches the room state to restore the board. startLive
 * goes through a chain of callbacks: checkLiving, the server's start call, a second room-state
 * fetch, then joinRtc, which ends in onPublished or startFailed. The starting and living flags
 * gate that chain so that each start reports a single outcome. onDestroy stops the timer, leaves
 * the channel and drops the socket session.
 */
package com.zalrerex.cloudlivepublish.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalrerex.cloudlivepublish.ServiceLocator;
import com.zalrerex.cloudlivepublish.common.CmdSender;
import com.zalrerex.cloudlivepublish.http.ApiService;
import com.zalrerex.cloudlivepublish.interfaces.ILive;
import com.zalrerex.cloudlivepublish.interfaces.ILiveRtc;
import com.zalrerex.cloudlivepublish.interfaces.IWhiteBoard;
import com.zalrerex.cloudlivepublish.interfaces.OnLiveDurationListener;
import com.zalrerex.cloudlivepublish.interfaces.OnWhiteboardRecoverListener;
import com.zalrerex.cloudlivepublish.model.CourseModel;
import com.zalrerex.cloudlivepublish.model.DataRepository;
import com.zalrerex.cloudlivepublish.model.LiveInfo;
import com.zalrerex.cloudlivepublish.model.LiveInitModel;
import com.zalrerex.cloudlivepublish.model.MediaConfig;
import com.zalrerex.cloudlivepublish.model.bean.CourseBean;
import com.zalrerex.cloudlivepublish.model.bean.DocDetailBean;
import com.zalrerex.cloudlivepublish.model.bean.LiveInitInfo;
import com.zalrerex.cloudlivepublish.model.bean.RtcApplyEntity;
import com.zalrerex.cloudlivepublish.model.bean.UserBean;
import com.zalrerex.cloudlivepublish.model.bean.UserCameraInfo;
import com.zalrerex.cloudlivepublish.model.gson.LiveGson;
import com.zalrerex.cloudlivepublish.presenter.CommonPresenterImpl;
import com.zalrerex.cloudlivepublish.presenter.SocketManager;
import com.zalrerex.cloudlivepublish.rtc.entity.RtcUserEntity;
import com.zalrerex.cloudlivepublish.rtc.interfaces.Callback;
import com.zalrerex.cloudlivepublish.rtc.interfaces.OnRtcErrorListener;
import com.zalrerex.cloudlivepublish.rtc.interfaces.OnRtcMediaStatusListener;
import com.zalrerex.cloudlivepublish.rtc.interfaces.OnRtcMemberListener;
import com.zalrerex.cloudlivepublish.rtc.interfaces.OnRtcStatusListener;
import com.zalrerex.cloudlivepublish.whiteboard.FabicRecoverManager;
import com.zalrerex.cloudlivepublish.whiteboard.OnWhiteboardPowerListenter;
import com.zalrerex.cloudlivepublish.whiteboard.WhiteboardRecover;

import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Runs the interactive class. Opening it connects to the room and restores the board from the
 * room's saved steps. A live is started on the server, then the room's RTC state (the live init)
 * builds the RtcManager, whose controller joins the channel and publishes the mixed stream; the
 * live counts as started once the stream is out. Every listener hears on the main thread.
 */
public class LiveRtcPresenterImpl implements ILiveRtc.LivePresenter, RtcController.RtcCallback, OnRtcErrorListener {
    /**
     * The room event whose arrival is passed to the live listener as onKickZhubo.
     */
    private static final String KICKED = "zhubo:kicked";
    private final Context context;
    private final OnRtcMemberListener memberListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Its RTC flag is set from the room state in joinRtc and by rtcSwitch after a successful open
     * or close.
     */
    private final LiveInfo liveInfo = new LiveInfo(false);
    private ILive.LiveListener liveListener;
    private OnRtcMediaStatusListener mediaStatusListener;
    private OnRtcStatusListener statusListener;
    private OnWhiteboardPowerListenter whiteboardPowerListener;
    private OnRtcErrorListener errorListener;
    private OnLiveDurationListener durationListener;
    private OnWhiteboardRecoverListener recoverListener;
    private IWhiteBoard.WhiteBoardPresenter whiteBoardPresenter;
    private RtcManager rtcManager;
    /**
     * True from startLive until onPublished or startFailed; onPublished and startFailed act only
     * while it is set.
     */
    private boolean starting;
    /**
     * True from onPublished until the room confirms a stop; startLive is refused while it is set.
     */
    private boolean living;
    /**
     * Marks that a connect was requested, not that the socket is up.
     */
    private boolean socketConnected;
    /**
     * Seconds of the current live, reset to 0 in onPublished.
     */
    private int seconds;

    /**
     * Reports the count first, then adds one and runs again a second later, so the listener hears
     * 0, 1, 2 and so on.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Ticks still count when no duration listener is set.
            if (durationListener != null) durationListener.onTime(seconds);
            seconds++;
            mainHandler.postDelayed(this, 1000);
        }
    };

    private final Emitter.Listener kickListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Socket events arrive off the main thread, so the kick is posted to mainHandler
            // before reaching the listener.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (liveListener != null) liveListener.onKickZhubo();
                }
            });
        }
    };

    public LiveRtcPresenterImpl(Context context, OnRtcMemberListener memberListener) {
        this.context = context;
        this.memberListener = memberListener;
        UserBean user = DataRepository.getUser();
        // With no user, SocketManager is never given hosts, so the connect in onResume does
        // nothing.
        if (user == null) return;
        List<String> hosts = new ArrayList<>();
        try {
            // The field must be a JSON array of host strings, e.g. ["h1","h2"] gives two hosts
            // tried in that order; if it does not parse, the list stays empty and no connection is
            // made.
            JSONArray array = new JSONArray(user.websocket);
            for (int i = 0; i < array.length(); i++) {
                hosts.add(array.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Registered before init because SocketManager keeps its listeners across init and puts
        // them on the socket that conntect creates.
        SocketManager.getInstance().on(KICKED, kickListener);
        SocketManager.getInstance().init(hosts, user.accessToken);
    }

    @Override
    public void setLiveListener(ILive.LiveListener listener) {
        liveListener = listener;
    }

    @Override
    public void setRtcMediaStatusListener(OnRtcMediaStatusListener listener) {
        mediaStatusListener = listener;
    }

    @Override
    public void setRtcStatusListener(OnRtcStatusListener listener) {
        statusListener = listener;
    }

    @Override
    public void setWhiteboardPowerListener(OnWhiteboardPowerListenter listener) {
        whiteboardPowerListener = listener;
    }

    @Override
    public void setRtcErrorListener(OnRtcErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setLiveDurationListener(OnLiveDurationListener listener) {
        durationListener = listener;
    }

    @Override
    public void setWhiteboardRecoverListener(OnWhiteboardRecoverListener listener) {
        recoverListener = listener;
    }

    @Override
    public void setWhiteBoardPresenter(IWhiteBoard.WhiteBoardPresenter presenter) {
        whiteBoardPresenter = presenter;
        // Fetching with false restores the board; nothing starts a live here.
        loadInit(false);
    }

    @Override
    public void onResume() {
        // Connects on the first resume only; later resumes leave the socket to SocketManager's own
        // retries.
        if (!socketConnected) {
            SocketManager.getInstance().conntect();
            socketConnected = true;
        }
    }

    @Override
    public void onDestroy() {
        // Drops the ticker and any runnable still waiting on the main handler.
        mainHandler.removeCallbacksAndMessages(null);
        // Taken off before destroy, which keeps listeners for the next session.
        SocketManager.getInstance().off(KICKED, kickListener);
        if (rtcManager != null) {
            // Leaves the channel before the manager is destroyed.
            rtcManager.leaveRtc();
            rtcManager.destroy();
            rtcManager = null;
        }
        // Clears the error listener registered in joinRtc.
        ServiceLocator.getInstance().register(ServiceLocator.RTC_ERROR_LISTENER, null);
        SocketManager.getInstance().destroy();
        liveListener = null;
        recoverListener = null;
    }

    /**
     * Checks the user may go live, starts the live of the course on the server (which gives the
     * push address), then joins the channel.
     */
    @Override
    public void startLive() {
        // Repeated calls during a start or a live are ignored.
        if (starting || living) return;
        // Set before the checks so that startFailed, which acts only while starting, reports them.
        starting = true;
        final CourseBean course = DataRepository.getLiveCourse();
        if (DataRepository.getStreamSetting() == null || course == null) {
            startFailed("开始直播失败,请退出重进");
            return;
        }
        CommonPresenterImpl.getInstance().checkLiving(new CourseModel.checkAllowedToLiveCallback() {
            @Override
            public void onAllowed() {
                // The server is asked to start the course's live by its id and scene type.
                ApiService.startLive(course.courseId, course.scenesType).enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        LiveGson live = null;
                        try {
                            // Any read or parse error leaves live null, which is reported as a
                            // plain start failure.
                            live = response.body() == null ? null : LiveGson.objectFromData(response.body().string());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final LiveGson started = live;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Success needs code 0 and a data part; otherwise the server's
                                // message is shown when it has one.
                                if (started == null || started.code != 0 || started.data == null) {
                                    startFailed(started == null || started.msg == null ? "开始直播失败" : started.msg);
                                    return;
                                }
                                // The media config from the start answer is stored before the room
                                // state is fetched for joining.
                                DataRepository.setMediaConfig(new MediaConfig(started.data));
                                loadInit(true);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                startFailed("开始直播失败,请检查网络");
                            }
                        });
                    }
                });
            }

            @Override
            public void onNotAllowed(int code, String msg) {
                startFailed(msg);
            }
        });
    }

    /**
     * Ends the live in the room, then leaves the channel.
     */
    @Override
    public void stopLive() {
        // When not live, which includes a start still under way, success is reported at once and
        // nothing is sent to the room.
        if (!living) {
            if (liveListener != null) liveListener.onStopLiveSuccess();
            return;
        }
        CmdSender.getInstance().stopLive(new CmdSender.StopLiveCallback() {
            @Override
            public void stopLiveSuccess() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The manager is reset rather than destroyed, so joinRtc reuses it on the
                        // next start.
                        living = false;
                        mainHandler.removeCallbacks(ticker);
                        if (whiteBoardPresenter != null) whiteBoardPresenter.stopSendOperateCommand();
                        if (rtcManager != null) rtcManager.reset();
                        if (liveListener != null) liveListener.onStopLiveSuccess();
                    }
                });
            }

            @Override
            public void stopLiveFail(final String msg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (liveListener != null) liveListener.onStopLiveFail(msg);
                    }
                });
            }
        });
    }

    @Override
    public void openRtc(Callback<String> callback) {
        // Without a manager the callback is never called.
        if (rtcManager != null) rtcManager.openRtc(rtcSwitch(true, callback));
    }

    @Override
    public void closeRtc(Callback<String> callback) {
        if (rtcManager != null) rtcManager.closeRtc(rtcSwitch(false, callback));
    }

    @Override
    public LiveInfo getLiveInfo() {
        return liveInfo;
    }

    @Override
    public void openAudio(int xid, Callback<String> callback) {
        if (rtcManager != null) rtcManager.openAudio(xid, callback);
    }

    @Override
    public void closeAudio(int xid, Callback<String> callback) {
        if (rtcManager != null) rtcManager.closeAudio(xid, callback);
    }

    @Override
    public void openVideo(int xid, Callback<String> callback) {
        if (rtcManager != null) rtcManager.openVideo(xid, callback);
    }

    @Override
    public void closeVideo(int xid, Callback<String> callback) {
        if (rtcManager != null) rtcManager.closeVideo(xid, callback);
    }

    @Override
    public void giveDrawPower(int xid, Callback callback) {
        if (rtcManager != null) rtcManager.giveDrawPower(xid, callback);
    }

    @Override
    public void cancelDrawPower(int xid, Callback callback) {
        if (rtcManager != null) rtcManager.cancelDrawPower(xid, callback);
    }

    @Override
    public void up(int xid, Callback<String> callback) {
        if (rtcManager != null) rtcManager.moveUp(xid, callback);
    }

    @Override
    public void kick(int xid, Callback<String> callback) {
        if (rtcManager != null) rtcManager.kick(xid, callback);
    }

    @Override
    public void swapCamera() {
        if (rtcManager != null) rtcManager.switchCamera();
    }

    @Override
    public List<RtcUserEntity> getRtcUserEntityList() {
        // A new empty list each time when there is no manager.
        return rtcManager == null ? new ArrayList<RtcUserEntity>() : rtcManager.getRtcUsers();
    }

    @Override
    public List<RtcApplyEntity> getRtcApplyList() {
        return rtcManager == null ? new ArrayList<RtcApplyEntity>() : rtcManager.getApplyList();
    }

    /**
     * The mixed stream is out: the live has started.
     */
    @Override
    public void onPublished(String url) {
        // Acts only while a start is awaited, so a later publish does not restart the timer or
        // report a second start.
        if (!starting) return;
        starting = false;
        living = true;
        CmdSender.getInstance().startCameraStreaming(true);
        if (whiteBoardPresenter != null) whiteBoardPresenter.startSendOperateCommand();
        seconds = 0;
        // Posted with no delay, so onTime(0) comes on the next main-loop turn.
        mainHandler.post(ticker);
        if (liveListener != null) liveListener.onStartLiveSuccess();
    }

    @Override
    public void onVideoOpen(RtcUserEntity user) {
        if (mediaStatusListener != null) mediaStatusListener.onVideoOpen(user);
    }

    @Override
    public void onVideoClose(RtcUserEntity user) {
        if (mediaStatusListener != null) mediaStatusListener.onVideoClose(user);
    }

    @Override
    public void onAudioOpen(RtcUserEntity user) {
        if (mediaStatusListener != null) mediaStatusListener.onAudioOpen(user);
    }

    @Override
    public void onAudioClose(RtcUserEntity user) {
        if (mediaStatusListener != null) mediaStatusListener.onAudioClose(user);
    }

    @Override
    public void onConnectionInterrupted() {
        if (statusListener != null) statusListener.onConnectionInterrupted();
    }

    @Override
    public void onReConnectSuccess() {
        if (statusListener != null) statusListener.onReConnectSuccess();
    }

    @Override
    public void onFail(int failType, String msg) {
        // The listener hears every failure; a start, if one is under way, fails as well.
        if (statusListener != null) statusListener.onFail(failType, msg);
        startFailed(msg);
    }

    /**
     * RtcManager's errors, such as a refused push address; one while starting fails the start.
     */
    @Override
    public void onError(int code, String msg) {
        if (errorListener != null) errorListener.onError(code, msg);
        // Outside a start, startFailed does nothing, so only errorListener hears it.
        startFailed(msg);
    }

    /**
     * Fetches the room's state: for a live being started it builds the RTC session, otherwise it
     * restores the board.
     */
    private void loadInit(final boolean forLive) {
        UserBean user = DataRepository.getUser();
        if (user == null) return;
        // The room state comes from api/live/init under the base URL, with the user's access token
        // in the query.
        new LiveInitModel().init(ApiService.getBaseUrl() + "api/live/init?access_token=" + user.accessToken, new LiveInitModel.OnLiveInitCallback() {
            @Override
            public void onInitSuccess(LiveInitInfo info) {
                if (forLive) {
                    joinRtc(info);
                } else {
                    recover(info);
                }
            }

            @Override
            public void onInitFail(int code, String msg) {
                // A failed fetch for board recovery is not reported.
                if (forLive) startFailed(msg);
            }
        });
    }

    /**
     * Builds the RtcManager (once; the error listener registered first, as it reads it) and joins
     * the channel as the room's RTC state has it. Nothing while the start is no longer awaited.
     */
    private void joinRtc(LiveInitInfo info) {
        UserCameraInfo camera = info.getUserCameraInfo();
        // A late room state is dropped once the start has failed or finished.
        if (!starting) return;
        if (camera == null) {
            startFailed("开始直播失败");
            return;
        }
        if (rtcManager == null) {
            ServiceLocator.getInstance().register(ServiceLocator.RTC_ERROR_LISTENER, this);
            rtcManager = new RtcManager(memberListener);
            rtcManager.setWhiteboardListener(whiteboardPowerListener);
            rtcManager.setRtcCallback(this);
        }
        UserBean user = DataRepository.getUser();
        // The host entry takes the logged-in user's nickname.
        camera.getZhuboEntity().setNickname(user.nickname);
        // RTC counts as open only when the status is exactly "open".
        liveInfo.setRtcOpen("open".equals(camera.getStatus()));
        // A controller is created for each join, then the pending applications are loaded, then it
        // joins; the outcome returns through onPublished, onFail or onError.
        rtcManager.createController(context, user.xid, camera);
        rtcManager.addApplyList(camera.getApplylist());
        rtcManager.join();
    }

    private void startFailed(String msg) {
        // Guards against a double report, since the fetch, onFail and onError can each fail the
        // same start.
        if (!starting) return;
        starting = false;
        // Reset keeps the manager so a retry can build a new controller on it.
        if (rtcManager != null) rtcManager.reset();
        if (liveListener != null) liveListener.onStartLiveFail(msg);
    }

    /**
     * Puts the document of the room's saved step back on the board at its page.
     */
    private void recover(LiveInitInfo info) {
        // With no saved action, recoverListener is not told anything.
        if (info.getInitData() == null || info.getInitData().getAction() == null) return;
        WhiteboardRecover recover = new WhiteboardRecover();
        recover.setListener(new WhiteboardRecover.RecoverListener() {
            // A failed recovery is not passed on.
            @Override
            public void failed(int errCode, String msg) {
            }

            @Override
            public void onRecover(final String data, final DocDetailBean bean) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The saved step has the form "doc|page", e.g. "d|3" sets the document URL
                        // to "d" and goes to page 3.
                        String[] step = data.split("\\|");
                        if (bean != null && whiteBoardPresenter != null) {
                            FabicRecoverManager.setDocUrl(step[0]);
                            whiteBoardPresenter.addPageDatas(bean, true, true);
                            // The page is optional, and a non-number there throws from parseInt.
                            if (step.length > 1) whiteBoardPresenter.gotoPage(Integer.parseInt(step[1]));
                        }
                        // Reports success whenever a document came back, even when no board
                        // presenter is set to show it.
                        if (recoverListener != null) recoverListener.onRecoverSuccess(bean != null);
                    }
                });
            }
        });
        recover.recover(info);
    }

    /**
     * Keeps the RTC state of getLiveInfo with the room's answer to opening or closing it.
     */
    private Callback<String> rtcSwitch(final boolean open, final Callback<String> callback) {
        return new Callback<String>() {
            @Override
            public void success(String result) {
                // The RTC flag changes only once the room has confirmed.
                liveInfo.setRtcOpen(open);
                if (callback != null) callback.success(result);
            }

            @Override
            public void failed(String msg) {
                if (callback != null) callback.failed(msg);
            }
        };
    }
}
