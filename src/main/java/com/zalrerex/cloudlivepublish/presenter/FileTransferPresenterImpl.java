/*
 * Scales picked pictures and uploads them for the current live course, and downloads a document's
 * pages; both go through one FileTransfer object, and destroy calls cancel on it. For uploads,
 * ScaleImagesSource runs scaleAndSaveImages on RxJava's single-thread scheduler.
 * ScaledImagesUploader then takes the resulting path list on the main thread and starts the
 * upload. Its nested ImageUploadCallback copies each uploaded picture into the local cache file
 * for its server URL before reporting success. Downloads go straight to FileTransfer, and
 * DocDownloadCallback passes progress, success and failure on to the caller.
 */
package com.zalrerex.cloudlivepublish.presenter;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zalrerex.cloudlivepublish.configs.VODConfig;
import com.zalrerex.cloudlivepublish.interfaces.IFileTransfer;
import com.zalrerex.cloudlivepublish.model.DataRepository;
import com.zalrerex.cloudlivepublish.model.FileTransfer;
import com.zalrerex.cloudlivepublish.model.bean.CourseBean;
import com.zalrerex.cloudlivepublish.model.bean.DocDetailBean;
import com.zalrerex.cloudlivepublish.model.bean.UploadDocDataBean;
import com.zalrerex.common.utils.BitmapUtils;
import com.zalrerex.common.utils.FileUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileTransferPresenterImpl implements IFileTransfer.Presenter{
    /**
     * Shared by loadDocRes and uploadImages, which each hand their own callback object to it;
     * destroy calls cancel on this same instance.
     */
    final FileTransfer fileTransfer = new FileTransfer();

    // 将图片缩放后保存到缓存目录，保存失败时保留原路径
    static List<String> scaleAndSaveImages(List<String> localImages) {
        // Scaled copies go to a tmp folder under the user cache path and keep the source file
        // name, each in a folder of its own position so that equal names do not collide.
        String cacheDir = VODConfig.getUserCachePath() + File.separatorChar + "tmp" + File.separatorChar;
        File file = null;
        try {
            file = FileUtils.createDir(cacheDir);
        } catch (IOException e) {
            e.printStackTrace();
            // If the folder cannot be made, the caller gets back the very list it passed in, so
            // the upload goes on with the unscaled originals.
            return localImages;
        }
        // A null folder is handled like a failed one: the input list itself is returned.
        if (file == null) {
            return localImages;
        }
        // The result keeps the input's length and order, one entry per picture holding either its
        // scaled path or its original path; an empty input yields a new empty list.
        List<String> srcPath = new ArrayList<>();
        for (String imagePath : localImages) {
            // 处理图片信息
            Bitmap bitmap = BitmapUtils.decodeBitmapFromFile(imagePath, 800, 600, true);
            bitmap = BitmapUtils.scaleBimtap(bitmap, 800, 600);
            File saveFile = BitmapUtils.saveToFile(bitmap, new File(file, String.valueOf(srcPath.size())), new File(imagePath).getName());
            // When saving returns null, the original path goes into the list instead, so one
            // failed picture does not stop the rest.
            if (saveFile != null) {
                imagePath = saveFile.getAbsolutePath();
            }
            srcPath.add(imagePath);
        }
        return srcPath;
    }

    public void destroy() {
        fileTransfer.cancel();
    }

    @Override
    public void loadDocRes(DocDetailBean docDetail, final IFileTransfer.LoadDocDataCallback callback) {
        // DocDownloadCallback calls the callback without a null check, so a callback must be
        // passed; on success the same docDetail object is handed back.
        fileTransfer.downloadFiles(docDetail.pictures, new DocDownloadCallback(this, callback, docDetail));
    }

    @Override
    public void uploadImages(List<String> imageList, final IFileTransfer.UpdateImageCallback callback) {
        CourseBean courseBean = DataRepository.getLiveCourse();
        // Scaling runs on the single-thread scheduler, off the main thread.
        // ScaledImagesUploader receives the path list on the main thread. The course is
        // read before scheduling.
        Observable.create(new ScaleImagesSource(this, imageList))
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ScaledImagesUploader(this, courseBean, callback), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A failed scaling or upload start reaches the callback, not the app's
                        // error handler.
                        if (callback != null) {
                            callback.onUploadImageFail(throwable.getMessage());
                        }
                    }
                });

    }

    /**
     * Hands the page download's progress and end to the board's callback, the document on success.
     */
    static class DocDownloadCallback implements FileTransfer.DownloadCallback {
        private final FileTransferPresenterImpl presenter;
        private final IFileTransfer.LoadDocDataCallback callback;
        private final DocDetailBean docDetail;

        DocDownloadCallback(FileTransferPresenterImpl presenter, IFileTransfer.LoadDocDataCallback callback, DocDetailBean docDetail) {
            this.presenter = presenter;
            this.callback = callback;
            this.docDetail = docDetail;
        }

        @Override
        public void onDowloadProgress(int progress) {
            callback.onLoadDocDataProgress(progress);
        }

        @Override
        public void onDownloadComplete() {
            callback.onLoadDocDataSuccess(docDetail);
        }

        @Override
        public void onDownloadFail(String msg) {
            callback.onLoadDocDataFail(msg);
        }
    }

    /**
     * Takes the scaled pictures' paths and uploads them for the live course (the course id names
     * them to the server; none without a course).
     */
    static class ScaledImagesUploader implements Consumer<List<String>> {
        private final FileTransferPresenterImpl presenter;
        private final CourseBean course;
        final IFileTransfer.UpdateImageCallback callback;

        ScaledImagesUploader(FileTransferPresenterImpl presenter, CourseBean course, IFileTransfer.UpdateImageCallback callback) {
            this.presenter = presenter;
            this.course = course;
            this.callback = callback;
        }

        @Override
        public void accept(List<String> paths) {
            // Uses the course captured when uploadImages was called, not a fresh read, so a course
            // change during scaling does not affect this upload.
            presenter.fileTransfer.uploadFiles(course == null ? null : course.courseId, paths, new ImageUploadCallback(this));
        }

        static class ImageUploadCallback implements FileTransfer.UpLoadCallback {
            private ScaledImagesUploader owner;

            ImageUploadCallback(ScaledImagesUploader owner) {
                this.owner = owner;
            }

            @Override
            public void onUpLoadProgress(int progress) {
                // Progress and failure are dropped when uploadImages was given a null callback.
                if (owner.callback != null) {
                    owner.callback.onUploadImageProgress(progress);
                }
            }

            @Override
            public void onUpLoadFail(String message) {
                if (owner.callback != null) {
                    owner.callback.onUploadImageFail(message);
                }
            }

            @Override
            public void onUpLoadComplete(List<UploadDocDataBean> uploadImages) {

                // For each uploaded picture with a local path, the local file is copied to the
                // cache file VODConfig gives for its origin URL. This happens only when the source
                // still exists and no cached copy is there yet. Null entries and entries without a
                // path are skipped.
                for (UploadDocDataBean uploadDocDataBean : uploadImages) {
                    if (uploadDocDataBean != null && !TextUtils.isEmpty(uploadDocDataBean.localPath)) {
                        String url = uploadDocDataBean.origin;
                        File localCache = VODConfig.getLocalCacheFile(url);
                        File srcCacheFile = new File(uploadDocDataBean.localPath);
                        if (srcCacheFile.exists() && !localCache.exists()) {
                            FileUtils.copyFile(srcCacheFile, localCache);
                        }
                    }
                }

                // The list is reported exactly as received, including any null or path-less
                // entries skipped above.
                if (owner.callback != null) {
                    owner.callback.onUploadImageSuccess(uploadImages);
                }
            }
        }
    }

    /**
     * Emits the scaled path list once, from whichever thread subscribes; uploadImages subscribes
     * it on the single-thread scheduler.
     */
    static class ScaleImagesSource implements ObservableOnSubscribe<List<String>> {
        private FileTransferPresenterImpl presenter;
        private List<String> imageList;

        ScaleImagesSource(FileTransferPresenterImpl presenter, List<String> imageList) {
            this.presenter = presenter;
            this.imageList = imageList;
        }

        @Override
        public void subscribe(ObservableEmitter<List<String>> emitter) throws Exception {
            List<String> list = FileTransferPresenterImpl.scaleAndSaveImages(imageList);
            emitter.onNext(list);
        }
    }
}
