/*
 * Watches the system DownloadManager provider for one download id and turns each change into a
 * Message posted to a DownloadHandler. onChange queries the row for that id and reads its status.
 * It then fills the message with the status and a payload: the local file path on success, or a
 * 0-100 percentage while running. The handler passed in is also the Handler for the
 * ContentObserver callbacks, so onChange runs on that handler's thread. isDone limits the success
 * payload to the first time the successful status is seen.
 */
package com.zalrerex.update.download;

import android.app.DownloadManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import java.io.File;

public class DownloadObserver extends ContentObserver {
    private static String TAG = DownloadObserver.class.getName();
    private DownloadManager dm;
    private long downloadId;
    private DownloadHandler handler;
    private boolean isDone = false;

    public DownloadObserver(DownloadManager dm, long id, DownloadHandler handler){
        super(handler);
        this.dm = dm;
        downloadId = id;
        this.handler = handler;
        isDone = false;
    }


    public void setDownloadListener(OnDownloadListener listener) {
        if (handler != null) {
            handler.setDownloadListener(listener);
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        if (handler == null) {
            return;
        }

        // Filtering by id gives at most one row; if there is no row for the id, nothing is sent.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = dm.query(query);
        if(cursor == null){
            return;
        }
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            String uri;
            int total;
            int current;
            int progress;
            Message message = handler.obtainMessage();
            File file;

            switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    // Change notifications can keep arriving after completion; isDone stops the
                    // success payload from being filled more than once.
                    if (!isDone) {
                        uri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                        // getPath drops the scheme of the local uri, so the listener gets a plain
                        // file path.
                        String name = Uri.parse(uri).getPath();
                        message.what = DownloadManager.STATUS_SUCCESSFUL;
                        message.obj = name;
                        isDone = true;
                    }
                    Log.d(TAG, "DownloadManager.STATUS_SUCCESSFUL");
                    break;
                case DownloadManager.STATUS_PAUSED:
                    // do nothing
                    break;
                case DownloadManager.STATUS_PENDING:

                    break;
                case DownloadManager.STATUS_RUNNING:
                    message.what = DownloadManager.STATUS_RUNNING;
                    total = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    current = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    // The total is -1 until the size is known.
                    progress = total > 0 ? (int) (((double) current / total) * 100) : 0;
                    // Boxed as an Integer, which DownloadHandler casts back; e.g. 1,048,576 of
                    // 4,194,304 bytes gives 0.25 * 100 = 25.
                    message.obj = progress;
                    Log.d(TAG, "DownloadManager.STATUS_RUNNING : " + progress);
                    break;
                case DownloadManager.STATUS_FAILED:
                    uri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                    // the local uri is a "file://" uri and may be missing for a failed download
                    if (uri != null) {
                        String path = Uri.parse(uri).getPath();
                        if (path != null) {
                            file = new File(path);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                    // No obj is set, so the listener receives null as the failure reason.
                    message.what = DownloadManager.STATUS_FAILED;
                    Log.d(TAG, "DownloadManager.STATUS_FAILED");
                    break;
            }
            handler.sendMessage(message);
        }
        // The cursor is closed after the message is sent; the earlier return only happens when
        // there is no cursor to close.
        cursor.close();
    }
}
