/*
 * Delivers download status messages to a weakly held OnDownloadListener on the handler's thread.
 * Each message's what holds a DownloadManager status and its obj holds the payload: a String on
 * failure or success, an Integer percentage while running. DownloadObserver builds and posts these
 * messages. If no listener was set, or it has been collected, every message does nothing.
 */
package com.zalrerex.update.download;

import android.app.DownloadManager;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class DownloadHandler extends Handler {
    /**
     * Weak so this handler alone does not keep the listener reachable; it stays null when the
     * no-argument constructor is used and no listener is set.
     */
    private WeakReference<OnDownloadListener> wrListener;

    public DownloadHandler(){
    }

    public DownloadHandler(OnDownloadListener listener) {
        wrListener = new WeakReference<OnDownloadListener>(listener);
    }

    /**
     * Passing the listener already held does nothing; passing null clears the old reference and
     * leaves the handler with no listener.
     */
    public void setDownloadListener(OnDownloadListener listener) {
        if (wrListener != null) {
            if (wrListener.get() == listener) {
                return;
            } else {
                wrListener.clear();
            }
        }

        if (listener == null) {
            return;
        }

        wrListener = new WeakReference<OnDownloadListener>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        OnDownloadListener  listener = null;
        if(wrListener != null){
            listener = wrListener.get();
        }
        // The casts rely on the payload types above; a what value other than these three statuses
        // is ignored.
        switch (msg.what) {
            case DownloadManager.STATUS_FAILED:
                if (listener != null) {
                    listener.onDownloadFailed((String) msg.obj);
                }
                break;
            case DownloadManager.STATUS_RUNNING:
                if (listener != null) {
                    listener.onDownloadProgress((Integer) msg.obj);
                }
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                if (listener != null) {
                    listener.onDownloadSuccessful((String) msg.obj);
                }
                break;
        }
    }

}
