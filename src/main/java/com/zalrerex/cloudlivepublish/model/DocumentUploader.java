/*
 * start runs transfer once on an io scheduler thread, and transfer calls the server through data
 * in a fixed order: the md5 check, then the upload if needed, then status polls. Each request's
 * Call is stored in call, so cancel can abort whichever one is running from any thread. The
 * cancelled flag stops the next request and silences the listener. Every listener call goes to the
 * main looper, either through post or through the failure Runnable. ProgressBody reports the
 * upload percent from OkHttp's writing thread in the same way.
 */
package com.zalrerex.cloudlivepublish.model;

import android.os.Handler;
import android.os.Looper;

import com.zalrerex.cloudlivepublish.http.ApiService;
import com.zalrerex.common.utils.MD5Utils;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

import org.json.JSONObject;

/**
 * Puts one local document into the user's library: asks the server by md5 whether it holds the
 * file already, uploads it if not, then follows the server's conversion into pages until it ends.
 * The listener hears on the main thread, and nothing after cancel.
 */
public class DocumentUploader {
    public static final int STEP_UPLOAD = 1;
    public static final int STEP_CONVERT = 2;
    /**
     * Passed to post as the step to mean onDone; onFail never receives it.
     */
    private static final int DONE = 0;
    /** The server's conversion states. */
    private static final int CONVERTING = 1;
    private static final int CONVERTED = 2;
    private static final long POLL_MS = 300;
    private static final int CHUNK = 64 * 1024;

    public interface Listener {
        void onUploadProgress(int percent);

        void onConvertProgress(int percent);

        void onDone();

        void onFail(int step, String msg);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String path;
    private final Listener listener;
    private volatile boolean cancelled;
    /**
     * Volatile because the worker sets it in data while cancel reads it from another thread.
     */
    private volatile Call call;
    private Disposable task;

    public DocumentUploader(String path, Listener listener) {
        this.path = path;
        this.listener = listener;
    }

    public void start() {
        task = Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                transfer();
            }
        });
    }

    /**
     * Stops the request under way; a conversion the server has begun goes on there.
     */
    public void cancel() {
        // The flag is set before call is read, and data does the opposite, so either data sees the
        // flag and throws or cancel sees the stored Call and cancels it.
        cancelled = true;
        Call running = call;
        if (running != null) {
            running.cancel();
        }
        if (task != null) {
            task.dispose();
        }
    }

    private void transfer() {
        int step = STEP_UPLOAD;
        try {
            File file = new File(path);
            String md5 = MD5Utils.getMd5ByFile(path);
            if (md5 == null) {
                throw new IOException("文件无法读取");
            }
            JSONObject doc = data(ApiService.checkDocument(md5));
            // A reply with docId means the server already holds this md5, so the upload is skipped
            // and the upload step goes straight to 100.
            if (!doc.has("docId")) {
                doc = data(ApiService.uploadDocument(file.getName(), md5, new ProgressBody(file)));
            }
            // ProgressBody stops at 99, so 100 is told only after the server has accepted the
            // file.
            post(STEP_UPLOAD, 100);
            // From here a failure is reported as a conversion failure.
            step = STEP_CONVERT;
            // Status 1 keeps polling every POLL_MS with the document's latest state; any other
            // status ends the loop.
            while (doc.optInt("status") == CONVERTING) {
                post(STEP_CONVERT, doc.optInt("progress"));
                Thread.sleep(POLL_MS);
                doc = data(ApiService.documentStatus(doc.getString("docId")));
            }
            // Ending in any state other than 2 is a failure that carries the server's msg.
            if (doc.optInt("status") != CONVERTED) {
                throw new IOException(doc.optString("msg", "文档转换失败"));
            }
            post(DONE, 100);
        } catch (Exception e) {
            final int failedStep = step;
            final String msg = e.getMessage();
            main.post(new Runnable() {
                @Override
                public void run() {
                    // Checked when the Runnable runs, so a cancel that comes after the failure but
                    // before the main thread runs this still hides it.
                    if (!cancelled) {
                        listener.onFail(failedStep, msg);
                    }
                }
            });
        }
    }

    /**
     * The reply's data; a code other than 0 throws with the server's message.
     */
    private JSONObject data(Call request) throws Exception {
        // Stored before the cancelled check; cancel explains why the order matters.
        call = request;
        if (cancelled) {
            throw new IOException("Canceled");
        }
        try (Response response = request.execute()) {
            JSONObject reply = new JSONObject(response.body().string());
            // A reply with no code reads as -1 and fails like any nonzero code.
            if (reply.optInt("code", -1) != 0) {
                throw new IOException(reply.optString("msg"));
            }
            return reply.getJSONObject("data");
        }
    }

    /**
     * Tells the listener of the step's percent, or of the end.
     */
    private void post(final int step, final int percent) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                if (step == STEP_UPLOAD) {
                    listener.onUploadProgress(percent);
                } else if (step == STEP_CONVERT) {
                    listener.onConvertProgress(percent);
                } else {
                    listener.onDone();
                }
            }
        });
    }

    /**
     * The file's bytes, telling the upload's percent as they are written.
     */
    private class ProgressBody extends RequestBody {
        private final File file;

        ProgressBody(File file) {
            this.file = file;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("application/octet-stream");
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // At least 1, so an empty file does not divide by zero.
            long total = Math.max(file.length(), 1);
            long sent = 0;
            int told = -1;
            byte[] buffer = new byte[CHUNK];
            try (InputStream in = new FileInputStream(file)) {
                int len;
                while ((len = in.read(buffer)) != -1) {
                    sink.write(buffer, 0, len);
                    sent += len;
                    // Example: a 204800-byte file read in 65536-byte chunks gives 32, 64, 96 and
                    // then 100, which is not told.
                    int percent = (int) (sent * 100 / total);
                    // told drops repeats, so a small read that leaves the percent unchanged posts
                    // nothing.
                    if (percent != told && percent < 100) {
                        told = percent;
                        post(STEP_UPLOAD, percent);
                    }
                }
            }
        }
    }
}
