/*
 * Receives results sent by DownloadIntentSerivce and forwards them to a weakly held
 * OnDownloadListener. onReceiveResult maps each result code to its Bundle key and calls the
 * matching listener method. The Handler given to the constructor decides which thread runs that
 * method.
 */
package com.zalrerex.update.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.lang.ref.WeakReference;

public class DownloadResultReceviver extends ResultReceiver {
    private WeakReference<OnDownloadListener> wrListener;

    public DownloadResultReceviver(Handler handler) {
        // With no listener, every result is dropped.
        this(handler, null);
    }

    public DownloadResultReceviver(Handler handler,OnDownloadListener listener) {
        super(handler);
        if(listener != null){
            wrListener = new WeakReference<OnDownloadListener>(listener);
        }
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Codes other than the three defined in DownloadIntentSerivce are ignored; each case reads
        // only the key its sender put in the Bundle.
        switch (resultCode) {
            case DownloadIntentSerivce.UPDATE_PROGRESS_CODE:
                updateProgress(resultData.getInt(DownloadIntentSerivce.RESULT_KEY_PROGRESS));
                break;
            case DownloadIntentSerivce.DOWNLOAD_FAILED_CODE:
                donwloadFailed(resultData.getString(DownloadIntentSerivce.RESULT_KEY_FAIL_MSG));
                break;
            case DownloadIntentSerivce.DOWNLOAD_SUCCESSFUL_CODE:
                donwloadSuccessful(resultData.getString(DownloadIntentSerivce.RESULT_KEY_URL));
                break;
        }
    }

    private void updateProgress(int progress){
        OnDownloadListener listener = getOnDownloadListener();
        if(listener != null){
            listener.onDownloadProgress(progress);
        }
    }

    private void donwloadSuccessful(String url){
        OnDownloadListener listener = getOnDownloadListener();
        if(listener != null){
            listener.onDownloadSuccessful(url);
        }
    }

    private void donwloadFailed(String msg){
        OnDownloadListener listener = getOnDownloadListener();
        if(listener != null){
            listener.onDownloadFailed(msg);
        }
    }

    /**
     * Null when no listener was given or the listener has been garbage collected; each forwarding
     * method checks for this before calling it.
     */
    private OnDownloadListener getOnDownloadListener(){
        return wrListener != null ? wrListener.get() : null;
    }
}
