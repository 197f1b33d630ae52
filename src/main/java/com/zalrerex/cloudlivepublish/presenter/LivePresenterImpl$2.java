package com.zalrerex.cloudlivepublish.presenter;

import com.zalrerex.cloudlivepublish.common.CmdSender;

class LivePresenterImpl$2 implements Runnable {
    private LivePresenterImpl presenter;

    LivePresenterImpl$2(LivePresenterImpl presenter) {
        this.presenter = presenter;
    }

    /**
     * Runs on the main thread 500 ms after the stream opens. After this, camera changes send
     * commands.
     */
    @Override
    public void run() {
        CmdSender.getInstance().openCamera();
        presenter.cameraOpened = true;
    }
}
