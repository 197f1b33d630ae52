/*
 * Groups the state of one camera session: the zhubo entity, the apply list, a map of up users
 * keyed by integer id, a video profile, the autoUp value and a status string. Getters return the
 * stored list and map themselves, not copies, so callers share them with this object. clear resets
 * status and autoUp and empties the map in place. It leaves the zhubo entity, apply list and video
 * profile untouched.
 */
package com.zalrerex.cloudlivepublish.model.bean;

import com.zalrerex.cloudlivepublish.rtc.entity.RtcUserEntity;
import com.zalrerex.cloudlivepublish.rtc.entity.VideoProfile;

import java.util.List;
import java.util.Map;

public class UserCameraInfo {

    private RtcUserEntity zhuboEntity;

    private List<RtcApplyEntity> applylist;

    private Map<Integer, RtcUserEntity> upUserEntityHashMap;

    private VideoProfile videoProfile;

    private int autoUp;

    private String status;

    public List<RtcApplyEntity> getApplylist() {
        return applylist;
    }

    public void setApplylist(List<RtcApplyEntity> applylist) {
        this.applylist = applylist;
    }

    public RtcUserEntity getZhuboEntity() {
        return zhuboEntity;
    }

    public void setZhuboEntity(RtcUserEntity zhuboEntity) {
        this.zhuboEntity = zhuboEntity;
    }

    public Map<Integer, RtcUserEntity> getUpUserEntityHashMap() {
        return upUserEntityHashMap;
    }

    /**
     * Returns null both when no map has been set and when userId has no entry; the int is boxed to
     * an Integer key for the lookup.
     */
    public RtcUserEntity getUpUserEntity(int userId) {
        if (upUserEntityHashMap == null) return null;

        return upUserEntityHashMap.get(userId);
    }

    public void setUpUserEntityHashMap(Map<Integer, RtcUserEntity> upUserEntityHashMap) {
        this.upUserEntityHashMap = upUserEntityHashMap;
    }

    public VideoProfile getVideoProfile() {
        return videoProfile;
    }

    public void setVideoProfile(VideoProfile videoProfile) {
        this.videoProfile = videoProfile;
    }

    public int getAutoUp() {
        return autoUp;
    }

    public void setAutoUp(int autoUp) {
        this.autoUp = autoUp;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The map is emptied rather than replaced, so any reference obtained from
     * getUpUserEntityHashMap sees it empty too. status becomes an empty string, not null.
     */
    public void clear() {
        this.status = "";
        this.autoUp = 0;
        if (upUserEntityHashMap != null) {
            upUserEntityHashMap.clear();
        }
    }
}
