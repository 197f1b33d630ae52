package com.zalrerex.cloudlivepublish.presenter;

import android.graphics.Bitmap;

import com.zalrerex.cloudlivepublish.configs.VODConfig;
import com.zalrerex.cloudlivepublish.interfaces.IFileTransfer;
import com.zalrerex.cloudlivepublish.model.DataRepository;
import com.zalrerex.cloudlivepublish.model.FileTransfer;
import com.zalrerex.cloudlivepublish.model.bean.CourseBean;
import com.zalrerex.cloudlivepublish.model.bean.DocDetailBean;
import com.zalrerex.common.utils.BitmapUtils;
import com.zalrerex.common.utils.FileUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for document downloads and image uploads. One FileTransfer instance serves both, and
 * destroy cancels it.
 */
public class FileTransferPresenterImpl implements IFileTransfer.Presenter{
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
            // If the folder cannot be created, the input list is returned unchanged, so the upload
            // goes ahead with unscaled originals.
            return localImages;
        }
        if (file == null) {
            return localImages;
        }
        List<String> srcPath = new ArrayList<>();
        for (String imagePath : localImages) {
            // 处理图片信息
            Bitmap bitmap = BitmapUtils.decodeBitmapFromFile(imagePath, 800, 600, true);
            bitmap = BitmapUtils.scaleBimtap(bitmap, 800, 600);
            File saveFile = BitmapUtils.saveToFile(bitmap, new File(file, String.valueOf(srcPath.size())), new File(imagePath).getName());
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
        fileTransfer.downloadFiles(docDetail.pictures, new FileTransferPresenterImpl$1(this, callback, docDetail));
    }

    @Override
    public void uploadImages(List<String> imageList, final IFileTransfer.UpdateImageCallback callback) {
        CourseBean courseBean = DataRepository.getLiveCourse();
        // Scaling runs on the single-thread scheduler, off the main thread.
        // FileTransferPresenterImpl$2 receives the path list on the main thread. The course is
        // read before scheduling.
        Observable.create(new FileTransferPresenterImpl$3(this, imageList))
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FileTransferPresenterImpl$2(this, courseBean, callback), new Consumer<Throwable>() {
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
}
