/*
 * Downloads a file over HTTP on the IntentService worker thread and reports progress, failure and
 * the saved path back through a ResultReceiver. start packs the url, output directory and receiver
 * into an intent, and onHandleIntent unpacks and checks them. startDownload then picks the target
 * path and deletes any old file there, and downloadFile streams the response to disk. Results go
 * back as a result code plus a Bundle keyed by the RESULT_KEY_ names, which
 * DownloadResultReceviver turns into listener calls. Intents are handled one at a time, and
 * resultReceiver is overwritten for each one.
 */
package com.zalrerex.update.download;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadIntentSerivce extends IntentService {
    public static final String EXTRA_DOWNLOAD_URL = "download_url";
    public static final String EXTRA_OUTPUT_DIR = "output_dir";

    public static final String EXTRA_RECEIVER = "receiver";

    /**
     * Result codes sent to the receiver; DownloadResultReceviver switches on these exact values,
     * so both sides must agree.
     */
    public static final int DOWNLOAD_SUCCESSFUL_CODE = 2222;
    public static final int UPDATE_PROGRESS_CODE = 1111;

    public static final int DOWNLOAD_FAILED_CODE = 3333;

    /**
     * Bundle keys paired with the codes: the failure text, the 0-100 percentage and the full path
     * of the saved file.
     */
    public static String RESULT_KEY_FAIL_MSG = "failed";
    public static String RESULT_KEY_PROGRESS = "progress";
    public static String RESULT_KEY_URL = "url";

    /**
     * Timeouts are in milliseconds; UPDATE_PROGRESS_INTERVAL is the minimum gap in milliseconds
     * between progress reports, apart from the final one.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 10000;
    private static final long UPDATE_PROGRESS_INTERVAL = 500;
    /**
     * Set from each intent in onHandleIntent and read by downloadFile during that same call.
     */
    private ResultReceiver resultReceiver;

    public DownloadIntentSerivce() {
        super("download_service");
    }


    /**
     * The receiver travels as a Parcelable extra. An empty url is not checked here; it makes
     * onHandleIntent throw later on the worker thread.
     */
    public static void start(Context context, String url, String outdir, ResultReceiver receiver) {
        Intent intent = new Intent(context, DownloadIntentSerivce.class);
        intent.putExtra(EXTRA_DOWNLOAD_URL,url);
        intent.putExtra(EXTRA_OUTPUT_DIR,outdir);
        intent.putExtra(EXTRA_RECEIVER,receiver);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra(EXTRA_DOWNLOAD_URL);
        String output_dir = intent.getStringExtra(EXTRA_OUTPUT_DIR);
        resultReceiver = intent.getParcelableExtra(EXTRA_RECEIVER);

        // Neither check reports through the receiver; both throw on the worker thread instead.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("download url is null");
        }

        if(resultReceiver == null){
            throw new IllegalArgumentException("receiver is null");
        }
        startDownload(url,output_dir);
    }

    private void startDownload(String url, String output_dir) {
        File file;
        // With no directory given, the public Downloads folder is used and its path becomes
        // output_dir.
        if (TextUtils.isEmpty(output_dir)) {
            file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            output_dir = file.getAbsolutePath();
        } else {
            file = new File(output_dir);
        }

        // The result of mkdirs is not checked; if the folder cannot be made, FileOutputStream
        // throws later and the catch reports it as a failure.
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }

        String name = URLUtil.guessFileName(url, null, null);

        output_dir += File.separator + name;
        file = new File(output_dir);
        // Any existing file of the same name is deleted so the new download replaces it.
        if (file.exists()) {
            file.delete();
        }

        downloadFile(url, output_dir);

    }

    private void downloadFile(String url, String filePath) {
        InputStream is = null;
        FileOutputStream fos = null;
        Bundle bundle = new Bundle();
        try {
            URL u = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.connect();
            int responseCode = conn.getResponseCode();

            // Any status other than 200 is sent as DOWNLOAD_FAILED_CODE with the code in the text,
            // and no output file is opened.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                if (resultReceiver != null) {
                    bundle.clear();
                    bundle.putString(RESULT_KEY_FAIL_MSG, "response code is:" + responseCode);
                    resultReceiver.send(DOWNLOAD_FAILED_CODE, bundle);
                }
                conn.disconnect();
                return;
            }

            // getContentLength is -1 when the server sends no length or the length exceeds the int
            // range.
            int total = conn.getContentLength();
            is = conn.getInputStream();

            fos = new FileOutputStream(filePath);

            byte buf[] = new byte[2048];
            int read = 0;
            int length = 0;
            long updateTime = 0;
            long curTime = 0;
            /* 下载文件 */
            while ((length = is.read(buf)) != -1) {
                read += length;
                fos.write(buf, 0, length);

                // With no length (total is -1) there is no progress to tell, only the result.
                if (resultReceiver != null && total > 0) {
                    curTime = SystemClock.uptimeMillis();
                    // The read >= total test lets the last chunk report even inside the interval,
                    // so a 100 is sent when the byte count is reached.
                    if (curTime - updateTime > UPDATE_PROGRESS_INTERVAL || read >= total) {
                        updateTime = curTime;
                        // Multiplying as long avoids int overflow: 30,000,000 of 60,000,000 bytes
                        // gives 3,000,000,000 / 60,000,000 = 50, where int arithmetic would wrap.
                        int value = (int) (read * 100L / total);
                        bundle.putInt(RESULT_KEY_PROGRESS, value);
                        resultReceiver.send(UPDATE_PROGRESS_CODE, bundle);

                    }
                }
            }

            fos.flush();

            // Success carries the full file path under RESULT_KEY_URL.
            if (resultReceiver != null) {
                bundle.clear();
                bundle.putString(RESULT_KEY_URL, filePath);
                resultReceiver.send(DOWNLOAD_SUCCESSFUL_CODE, bundle);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as a malformed url or a timeout, is reported with its message,
            // which can be null.
            if (resultReceiver != null) {
                bundle.clear();
                bundle.putString(RESULT_KEY_FAIL_MSG, e.getMessage());
                resultReceiver.send(DOWNLOAD_FAILED_CODE, bundle);
            }
        } finally {

            // Each stream is closed in its own try so that a failure closing one still lets the
            // other close.
            try {
                if (null != fos) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (null != is) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }
}
