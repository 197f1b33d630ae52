/*
 * A process-wide singleton that fetches an APK with the system DownloadManager into the public
 * Downloads folder under cacheName, over Wi-Fi only and with no notification. startCache enqueues
 * the request and watches it through a DownloadObserver. That observer posts to a single
 * DownloadHandler kept for the singleton's whole life, so a listener given to setDownloadListener
 * gets progress and results for whichever download is current. stopCache removes the current
 * download, and release stops watching it.
 */
package com.zalrerex.update.download;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.lang.ref.WeakReference;

public class HtDownloadManager {
    private long downloadId = -1;
    private String cacheName = VersionConsts.AppName;
    private final DownloadHandler downloadHandle;
    /**
     * Weak so the singleton does not keep the Context reachable; once it is collected, startCache
     * does nothing and release skips unregistering.
     */
    private static WeakReference<Context> wrContext;
    private DownloadManager dm;
    private static HtDownloadManager mDownloadAppManager;

    private OnDownloadListener mListener;
    private DownloadObserver downloadObserver;


    private  HtDownloadManager(Context context){
        downloadHandle = new DownloadHandler();
        wrContext = new WeakReference<Context>(context);
    }

    /**
     * Only the first call's context is stored; later calls return the existing instance and ignore
     * the context they pass.
     */
    public static HtDownloadManager getInstance(Context context) {
        if (mDownloadAppManager == null) {
            synchronized (HtDownloadManager.class) {
                if (mDownloadAppManager == null) {
                    mDownloadAppManager = new HtDownloadManager(context);
                }
            }
        }
        return mDownloadAppManager;
    }

    public String getCacheName() {
        return cacheName;
    }

    public void setCacheName(String cacheName) {
        this.cacheName = cacheName;
    }




    public void startCache(Uri uri) {
        Context context = wrContext.get();
        if (context == null) {
            return;
        }

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        // Every download uses the same file name, CloudLive.apk unless setCacheName changed it.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, cacheName);
        request.setMimeType("application/vnd.android.package-archive");

        // dm and downloadId are kept for stopCache; each call replaces them, so only the newest
        // download can be removed.
        dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadId = dm.enqueue(request);

        // Only the latest download is watched.
        release();
        downloadObserver = new DownloadObserver(dm, downloadId, downloadHandle);
        ContentResolver cr = context.getContentResolver();
        cr.registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, downloadObserver);
    }

    public void stopCache() {
        if(dm == null){
            return ;
        }
        // downloadId starts at -1, so nothing is removed before a download has been enqueued.
        if(downloadId > 0){
            dm.remove(downloadId);
        }
    }

    /**
     * The listener goes to the shared handler, so it also applies to a download that is already
     * being watched.
     */
    public void setDownloadListener(OnDownloadListener listener) {
        this.mListener = listener;
        if (downloadHandle != null) {
            downloadHandle.setDownloadListener(listener);
        }
    }

    public void release(){
        Context context = wrContext.get();
        // A second call does nothing, because downloadObserver is null after the first.
        if (context != null && downloadObserver != null) {
            context.getContentResolver().unregisterContentObserver(downloadObserver);
        }
        downloadObserver = null;
    }



}
