package com.zalrerex.cloudlivepublish.http.rxdownload;

/**
 * Hears a download: files done of total, then its end or why it failed.
 */
public interface DownloadListener {
    void onDowloadData(int total, int progress);

    void onDownloadComplete();

    void onDownloadFail(String msg);
}
