package com.zalrerex.cloudlivepublish.model.bean;

/**
 * The room's state when the teacher enters: the board's saved steps, the room and the RTC.
 */
public class LiveInitInfo {
    private InitDataBean initData;
    private RoomInfo roomInfo;
    private UserCameraInfo userCameraInfo;

    public InitDataBean getInitData() {
        return initData;
    }

    public void setInitData(InitDataBean initData) {
        this.initData = initData;
    }

    public RoomInfo getRoomInfo() {
        return roomInfo;
    }

    public void setRoomInfo(RoomInfo roomInfo) {
        this.roomInfo = roomInfo;
    }

    public UserCameraInfo getUserCameraInfo() {
        return userCameraInfo;
    }

    public void setUserCameraInfo(UserCameraInfo userCameraInfo) {
        this.userCameraInfo = userCameraInfo;
    }
}
