package com.zalrerex.cloudlivepublish.rtc;

import com.zalrerex.cloudlivepublish.model.bean.RtcApplyEntity;
import com.zalrerex.cloudlivepublish.rtc.entity.RtcUserEntity;

/**
 * Hands the room's RTC pushes, as RtcDispatcher reads them, to whoever handles each kind: draw
 * power to the event listener, the mic users to the controller observer, applications and
 * leaves to the member observer. Pushes with no one to take them are dropped.
 */
public class RtcEventHub {
    private EventListener eventListener;
    private ControllerObserver controllerObserver;
    private MemberObserver memberObserver;

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public void setControllerObserver(ControllerObserver observer) {
        controllerObserver = observer;
    }

    public void setMemberObserver(MemberObserver observer) {
        memberObserver = observer;
    }

    public void onDrawPowerChanged(int userId, int action) {
        if (eventListener != null) eventListener.onDrawPowerChanged(userId, action);
    }

    public void onUserUp(RtcUserEntity user) {
        if (controllerObserver != null) controllerObserver.onUserUp(user);
    }

    public void onUserDown(int xid) {
        if (controllerObserver != null) controllerObserver.onUserDown(xid);
    }

    public void onUserKicked(int xid) {
        if (controllerObserver != null) controllerObserver.onUserKicked(xid);
    }

    public void onAudioChanged(int xid, int status) {
        if (controllerObserver != null) controllerObserver.onAudioChanged(xid, status);
    }

    public void onVideoChanged(int xid, int status) {
        if (controllerObserver != null) controllerObserver.onVideoChanged(xid, status);
    }

    public void onApply(RtcApplyEntity apply) {
        if (memberObserver != null) memberObserver.onApply(apply);
    }

    public void onCancelApply(RtcApplyEntity apply) {
        if (memberObserver != null) memberObserver.onCancelApply(apply);
    }

    public void onLeave(int xid) {
        if (memberObserver != null) memberObserver.onLeave(xid);
    }

    /**
     * A user's right to draw on the board changed; action 1 gives it.
     */
    public interface EventListener {
        void onDrawPowerChanged(int userId, int action);
    }

    /**
     * Who is on the mic and their media; audio and video status 1 is open.
     */
    public interface ControllerObserver {
        /**
         * The teacher let the user up; their video follows when it reaches the channel.
         */
        void onUserUp(RtcUserEntity user);

        /**
         * The user left the mic of their own accord.
         */
        void onUserDown(int xid);

        void onUserKicked(int xid);

        void onAudioChanged(int xid, int status);

        void onVideoChanged(int xid, int status);
    }

    /**
     * Students asking for the mic.
     */
    public interface MemberObserver {
        void onApply(RtcApplyEntity apply);

        void onCancelApply(RtcApplyEntity apply);

        /**
         * The member left the room; a pending application of theirs lapses.
         */
        void onLeave(int xid);
    }
}
