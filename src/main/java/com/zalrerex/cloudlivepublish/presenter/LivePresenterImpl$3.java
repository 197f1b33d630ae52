package com.zalrerex.cloudlivepublish.presenter;

import android.os.Message;

import com.zalrerex.cloudlivepublish.common.CmdSender;

class LivePresenterImpl$3 implements CmdSender.StopLiveCallback {
    private LivePresenterImpl presenter;

    LivePresenterImpl$3(LivePresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void stopLiveFail(String msg) {
        // isLive stays false here, as resetLiveState left it.
        Message message = presenter.callbackHandler.obtainMessage();
        message.what = 20;
        message.obj = msg;
        message.sendToTarget();
    }

    @Override
    public void stopLiveSuccess() {
        // Ping logs stop and the heartbeat restarts before listeners get message 19.
        presenter.isLive = false;
        PushLogSender.getInstance().stopSendPushPingLog();
        LivePresenterImpl.sendHeartbeat2();
        presenter.callbackHandler.sendEmptyMessage(19);
    }
}
