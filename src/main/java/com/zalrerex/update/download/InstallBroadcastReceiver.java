/*
 * On each download-complete broadcast, looks up the content uri of the finished file by its
 * download id and passes it to ActivityUtils.installApp.
 */
package com.zalrerex.update.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalrerex.common.utils.ActivityUtils;

public class InstallBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        Uri uri = dm.getUriForDownloadedFile(id);
        ActivityUtils.installApp(context,uri);
    }

}
