package com.zalrerex.cloudlivepublish.interfaces;

import com.zalrerex.cloudlivepublish.model.bean.LocalDocInfoBean;

/**
 * Contract between the local document screen and the presenter that uploads documents into the
 * user's library and has them converted, one at a time.
 */
public interface IUploadDoc {

    /**
     * Hears every change of a document's status or progress, on the main thread.
     */
    interface IUploadObserver {
        void onUploadInfoChange(LocalDocInfoBean info);
    }

    interface UploadDocPresenter {
        /**
         * Whether a document is queued, uploading or converting.
         */
        boolean isUploadOrCovering();

        /**
         * Adds the observer once, however often it is added.
         */
        void addObserver(IUploadObserver observer);

        /**
         * Queues the document; it uploads when those before it are done.
         */
        void startUploadAndCover(LocalDocInfoBean info);

        void stopUploadOrCover(LocalDocInfoBean info);

        void stopAll();

        void destroy();
    }
}
