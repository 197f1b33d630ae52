/*
 * Front for the co-hosting feature: it builds one RtcController from camera config and forwards
 * join, leave, camera, media and list calls to it. Audio, video, up and kick commands go through
 * RtcOperatorImpl, and draw-power commands go through WhiteboardPowerImpl. Events enter
 * RtcEventHub through RtcDispatcher; the hub sends draw-power changes to DrawPowerAdapter, and it
 * sends member and controller events to the controller once one exists. The package-private fields
 * whiteboardListener, authModel, controller and errorListener are read by the adapter and callback
 * classes in this package.
 */
package com.zalrerex.cloudlivepublish.rtc;

import android.content.Context;

import com.zalrerex.cloudlivepublish.ServiceLocator;
import com.zalrerex.cloudlivepublish.model.LiveStreamAuthModel;
import com.zalrerex.cloudlivepublish.model.bean.RtcApplyEntity;
import com.zalrerex.cloudlivepublish.model.bean.UserCameraInfo;
import com.zalrerex.cloudlivepublish.rtc.entity.RtcUserEntity;
import com.zalrerex.cloudlivepublish.rtc.impl.RtcOperatorImpl;
import com.zalrerex.cloudlivepublish.rtc.impl.WhiteboardPowerImpl;
import com.zalrerex.cloudlivepublish.rtc.interfaces.Callback;
import com.zalrerex.cloudlivepublish.rtc.interfaces.OnRtcErrorListener;
import com.zalrerex.cloudlivepublish.rtc.interfaces.OnRtcMemberListener;
import com.zalrerex.cloudlivepublish.rtc.sockets.RtcDispatcher;
import com.zalrerex.cloudlivepublish.whiteboard.OnWhiteboardPowerListenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 连麦管理
 */

public final class RtcManager {
    /**
     * DrawPowerAdapter reads this field; while it is null, draw-power changes update the
     * controller without notifying anyone.
     */
    OnWhiteboardPowerListenter whiteboardListener;
    /**
     * ControllerPublishAdapter uses this for stream auth, and destroy cancels it.
     */
    LiveStreamAuthModel authModel;
    private RtcDispatcher dispatcher;
    /**
     * This is null until createController runs, and most forwarding methods do nothing while it is
     * null.
     */
    RtcController controller;

    private OnRtcMemberListener memberListener;
    /**
     * StreamAuthCallback reports auth failures here when this field is not null.
     */
    OnRtcErrorListener errorListener;
    private WhiteboardPowerImpl whiteboardPower;
    private RtcOperatorImpl operator;

    private RtcController.RtcCallback rtcCallback;
    private RtcEventHub eventHub;
    /**
     * This is created at field initialisation, before the constructor body runs, so the
     * constructor can register it with the hub.
     */
    private RtcEventHub.EventListener authListener = new DrawPowerAdapter(this);
    /**
     * Every new controller is given this listener, and its publish requests start stream auth.
     */
    private RtcController.ControllerListener controllerListener = new ControllerPublishAdapter(this);

    public RtcManager(OnRtcMemberListener memberListener) {
        this.memberListener = memberListener;
        operator = new RtcOperatorImpl();
        whiteboardPower = new WhiteboardPowerImpl();
        authModel = new LiveStreamAuthModel();
        eventHub = new RtcEventHub();
        eventHub.setEventListener(authListener);
        // The dispatcher feeds events into the hub, and the hub's draw-power listener is already
        // set at this point.
        dispatcher = new RtcDispatcher(eventHub);
        // If no service is registered, this stays null and auth failures go unreported.
        errorListener = (OnRtcErrorListener) ServiceLocator.getInstance().getService(ServiceLocator.RTC_ERROR_LISTENER);
    }

    /**
     * Leaves the channel first, then drops the controller so that createController can build a new
     * one. The hub keeps pointing at the old controller until that happens.
     */
    public void reset() {
        leaveRtc();
        this.controller = null;
    }

    /**
     * 创建控制器
     *
     * @param config 连麦相关信息
     */
    public void createController(Context context, String uid, UserCameraInfo config) {
        // A null config or an existing controller makes this a no-op, so a second call keeps the
        // first controller; call reset first to rebuild.
        if (config == null || controller != null) {
            return;
        }
        RtcController.RtcControllerBuilder builder = new RtcController.RtcControllerBuilder(context);
        // rtcCallback is read at build time, so a later setRtcCallback does not reach this
        // controller.
        controller = builder.setUid(uid)
                .setVideoProfile(config.getVideoProfile())
                .setUpUsers(config.getUpUserEntityHashMap())
                .setMemberListener(memberListener)
                .setControllerListener(controllerListener)
                .setRtcCallback(rtcCallback)
                .build(config.getZhuboEntity());
        // The same controller observes both the controller events and the member events from the
        // hub.
        eventHub.setControllerObserver(controller);
        eventHub.setMemberObserver(controller);

    }

    public void join() {
        if (controller != null) {
            controller.joinChannel();
        }
    }

