package com.zalrerex.cloudlivepublish.presenter;

import io.socket.emitter.Emitter;

class LivePresenterImpl$4 implements Emitter.Listener {
    private LivePresenterImpl presenter;

    LivePresenterImpl$4(LivePresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void call(Object... args) {
        // Passed through the handler so that onKickZhubo runs on its looper, not on the socket
        // thread.
        presenter.callbackHandler.sendEmptyMessage(21);
    }
}
