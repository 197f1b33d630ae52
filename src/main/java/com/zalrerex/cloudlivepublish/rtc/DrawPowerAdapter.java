/*
 * Turns draw-power events from the event hub into a controller update, then a whiteboard listener
 * call.
 */
package com.zalrerex.cloudlivepublish.rtc;

import com.zalrerex.cloudlivepublish.rtc.entity.RtcUserEntity;

final class DrawPowerAdapter implements RtcEventHub.EventListener {
    private RtcManager manager;

    DrawPowerAdapter(RtcManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDrawPowerChanged(int userId, int action) {
        // Without a controller, or when the update yields no user, or when no whiteboard listener
        // is set, the event ends here.
        RtcUserEntity user = manager.controller == null ? null : manager.controller.updateDrawPower(userId, action);
        if (user == null || manager.whiteboardListener == null) {
            return;
        }
        // Action 1 enables drawing, and every other value, not only 0, disables it.
        if (action == 1) {
            manager.whiteboardListener.onDrawEnable(user);
        } else {
            manager.whiteboardListener.onDrawDisable(user);
        }
    }
}
