/*
 * Wraps a caller's Callback so that a successful call first clears the controller's up-user list
 * and then forwards the result, while failures pass straight through.
 */
package com.zalrerex.cloudlivepublish.rtc;

import com.zalrerex.cloudlivepublish.rtc.interfaces.Callback;

final class ClearUpUserCallback implements Callback {
    private Callback callback;
    private RtcManager manager;
    ClearUpUserCallback(RtcManager manager, Callback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void success(Object r) {
        // The result is cast to String, so a success value of any other type throws
        // ClassCastException before anything is cleared.
        String data = (String) r;
        if (manager.controller != null) {
            manager.controller.clearRtcUpUser();
        }
        if (callback != null) {
            callback.success(data);
        }
    }

    @Override
    public void failed(String msg) {
        if (callback != null) {
            callback.failed(msg);
        }
    }
}