    public void leaveRtc() {
        if (controller == null) {
            return;
        }
        // The order is: remove the publish stream, clear the cached rtc users, then leave the
        // channel. The controller field stays set afterwards.
        controller.removePublishStream();
        controller.clearRtcUserCacher();
        controller.leaveChanel();
    }

    /**
     * 开启直播间连麦功能
     *
     * @param callback 回调方法
     */
    public void openRtc(Callback<String> callback) {
        if (operator == null) {
            return;
        }
        operator.openRtc(callback);
    }

    /**
     * 关闭直播间连麦功能
     *
     * @param callback 回调方法
     */
    public void closeRtc(Callback<String> callback) {
        if (operator == null) {
            return;
        }
        // The callback is wrapped so that, on success, the controller's up-user list is cleared
        // before the caller hears back.
        operator.closeRtc(new ClearUpUserCallback(this, callback));
    }

    /**
     * 将用户标记为音视频上麦用户
     *
     * @param userId   id
     * @param callback 回调
     */
    public void moveUp(int userId, Callback<String> callback) {
        if (operator == null) {
            return;
        }
        operator.up(userId, callback);
    }

    /**
     * 将连麦用户标记为普通成员
     *
     * @param userId   id
     * @param callback 回调
     */
    public void kick(int userId, Callback<String> callback) {
        if (operator == null) {
            return;
        }
        operator.kick(userId, callback);
    }

    /**
     * 开启连麦用户音频
     *
     * @param userId   id
     * @param callback 回调
     */
    public void openAudio(int userId, Callback<String> callback) {
        if (operator == null) {
            return;
        }
        operator.openAudio(userId, callback);
    }

    /**
     * 关闭连麦用户音频
     *
     * @param userId   id
     * @param callback 回调
     */
    public void closeAudio(int userId, Callback<String> callback) {
        if (operator == null) {
            return;
        }
        operator.closeAudio(userId, callback);
    }

    /**
     * 开启连麦用户视频
     *
     * @param userId   id
     * @param callback 回调
     */
    public void openVideo(int userId, Callback<String> callback) {
        if (operator == null) {
            return;
        }
        operator.openVideo(userId, callback);
    }

    /**
     * 关闭连麦用户视频
     *
     * @param userId   id
     * @param callback 回调
     */
    public void closeVideo(int userId, Callback<String> callback) {
        if (operator == null) {
            return;
        }
        operator.closeVideo(userId, callback);
    }

    public void addApplyList(List<RtcApplyEntity> applyList) {
        // A null or empty list, or a missing controller, is dropped without error.
        if (applyList == null || applyList.isEmpty() || controller == null) {
            return;
        }
        controller.addApplyList(applyList);
    }

    /**
     * 获取当前连麦用户信息
     *
     * @return 连麦用户信息
     */
    public List<RtcUserEntity> getRtcUsers() {
        // Without a controller, each call returns a new empty list.
        return controller == null ? new ArrayList<RtcUserEntity>() : controller.getRtcUserEntityList();
    }

    /**
     * 获取申请连麦列表
     *
     * @return 申请连麦列表
     */
    public List<RtcApplyEntity> getApplyList() {
        return controller == null ? new ArrayList<RtcApplyEntity>() : controller.getApplyRtcList();
    }

    /**
     * 主播切换前后置摄像头
     */
    public void switchCamera() {
        if (controller == null) {
            return;
        }
        controller.switchCamera();
    }

    /**
     * 赋与连麦用户画笔
     *
     * @param userId id
     * @param cb     回调
     */
    public void giveDrawPower(int userId, Callback cb) {
        if (whiteboardPower == null) {
            return;
        }
        // User ids are sent as decimal strings, so 42 becomes "42".
        whiteboardPower.give(String.valueOf(userId), cb);
    }

    /**
     * 回收连麦用户画笔
     *
     * @param userId id
     * @param cb     回调
     */
    public void cancelDrawPower(int userId, Callback cb) {
        if (whiteboardPower == null) {
            return;
        }
        whiteboardPower.cancel(String.valueOf(userId), cb);
    }

    /**
     * 多媒体状态复位
     */
    public void resetMultiMedia() {
        if (controller == null) {
            return;
        }
        controller.multiMediaReset();
    }

    /**
     * 释放资源
     */
    public void destroy() {
        // Drops the manager's listener references, releases the controller, stops the dispatcher
        // and cancels any pending auth; the controller field itself is not cleared.
        authListener = null;
        controllerListener = null;
        if (controller != null) {
            controller.release();
        }
        if (dispatcher != null) {
            dispatcher.destroy();
        }
        if (authModel != null) {
            authModel.cancel();
        }
    }

    /**
     * This only affects controllers created after the call.
     */
    public void setRtcCallback(RtcController.RtcCallback rtcCallback) {
        this.rtcCallback = rtcCallback;
    }

    /**
     * DrawPowerAdapter reads this on each event, so it can be set at any time.
     */
    public void setWhiteboardListener(OnWhiteboardPowerListenter listener) {
        whiteboardListener = listener;
    }
}
