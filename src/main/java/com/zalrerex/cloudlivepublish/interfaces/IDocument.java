package com.zalrerex.cloudlivepublish.interfaces;

import com.zalrerex.cloudlivepublish.model.bean.DevicePictureBucket;
import com.zalrerex.cloudlivepublish.model.bean.DocDataBean;
import com.zalrerex.cloudlivepublish.model.bean.DocDetailBean;

import java.util.List;

/**
 * Contracts between the document pickers and the presenter of the user's document library and the
 * device's pictures. Callbacks run on the main thread.
 */
public interface IDocument {

    /**
     * A failed load gives null.
     */
    interface GetDocumentListCallback {
        void onGetDocuments(List<DocDataBean> documents);
    }

    /**
     * No pictures give null.
     */
    interface GetDevicePictureBucketsCallback {
        void onGetDevicePictureBuckets(List<DevicePictureBucket> buckets);
    }

    interface LoadDocumentDetailCallback {
        void onLoadDocumentDetailSuccess(DocDetailBean detail);

        void onLoadDocumentDetailFail(int code, String msg);
    }

    interface DocumentPresenter {
        void getDocumentList(GetDocumentListCallback callback);

        /**
         * The same cached list that the album picker indexes.
         */
        void getPictureBucketList(GetDevicePictureBucketsCallback callback);

        void loadDocument(DocDataBean document, LoadDocumentDetailCallback callback);

        /**
         * Cancels the requests under way; their callbacks are dropped.
         */
        void destroy();
    }
}
