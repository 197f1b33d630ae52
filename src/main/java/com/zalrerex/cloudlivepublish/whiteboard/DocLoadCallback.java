/*
 * Passes the result of a document load, together with the recovered step's content given at
 * construction, to the recovery's listener.
 */
package com.zalrerex.cloudlivepublish.whiteboard;

import com.zalrerex.cloudlivepublish.model.DocumentModel;
import com.zalrerex.cloudlivepublish.model.bean.DocDetailBean;

/**
 * Hands the document of a recovered board step, with the step's content, to the recovery's
 * listener.
 */
final class DocLoadCallback implements DocumentModel.LoadDocumentCallback {
    private final WhiteboardRecover recover;
    private final String data;

    DocLoadCallback(WhiteboardRecover recover, String data) {
        this.recover = recover;
        this.data = data;
    }

    @Override
    public void onDataLoaded(DocDetailBean doc) {
        // The listener is read when the load ends, not when this callback is built; if none is set
        // by then, the result is dropped.
        if (recover.listener != null) {
            recover.listener.onRecover(data, doc);
        }
    }

    @Override
    public void onDataLoadFail(int code, String msg) {
        if (recover.listener != null) {
            recover.listener.failed(code, msg);
        }
    }
}
