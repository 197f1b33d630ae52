/*
 * Fetches the live room's start-up data from a given URL and turns the JSON reply into a
 * LiveInitInfo handed to a callback. init reads the body and lets checkInitResponse reject empty,
 * unparsable or non-zero replies. It then fills the init data and room info, and through
 * parseCameraInfo the camera and co-host state. Every failure goes to onInitFail, with 10006 for
 * local read or parse errors and the server's code otherwise.
 */
package com.zalrerex.cloudlivepublish.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrerex.cloudlivepublish.http.ApiService;
import com.zalrerex.cloudlivepublish.http.BaseObserver;
import com.zalrerex.cloudlivepublish.model.bean.InitDataBean;
import com.zalrerex.cloudlivepublish.model.bean.LiveInitInfo;
import com.zalrerex.cloudlivepublish.model.bean.RoomInfo;
import com.zalrerex.cloudlivepublish.model.bean.RtcApplyEntity;
import com.zalrerex.cloudlivepublish.model.bean.UserCameraInfo;
import com.zalrerex.cloudlivepublish.rtc.entity.RtcUserEntity;
import com.zalrerex.cloudlivepublish.rtc.entity.VideoProfile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveInitModel {

    public void init(String url, final OnLiveInitCallback callback) {
        ApiService.initLive(url, new BaseObserver<ResponseBody>() {
            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    String body = responseBody.string();
                    // checkInitResponse returns false for a null callback, so every later use of
                    // callback in this block has a non-null one. The body is parsed again below
                    // because the check's JSONObject is not returned.
                    if(!checkInitResponse(body, callback)) return;

                    //解析数据
                    JSONObject root = null;
                    try {
                        root = new JSONObject(body);
                        LiveInitInfo liveInitInfo = new LiveInitInfo();
                        JSONObject jObjectInitData = root.optJSONObject("InitData");

                        // A missing InitData object or a null bean leaves the init data unset
                        // instead of failing the load.
                        if (jObjectInitData != null) {
                            InitDataBean initData = InitDataBean.objectFromData(jObjectInitData.toString());
                            if (initData != null) {
                                liveInitInfo.setInitData(initData);
                            }
                        }

                        JSONObject room = root.optJSONObject("room");

                        // An absent nowTime reads as 0, and a missing room object still yields a
                        // RoomInfo that carries only that time.
                        long nowTime = root.optLong("nowTime");
                        RoomInfo roomInfo = new RoomInfo();
                        if (room != null) {
                            roomInfo.setStreamMode(room.optString("streamMode", ""));

                        }
                        roomInfo.setNowTime(nowTime);
                        liveInitInfo.setRoomInfo(roomInfo);

                        //摄像头信息
                        parseCameraInfo(root, liveInitInfo);

                        callback.onInitSuccess(liveInitInfo);
                    } catch (Exception e) {
                        // Any exception while building the result, including one from the bean
                        // parsers, is reported with code 10006 and its own message.
                        if (callback != null) {
                            callback.onInitFail(10006, e.getMessage());
                        }
                    }
                } catch (Exception e) {
                    // An error reading the body is logged and reported as a failed request.
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onInitFail(10006, "请求失败");
                    }
                }
            }
        });
    }

    /**
     * Builds the camera state from the usercamera object. When that object is absent the method
     * returns early, and the result has no UserCameraInfo set.
     */
    private void parseCameraInfo(JSONObject root, LiveInitInfo liveInitInfo) {
        JSONObject userCamera = root.optJSONObject("usercamera");
        if(userCamera == null) return;

        UserCameraInfo cameraInfo = new UserCameraInfo();
        Map<Integer, RtcUserEntity> upUserEntityHashMap = new ConcurrentHashMap<>();//上课连麦用户id
        JSONObject zhuboMediaStatus= null;
        String status = userCamera.optString("status");
        JSONObject upUsers = userCamera.optJSONObject("upUsers");
        String rtcVideoProfileString = userCamera.optString("rtcVideoProfile","");
        JSONArray applyList = userCamera.optJSONArray("applyList");
        // An absent autoUp reads as 0, and an absent rtcVideoProfile is passed to
        // VideoProfile.parseData as an empty string.
        int autoUp = userCamera.optInt("autoUp");

        cameraInfo.setStatus(status);
        cameraInfo.setVideoProfile(VideoProfile.parseData(rtcVideoProfileString));


        cameraInfo.setAutoUp(autoUp);
        if(applyList != null){
            // applyList is read through Gson as a JSON array of strings, and each string is then
            // parsed into its own entity.
            final List<String> applyLists = new Gson().fromJson(applyList.toString(), new TypeToken<List<String>>(){}.getType());
            // Each entry is the JSON text of one application.
            List<RtcApplyEntity> applies = new ArrayList<>();
            for (String apply : applyLists) applies.add(RtcApplyEntity.parseData(apply));
            cameraInfo.setApplylist(applies);
        }

        if(upUsers != null){
            // The JSON keys of upUsers are not kept. Each user is stored under its own xid, so two
            // entries with the same xid leave only the later one.
            Iterator<String> it = upUsers.keys();
            while(it.hasNext()) {
                String key = it.next();
                JSONObject upUser = upUsers.optJSONObject(key);
                if(upUser != null) {
                    RtcUserEntity entity = RtcUserEntity.parseData(upUser.toString());
                    upUserEntityHashMap.put(entity.getXid(),entity);
                }
            }
        }
        cameraInfo.setUpUserEntityHashMap(upUserEntityHashMap);

        zhuboMediaStatus = userCamera.optJSONObject("zhuboMedia");
        JSONObject rtmp = userCamera.optJSONObject("small_rtmp");
        // The host entity is built even without media data. xid 1 and role spadmin are fixed, uid
        // comes from small_rtmp, and video and audio status default to 0 when zhuboMedia or its
        // parts are missing.
        RtcUserEntity userEntity = new RtcUserEntity();

        userEntity.setXid(1);
        userEntity.setRole("spadmin");
        if(rtmp != null) {
            userEntity.setUid(rtmp.optString("uid",""));
        }
        if(zhuboMediaStatus != null){
            JSONObject zhuboV = zhuboMediaStatus.optJSONObject("video");
            JSONObject zhuboA = zhuboMediaStatus.optJSONObject("audio");
            if(zhuboV != null)
                userEntity.setVideo(zhuboV.optInt("status", 0));
            if(zhuboA != null)
                userEntity.setAudio(zhuboA.optInt("status", 0));
        }
        cameraInfo.setZhuboEntity(userEntity);


        //设置摄像头
        liveInitInfo.setUserCameraInfo(cameraInfo);
    }

    /**
     * Rejects a reply before parsing. A null callback gives false with no report, an empty or
     * non-JSON body gives 10006, and a missing code reads as -1 and is reported like any other
     * non-zero code.
     */
    private static boolean checkInitResponse(String body, OnLiveInitCallback callback){
        if(callback == null) return false;
        if(TextUtils.isEmpty(body)){
            callback.onInitFail(10006, "请求失败");
            return false;
        }

        JSONObject root = null;
        try {
            root = new JSONObject(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(root == null) {
            callback.onInitFail(10006, "请求失败");
            return false;
        }
        int code = root.optInt("code", -1);
        if(code != 0) {
            // For code 1262 the whole reply text is passed as the message; other codes pass msg,
            // or the default text when msg is absent.
            callback.onInitFail(code, code ==1262 ? root.toString(): root.optString("msg", "请求失败"));
            return false;
        }
        return true;
    }

    public interface OnLiveInitCallback {
        void onInitSuccess(LiveInitInfo liveInitInfo);

        void onInitFail(int code, String msg);
    }
}
