/*
 * Callbacks for progress in percent, failure with a reason, and success with the saved file's
 * path.
 */
package com.zalrerex.update.download;

public interface OnDownloadListener {

    void onDownloadProgress(int progress);

    void onDownloadFailed(String reason);

    void onDownloadSuccessful(String url);

}
