package com.zalrerex.cloudlivepublish.presenter;

import com.zalrerex.cloudlivepublish.interfaces.IFileTransfer;
import com.zalrerex.cloudlivepublish.model.FileTransfer;
import com.zalrerex.cloudlivepublish.model.bean.DocDetailBean;

/**
 * Hands the page download's progress and end to the board's callback, the document on success.
 */
class FileTransferPresenterImpl$1 implements FileTransfer.DownloadCallback {
    private final FileTransferPresenterImpl presenter;
    private final IFileTransfer.LoadDocDataCallback callback;
    private final DocDetailBean docDetail;

    FileTransferPresenterImpl$1(FileTransferPresenterImpl presenter, IFileTransfer.LoadDocDataCallback callback, DocDetailBean docDetail) {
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
