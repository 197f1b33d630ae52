package com.zalrerex.cloudlivepublish.interfaces;

import com.zalrerex.cloudlivepublish.model.bean.LocalDocInfoBean;

import java.util.List;

/**
 * Contract between the local document screen and the presenter that scans the device's storage
 * for documents. Callbacks run on the main thread.
 */
public interface IScanFiles {

    interface OnScanFileCallback {
        /**
         * The documents found so far.
         */
        void onScanning(List<LocalDocInfoBean> docs);

        void onScanFail(int code, String hint);

        void onScanComplete(List<LocalDocInfoBean> docs);
    }

    interface ScanFilesPresenter {
        /**
         * The last scan's documents, kept across screens; empty before any scan.
         */
        List<LocalDocInfoBean> getScanDocList();

        void setOnScanDocListener(OnScanFileCallback callback);

        /**
         * Scans from the start, stopping a scan under way.
         */
        void doScanLocalDoc();

        /**
         * Stops the scan, keeping what it found; the listener hears nothing more of it.
         */
        void stopScanLocalDoc();

        void destroy();
    }
}
