/*
 * Runs downloads through the system DownloadManager as a service that can be both started and
 * bound. Each startDownload enqueues a request for the public Downloads folder. It also creates a
 * DownloadObserver with its own DownloadHandler and listener, registers it on the downloads
 * provider, and stores it in observerMap by download id. onCreate registers a receiver for
 * ACTION_DOWNLOAD_COMPLETE, and onDestroy removes it along with every observer. Bound clients
 * reach the instance through DownloadBinder so they can pass a listener.
 */
package com.zalrerex.update.download;

import android.app.DownloadManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadService extends Service {
    private static String TAG = DownloadService.class.getName();
    /**
     * Intent extra read by onStartCommand; a start intent that carries it begins a download with
     * no listener.
     */
    public static String EXTRA_DOWNLOAD_URL = "download_url";

    DownloadManager downloadManager;
    /**
     * Holds only the most recently created observer; observerMap tracks all of them for
     * unregistering.
     */
    DownloadObserver downloadObserver;
    DownloadHandler downloadHandler;

    private List<Long> downloadIdList;
    private HashMap<Long,DownloadObserver> observerMap;

    private DownloadBinder binder;
    private static String name = "download_service";
    InstallBroadcastReceiver installReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG,"onBind");
        // binder is set to null in onDestroy, so binding after that returns null.
        if (binder != null) {
            return binder;
        } else {
            return null;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG,"onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG,"onCreate");
        binder = new DownloadBinder();
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        downloadIdList = new ArrayList<Long>();
        observerMap = new HashMap<Long,DownloadObserver>();
        registerBroadcast();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG,"onStartCommand");

        // A sticky restart after the process was killed brings no intent.
        String url = intent != null ? intent.getStringExtra(EXTRA_DOWNLOAD_URL) : null;
        if (!TextUtils.isEmpty(url)) {
            startDownload(url);
        }
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        Log.d(TAG,"onDestroy");
        super.onDestroy();
        unregisterBroadcast();
        // This also empties observerMap, so no handler receives changes after the service is
        // destroyed.
        unregisterAllContentObserver();
        binder = null;
    }


    /**
     * With a null listener, the handler's messages reach no one; the download shows only through
     * the system notification and the completion receiver.
     */
    public long startDownload(String url){
        Log.d(name, "startDownload:" + url);
        return startDownload(url, null);
    }

    /**
     * Returns the DownloadManager id, which is also the observerMap key. Each call adds one more
     * observer, and every one stays registered until onDestroy.
     */
    public long startDownload(String url, OnDownloadListener listener) {
        long downloadId = enqueueDownload(url);
        downloadObserver = new DownloadObserver(downloadManager, downloadId, new DownloadHandler(listener));
        registerContentObserver(downloadObserver);
        observerMap.put(downloadId,downloadObserver);
        return downloadId;
    }

    private long enqueueDownload(String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Allows Wi-Fi and mobile data, shows the system notification while running, and lists the
        // file in the system Downloads app.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);
        request.setDescription("正在下载...");

        request.setMimeType("application/vnd.android.package-archive");
        String name = URLUtil.guessFileName(url, null, null);
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);

        return downloadManager.enqueue(request);
    }

    private void registerBroadcast(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        installReceiver = new InstallBroadcastReceiver();
        // The receiver lives only as long as the service; a download that completes after
        // onDestroy does not reach it.
        registerReceiver(installReceiver,filter);
    }

    private void unregisterBroadcast(){
        if(installReceiver != null){
            unregisterReceiver(installReceiver);
            installReceiver = null;
        }
    }

    private void registerContentObserver(DownloadObserver co) {
        ContentResolver cr = getContentResolver();
        // With notifyForDescendants true, a change to any download row wakes every registered
        // observer, and each one filters by its own id.
        cr.registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, co);
    }

    private void unregisterContentObserver(DownloadObserver co) {
        if(co == null){
            return ;
        }
        ContentResolver cr = getContentResolver();
        cr.unregisterContentObserver(co);
    }

    private void unregisterAllContentObserver(){
        Iterator<Map.Entry<Long,DownloadObserver>> iterator = observerMap.entrySet().iterator();
        while (iterator.hasNext()){
            DownloadObserver downloadObserver = iterator.next().getValue();
            unregisterContentObserver(downloadObserver);
            // Removing through the iterator lets the map be emptied while it is being walked.
            iterator.remove();
        }
    }


    /**
     * Returned from onBind; getService hands the running instance to bound clients so they can
     * call startDownload with a listener.
     */
    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }
}
