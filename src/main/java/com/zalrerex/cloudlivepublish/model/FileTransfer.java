/*
 * Moves files between local storage and the server through one downloader and one uploader, and
 * keeps the running download and upload as disposables so cancel() can stop both. downloadFiles
 * walks a list of pages, picks the pictures not yet on disk and fetches them in one batch,
 * reporting a percentage. uploadFiles hashes the local files and asks the server which hashes it
 * already holds. It reports those files as done, sends only the rest through the uploader and
 * returns the combined list. downloadFiles cancels any transfer first, while uploadFiles replaces
 * only the previous upload.
 */
package com.zalrerex.cloudlivepublish.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalrerex.cloudlivepublish.configs.VODConfig;
import com.zalrerex.cloudlivepublish.http.ApiService;
import com.zalrerex.cloudlivepublish.http.RxUploader;
import com.zalrerex.cloudlivepublish.http.UploadListener;
import com.zalrerex.cloudlivepublish.http.rxdownload.DownloadListener;
import com.zalrerex.cloudlivepublish.http.rxdownload.RxDownloader;
import com.zalrerex.cloudlivepublish.model.bean.PicturesBean;
import com.zalrerex.cloudlivepublish.model.bean.UploadDocDataBean;
import com.zalrerex.common.utils.FileUtils;
import com.zalrerex.common.utils.MD5Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class FileTransfer {
    private RxDownloader downloader;
    RxUploader uploader;
    /**
     * Each disposable is the handle of the most recent download or upload started here, the one
     * cancel() stops.
     */
    Disposable downloadDisposable;
    Disposable uploadDisposable;

    /**
     * Shared by the upload steps, both to parse the server's data and to copy each already-stored
     * file into an UploadDocDataBean.
     */
    final Gson gson;

    /**
     * Disposes whichever transfer handles are set and clears them, so calling it twice or with
     * nothing running does nothing.
     */
    public void cancel(){
        if(downloadDisposable != null){
            if(!downloadDisposable.isDisposed()){
                downloadDisposable.dispose();
            }
            downloadDisposable = null;
        }
        if(uploadDisposable != null){
            if(!uploadDisposable.isDisposed()){
                uploadDisposable.dispose();
            }
            uploadDisposable = null;
        }
    }

    /**
     * Fetches one URL into the local cache file that VODConfig maps it to and forwards each event
     * to the listener when it isn't null; the new handle replaces downloadDisposable.
     */
    public void downLoadFile(String url, final DownloadListener listener){
        File cacheFile = VODConfig.getLocalCacheFile(url);
        downloadDisposable = downloader.download(url, cacheFile.getPath(), new DownloadListener() {
            @Override
            public void onDowloadData(int total, int progress) {
                if(listener != null) {
                    listener.onDowloadData(total, progress);
                }
            }

            @Override
            public void onDownloadComplete() {
                if(listener != null) {
                    listener.onDownloadComplete();
                }
            }

            @Override
            public void onDownloadFail(String msg) {
                if(listener != null) {
                    listener.onDownloadFail(msg);
                }
            }
        });
    }

    /**
     * The downloader is bound to the API base URL as ApiService returns it when this object is
     * built.
     */
    public FileTransfer(){
        downloader = new RxDownloader(ApiService.getBaseUrl());
        uploader = new RxUploader();

        gson = new Gson();
    }

    public void downloadFiles(List<PicturesBean> picturesBeans, final DownloadCallback callback) {
        // Stops any download or upload started through this object before the new batch begins.
        cancel();
        // Two parallel lists: the URL at index i is saved to the path at index i.
        final List<String> downloadFiles = new ArrayList<>();
        final List<String> paths = new ArrayList<>();
        // One-element array so the error handler below can report what stopped the scan.
        final String[] scanError = {null};
        // No scheduler is given, so the scan runs on the calling thread and has finished by the
        // time subscribe returns, with the lists filled or scanError set.
        Observable.fromIterable(picturesBeans)
                .flatMapIterable(new Function<PicturesBean, Iterable<PicturesBean>>() {
                    @Override
                    public Iterable<PicturesBean> apply(PicturesBean picturesBean) throws Exception {
                        // A null page or child list raises an error in the stream, and the load
                        // then fails.
                        return picturesBean.getPicturesData();
                    }
                })
                .subscribe(new Consumer<PicturesBean>() {
                    @Override
                    public void accept(PicturesBean bean) throws Exception {
                        // Pictures whose file already exists are skipped, so a repeated call only
                        // fetches what is still missing.
                        if(!FileUtils.isFileExist(bean.getPicturePath())){
                            downloadFiles.add(bean.getPictureUrl());
                            paths.add(bean.getPicturePath());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        scanError[0] = String.valueOf(throwable.getMessage());
                    }
                });
        if (scanError[0] != null) {
            if (callback != null) {
                callback.onDownloadFail(scanError[0]);
            }
            return;
        }
        // When every file is already on disk, the callback gets completion at once, with no
        // progress event.
        if(downloadFiles.size() == 0){
            if(callback != null) {
                callback.onDownloadComplete();
            }
            return;
        }
        downloadDisposable = downloader.downloadList(downloadFiles, paths, new DownloadListener() {
            @Override
            public void onDowloadData(int total, int progress) {
                if(callback != null) {
                    // Converts the downloader's counts into a percent with integer division, e.g.
                    // progress 3 of total 4 gives 75.
                    callback.onDowloadProgress(100 * progress / total);
                }
            }

            @Override
            public void onDownloadComplete() {
                if(callback != null) {
                    callback.onDownloadComplete();
                }
            }

            @Override
            public void onDownloadFail(String msg) {
                if(callback != null) {
                    callback.onDownloadFail(msg);
                }
            }
        });
    }

    public interface DownloadCallback {
        void onDowloadProgress(int progress);
        void onDownloadComplete();
        void onDownloadFail(String msg);
    }

    public interface UpLoadCallback{
        void onUpLoadProgress(int progress);
        void onUpLoadComplete(List<UploadDocDataBean> uploadDoc);
        void onUpLoadFail(String msg);
    }

    public void uploadFiles(String sids, List<String> localPaths, final UpLoadCallback callback) {
        // md5s keeps one hash per path, in input order, for the server query. mapPath maps each
        // hash to its path in the same order, so files with identical content collapse into one
        // entry under their shared hash.
        final List<String> md5s = new ArrayList<>();
        final HashMap<String, String> mapPath = new LinkedHashMap<>();
        for (String filePath : localPaths) {
            File file = new File(filePath);
            String localFile_md5 = MD5Utils.getMd5ByFile(file.getAbsolutePath());
            md5s.add(localFile_md5);
            mapPath.put(localFile_md5, file.getAbsolutePath());
        }
        // Collects the results: files the server already holds are added during the stream, and
        // uploaded ones are added at the end.
        final List<UploadDocDataBean> uploadDocDataBeans = new ArrayList<>();
        // Filled with the uploader id from the server reply and read later in the completion step.
        final String[] userId = {null};
        // The check is kept as the upload's handle, so cancel() stops it too; an earlier upload is
        // disposed here, while a running download goes on.
        if (uploadDisposable != null) {
            uploadDisposable.dispose();
        }
        uploadDisposable = ApiService.getUploadFileUrl(sids, md5s)
                .map(new Function<ResponseBody, ResponseBodyData>() {
                    @Override
                    public ResponseBodyData apply(ResponseBody responseBody) throws Exception {
                        String jsonStr = responseBody.string();
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        int code = jsonObject.optInt("code");
                        if (code == 0) {
                            jsonStr = jsonObject.optString("data", "");
                            return gson.fromJson(jsonStr, ResponseBodyData.class);
                        } else {
                            throw new RuntimeException(jsonObject.optString("msg"));
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .filter(new Predicate<ResponseBodyData>() {
                    @Override
                    public boolean test(ResponseBodyData data) throws Exception {
                        // A null body or a status other than 1 gives no uploader id, so the upload
                        // fails instead of sending every file without one.
                        if (data != null && data.status == 1) {
                            return true;
                        } else {
                            throw new RuntimeException("上传失败");
                        }
                    }
                })
                .flatMapIterable(new Function<ResponseBodyData, Iterable<ResponseBodyData.UploadFile>>() {
                    @Override
                    public Iterable<ResponseBodyData.UploadFile> apply(ResponseBodyData responseBodyData) throws Exception {
                        userId[0] = String.valueOf(responseBodyData.uid);
                        return responseBodyData.files;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBodyData.UploadFile>() {
                    @Override
                    public void accept(ResponseBodyData.UploadFile uploadFile) throws Exception {
                        // An entry with status 0 that has both a hash and a file id goes through a
                        // JSON round trip into a result bean, and its hash is removed from mapPath
                        // so that path is not sent.
                        if (uploadFile.status == 0 && !TextUtils.isEmpty(uploadFile.filemd5) && !TextUtils.isEmpty(uploadFile.fileid)) {
                            //不需要上传
                            UploadDocDataBean dataBean = UploadDocDataBean.objectFromData(gson.toJson(uploadFile));
                            uploadDocDataBeans.add(dataBean);
                            mapPath.remove(uploadFile.filemd5);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (callback != null) {
                            callback.onUpLoadFail(throwable.getMessage());
                        }
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // With no callback the completion step stops here, so no file gets
                        // uploaded.
                        if (callback == null) {
                            return;
                        }
                        // The hashes left in mapPath are the files the server lacks, and their
                        // paths keep the original input order.
                        Collection<String> pathList = mapPath.values();
                        if (!pathList.isEmpty()) {
                            //需要上传
                            uploadDisposable = uploader.uploadFileList(userId[0], pathList, new UploadListener() {
                                @Override
                                public void onUpLoadProgress(int total, int progress) {
                                    // Percent with integer division, e.g. progress 1 of total 3
                                    // gives 33.
                                    callback.onUpLoadProgress(100 * progress / total);
                                }

                                @Override
                                public void onUpLoadComplete(List<UploadDocDataBean> uploadDoc) {
                                    // Newly uploaded results are appended after the ones the
                                    // server already had, and the whole list is delivered once.
                                    uploadDocDataBeans.addAll(uploadDoc);
                                    callback.onUpLoadComplete(uploadDocDataBeans);
                                }

                                @Override
                                public void onUpLoadFail(String msg) {
                                    callback.onUpLoadFail(msg);
                                }
                            });
                        } else {
                            // With nothing left to send, progress jumps to 100 and the stored
                            // results are delivered.
                            callback.onUpLoadProgress(100);
                            callback.onUpLoadComplete(uploadDocDataBeans);
                        }
                    }
                });
    }
}
