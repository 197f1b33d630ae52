/*
 * Runs one DocumentUploader at a time for a shared file, forwarding upload percentages and a final
 * success or failure to the callback. Starting a new import cancels the one in progress. The
 * uploader field is cleared on done, on fail and on cancel, so cancelImport after completion does
 * nothing.
 */
package com.zalrerex.cloudlivepublish.presenter;

import com.zalrerex.cloudlivepublish.interfaces.IImportDoc;
import com.zalrerex.cloudlivepublish.model.DocumentUploader;

/**
 * Imports a document shared from another app into the user's library: its upload's progress,
 * then success once the server has converted it.
 */
public class ImportDocPresenterImpl implements IImportDoc.ImportPresenter {
    private DocumentUploader uploader;

    @Override
    public void importDoc(String docPath, final IImportDoc.ImportDocCallback callback) {
        cancelImport();
        uploader = new DocumentUploader(docPath, new DocumentUploader.Listener() {
            @Override
            public void onUploadProgress(int percent) {
                callback.onImportProgress(percent);
            }

            // Conversion percentages are not forwarded; the caller sees upload progress only, then
            // success.
            @Override
            public void onConvertProgress(int percent) {
            }

            @Override
            public void onDone() {
                uploader = null;
                callback.onImportSuccess();
            }

            @Override
            public void onFail(int step, String msg) {
                uploader = null;
                // The failing step and message are not passed on; the callback only learns that
                // the import failed.
                callback.onImportFail();
            }
        });
        uploader.start();
    }

    @Override
    public void cancelImport() {
        if (uploader != null) {
            uploader.cancel();
            uploader = null;
        }
    }
}
