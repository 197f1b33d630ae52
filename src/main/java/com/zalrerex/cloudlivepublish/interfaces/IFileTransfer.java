package com.zalrerex.cloudlivepublish.interfaces;

import com.zalrerex.cloudlivepublish.model.bean.DocDetailBean;
import com.zalrerex.cloudlivepublish.model.bean.UploadDocDataBean;

import java.util.List;

/**
 * Contracts between the board screens and the presenter that brings a document's page files into
 * the cache and uploads pictures as board pages. Callbacks run on the main thread.
 */
public interface IFileTransfer {

    interface Presenter {
        /**
         * Downloads the document's page pictures and thumbnails that are not cached yet.
         */
        void loadDocRes(DocDetailBean docDetail, LoadDocDataCallback callback);

        /**
         * Scales the pictures, then uploads those the server does not hold yet.
         */
        void uploadImages(List<String> imageList, UpdateImageCallback callback);
    }

    interface LoadDocDataCallback {
        void onLoadDocDataProgress(int progress);

        void onLoadDocDataSuccess(DocDetailBean docDetail);

        void onLoadDocDataFail(String msg);
    }

    interface UpdateImageCallback {
        void onUploadImageProgress(int progress);

        void onUploadImageFail(String msg);

        /**
         * The pages' data, the pictures the server held first.
         */
        void onUploadImageSuccess(List<UploadDocDataBean> pages);
    }
}
