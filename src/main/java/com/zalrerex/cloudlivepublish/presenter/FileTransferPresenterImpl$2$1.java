package com.zalrerex.cloudlivepublish.presenter;

import android.text.TextUtils;

import com.zalrerex.cloudlivepublish.configs.VODConfig;
import com.zalrerex.cloudlivepublish.model.FileTransfer;
import com.zalrerex.cloudlivepublish.model.bean.UploadDocDataBean;
import com.zalrerex.common.utils.FileUtils;

import java.io.File;
import java.util.List;

/**
 * Forwards upload progress and failure to the outer callback, which may be null.
 */
class FileTransferPresenterImpl$2$1 implements FileTransfer.UpLoadCallback {
    private FileTransferPresenterImpl$2 owner;

    FileTransferPresenterImpl$2$1(FileTransferPresenterImpl$2 owner) {
        this.owner = owner;
    }

    @Override
    public void onUpLoadProgress(int progress) {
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

        // Each uploaded image's local file is copied to the cache entry for its origin URL. An
        // existing cache file is never overwritten, and entries without a local path are skipped.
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

        // Success is reported only after all copies are done.
        if (owner.callback != null) {
            owner.callback.onUploadImageSuccess(uploadImages);
        }
    }
}
