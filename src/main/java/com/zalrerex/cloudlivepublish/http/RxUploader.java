/*
 * Uploads a batch of local pictures in order, one blocking HTTP call at a time, and reports each
 * finished file to an UploadListener. uploadFileList builds the chain and upload wraps a single
 * call. The result list is filled only in main-thread callbacks and handed whole to
 * onUpLoadComplete. The first failed file ends the batch, so the files after it are never sent.
 */
package com.zalrerex.cloudlivepublish.http;

import com.zalrerex.cloudlivepublish.model.bean.UploadDocDataBean;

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
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Uploads pictures for the board one after another under the uploader id the server gave. The
 * listener hears on the main thread; disposing stops the upload under way.
 */
public class RxUploader {

    /**
     * The returned Disposable is the caller's only handle for stopping the batch; once it is
     * disposed, the listener hears nothing more.
     */
    public Disposable uploadFileList(final String uid, Collection<String> localPaths, final UploadListener listener) {
        final int total = localPaths.size();
        final List<UploadDocDataBean> uploaded = new ArrayList<>();
        // Iterates a copy, so changes to the caller's collection after this call do not alter the
        // batch; an empty collection gives no progress and an immediate onUpLoadComplete with an
        // empty list.
        return Observable.fromIterable(new ArrayList<>(localPaths))
                .concatMap(new Function<String, ObservableSource<UploadDocDataBean>>() {
                    @Override
                    public ObservableSource<UploadDocDataBean> apply(String path) {
                        // concatMap subscribes to the next upload only after this one completes,
                        // so files go one at a time in list order.
                        return upload(uid, path);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UploadDocDataBean>() {
                    @Override
                    public void accept(UploadDocDataBean bean) {
                        // observeOn keeps this on the main thread, so the list needs no locking;
                        // with three files the listener hears (3,1), (3,2), (3,3).
                        uploaded.add(bean);
                        listener.onUpLoadProgress(total, uploaded.size());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        listener.onUpLoadFail(throwable.getMessage());
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        listener.onUpLoadComplete(uploaded);
                    }
                });
    }

    /**
     * The picture's data as the server keeps it, with the local file it came from.
     */
    private static Observable<UploadDocDataBean> upload(final String uid, final String path) {
        return Observable.create(new ObservableOnSubscribe<UploadDocDataBean>() {
            @Override
            public void subscribe(ObservableEmitter<UploadDocDataBean> emitter) {
                final Call call = ApiService.uploadPicture(uid, new File(path));
                // Registered before the blocking execute, so disposing mid-upload cancels the
                // call; execute then throws, and tryOnError drops the error because the emitter is
                // already disposed.
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        call.cancel();
                    }
                });
                try (Response response = call.execute()) {
                    JSONObject reply = new JSONObject(response.body().string());
                    // A reply without a code counts as -1, so anything but an explicit 0 fails the
                    // batch with the server's msg.
                    if (reply.optInt("code", -1) != 0) {
                        throw new IOException(reply.optString("msg"));
                    }
                    UploadDocDataBean bean = UploadDocDataBean.objectFromData(reply.getJSONObject("data").toString());
                    // Lets the listener match each returned page to the file it came from.
                    bean.localPath = path;
                    emitter.onNext(bean);
                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.tryOnError(e);
                }
            }
        });
    }
}
