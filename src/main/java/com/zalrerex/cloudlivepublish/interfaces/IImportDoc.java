package com.zalrerex.cloudlivepublish.interfaces;

/**
 * Contract between the import screen and the presenter that imports a shared document into the
 * user's library. Callbacks run on the main thread.
 */
public interface IImportDoc {

    interface ImportDocCallback {
        void onImportSuccess();

        void onImportFail();

        /**
         * Percent of the file uploaded, 0-100.
         */
        void onImportProgress(float progress);
    }

    interface ImportPresenter {
        /**
         * Uploads the file and succeeds once the server has converted it.
         */
        void importDoc(String docPath, ImportDocCallback callback);

        /**
         * Stops the import; its callback hears nothing more.
         */
        void cancelImport();
    }
}
