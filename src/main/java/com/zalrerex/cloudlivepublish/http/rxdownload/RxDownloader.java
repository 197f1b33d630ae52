/*
 * Fetches files over HTTP into local paths one after another and reports each finished file to a
 * DownloadListener. downloadList turns index pairs into a sequence of fetch calls. Each fetch
 * wraps a blocking OkHttp request so that disposal cancels it. Progress is counted in main-thread
 * callbacks, and the first failed file ends the run.
 */
package com.zalrerex.cloudlivepublish.http.rxdownload;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Downloads files one after another, each URL absolute or relative to the base URL. A file is
 * written beside its path and moved there once whole, so a broken download leaves nothing at the
 * path. The listener hears on the main thread; disposing stops the download under way.
 */
public class RxDownloader {
    /**
     * One client shared by all instances, so every download uses the same connection pool and
     * threads.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private final String baseUrl;

    public RxDownloader(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public Disposable download(String url, String localPath, DownloadListener listener) {
        // Wraps the single file in a one-element pair of lists, so it reports progress (1,1) and
        // then completes.
        return downloadList(Collections.singletonList(url), Collections.singletonList(localPath), listener);
    }

    /**
     * Progress counts the files done; urls and localPaths pair by index.
     */
    public Disposable downloadList(final List<String> urls, final List<String> localPaths, final DownloadListener listener) {
        // A one-slot array lets the anonymous consumer increment the count; it is written only on
        // the main thread.
        final int[] done = {0};
        // The indexes run over urls only, so localPaths must hold at least as many entries;
        // otherwise get throws inside concatMap and the run ends through onDownloadFail.
        return Observable.range(0, urls.size())
                .concatMap(new Function<Integer, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Integer i) {
                        return fetch(urls.get(i), localPaths.get(i));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String path) {
                        // The pre-increment reports the files done so far: with two urls the
                        // listener hears (2,1), then (2,2), then onDownloadComplete.
                        listener.onDowloadData(urls.size(), ++done[0]);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        listener.onDownloadFail(throwable.getMessage());
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        listener.onDownloadComplete();
                    }
                });
    }

    private Observable<String> fetch(final String url, final String localPath) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                File file = new File(localPath);
                File part = new File(localPath + ".part");
                try {
                    // resolve keeps an absolute url unchanged and resolves a relative one against
                    // baseUrl's directory; a bad base or url throws here and is caught below.
                    final Call call = client.newCall(new Request.Builder().url(HttpUrl.get(baseUrl).resolve(url)).build());
                    // Set before the blocking execute, so disposing mid-download cancels the call
                    // and the catch below removes the partial file.
                    emitter.setCancellable(new Cancellable() {
                        @Override
                        public void cancel() {
                            call.cancel();
                        }
                    });
                    try (Response response = call.execute()) {
                        // A non-2xx status fails the file before anything is written, with the
                        // status code and url in the message.
                        if (!response.isSuccessful()) {
                            throw new IOException("下载失败 " + response.code() + " " + url);
                        }
                        part.getParentFile().mkdirs();
                        // The inner try closes the sink, and so flushes it, before the rename
                        // below, so the moved file is complete.
                        try (BufferedSink sink = Okio.buffer(Okio.sink(part))) {
                            sink.writeAll(response.body().source());
                        }
                    }
                    // The file appears at localPath only after a successful rename; a failed
                    // rename is reported as an error.
                    if (!part.renameTo(file)) {
                        throw new IOException("无法保存 " + localPath);
                    }
                    emitter.onNext(localPath);
                    emitter.onComplete();
                } catch (Exception e) {
                    // Removes any partly written file on every failure, cancellation included, so
                    // a later attempt starts clean.
                    part.delete();
                    emitter.tryOnError(e);
                }
            }
        });
    }
}
