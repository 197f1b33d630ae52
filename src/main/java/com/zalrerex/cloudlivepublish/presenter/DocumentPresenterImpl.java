/*
 * Loads the user's document list for the root folder and a single document's detail through a
 * DocumentModel, and the device's picture buckets through DevicePictureManager, handing each
 * result to a callback the caller supplies. Document results are posted to the main looper, and a
 * result arriving after destroy is dropped at that point. Both "no data" and a load failure reach
 * the list callback as a null list. The destroyed flag is the state the methods share: destroy
 * sets it, cancels the model's work and tears down the picture manager.
 */
package com.zalrerex.cloudlivepublish.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalrerex.cloudlivepublish.interfaces.IDocument;
import com.zalrerex.cloudlivepublish.model.DevicePictureManager;
import com.zalrerex.cloudlivepublish.model.DocumentModel;
import com.zalrerex.cloudlivepublish.model.bean.DevicePictureBucket;
import com.zalrerex.cloudlivepublish.model.bean.DocDataBean;
import com.zalrerex.cloudlivepublish.model.bean.DocDetailBean;

import java.util.List;

/**
 * The user's document library (its root folder) and the device's picture folders, for the
 * document pickers. Results come on the main thread; none after destroy.
 */
public class DocumentPresenterImpl implements IDocument.DocumentPresenter {
    /**
     * Folder id passed to the model for the top level of the library.
     */
    private static final String ROOT_FOLDER = "0";
    private final Context context;
    private final DocumentModel documentModel = new DocumentModel();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    public DocumentPresenterImpl(Context context) {
        // Keeping the application context means the presenter does not hold an Activity alive
        // through the picture loader.
        this.context = context.getApplicationContext();
    }

    @Override
    public void getDocumentList(final IDocument.GetDocumentListCallback callback) {
        documentModel.loadOfficeDocumentList(ROOT_FOLDER, new DocumentModel.LoadDocumentListCallback() {
            @Override
            public void onDataNotAvailable() {
                // No data is reported like a loaded result: the callback gets null rather than a
                // separate signal, so callers must handle a null list.
                onDataLoaded(null);
            }

            @Override
            public void onDataLoaded(final List<DocDataBean> list) {
                // Posting lets callers touch views. The destroyed check runs at delivery time, so
                // a result that lands after destroy is discarded.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) {
                            callback.onGetDocuments(list);
                        }
                    }
                });
            }

            @Override
            public void onDataLoadFail(int code, String msg) {
                // The failure code and message are dropped; the caller sees the same null list as
                // for no data.
                onDataLoaded(null);
            }
        });
    }

    @Override
    public void getPictureBucketList(final IDocument.GetDevicePictureBucketsCallback callback) {
        DevicePictureManager.getPictureBuckets(context, new DevicePictureManager.LoadResultCallback() {
            @Override
            public void onLoadResult(List<DevicePictureBucket> resultData) {
                // Unlike the document callbacks, this one is not posted, so it runs on whatever
                // thread DevicePictureManager calls back on.
                if (!destroyed) {
                    callback.onGetDevicePictureBuckets(resultData);
                }
            }
        });
    }

    @Override
    public void loadDocument(DocDataBean document, final IDocument.LoadDocumentDetailCallback callback) {
        documentModel.loadDocument(document.docId, new DocumentModel.LoadDocumentCallback() {
            @Override
            public void onDataLoaded(final DocDetailBean docData) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) {
                            callback.onLoadDocumentDetailSuccess(docData);
                        }
                    }
                });
            }

            @Override
            public void onDataLoadFail(final int code, final String msg) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) {
                            callback.onLoadDocumentDetailFail(code, msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Also lets go of the cached picture folders, so the next picker reads them afresh.
     */
    @Override
    public void destroy() {
        destroyed = true;
        // Cancel stops model loads still running; the flag set just before still guards results
        // that were already posted.
        documentModel.cancel();
        DevicePictureManager.destroy();
    }
}
