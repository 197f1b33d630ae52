/*
 * Queues local documents and runs them one at a time through DocumentUploader, which reports
 * upload progress, then conversion progress, then an end. startUploadAndCover appends to a FIFO
 * queue and next() starts its head only when nothing is current. Every status or progress change
 * goes through change(), which writes it into the bean and then tells each observer. finish clears
 * current and pulls the next document, so the queue drains without outside calls. The stop methods
 * either drop a queued document or cancel the running one.
 */
package com.zalrerex.cloudlivepublish.presenter;

import com.zalrerex.cloudlivepublish.interfaces.IUploadDoc;
import com.zalrerex.cloudlivepublish.model.DocumentUploader;
import com.zalrerex.cloudlivepublish.model.bean.LocalDocInfoBean;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Uploads local documents into the user's library one at a time and follows their conversion,
 * keeping each document's status and progress (see LocalDocInfoBean) and telling the observers.
 * Runs on the main thread.
 */
public class UploadDocPresenterImpl implements IUploadDoc.UploadDocPresenter {
    private final Set<IUploadDoc.IUploadObserver> observers = new LinkedHashSet<>();
    private final LinkedList<LocalDocInfoBean> queue = new LinkedList<>();
    private LocalDocInfoBean current;
    private DocumentUploader uploader;

    @Override
    public boolean isUploadOrCovering() {
        // True while a document is running or still waiting.
        return current != null || !queue.isEmpty();
    }

    @Override
    public void addObserver(IUploadDoc.IUploadObserver observer) {
        observers.add(observer);
    }

    @Override
    public void startUploadAndCover(LocalDocInfoBean info) {
        // The running one is matched by identity; queued ones are matched with equals through
        // contains, so adding one twice does nothing.
        if (info == current || queue.contains(info)) {
            return;
        }
        queue.add(info);
        // Status 3 is set while queued; when nothing runs, next() replaces it with 4 at once.
        change(info, 3, 0);
        next();
    }

    @Override
    public void stopUploadOrCover(LocalDocInfoBean info) {
        if (info == current) {
            uploader.cancel();
            current = null;
            // The running document keeps the progress it reached, while a queued one is reset to
            // 0.
            change(info, 2, info.getProgress());
            next();
        } else if (queue.remove(info)) {
            change(info, 2, 0);
        }
    }

    @Override
    public void stopAll() {
        while (!queue.isEmpty()) {
            // The queue is emptied first, from its tail, so the next() that stopUploadOrCover
            // calls finds nothing to start.
            change(queue.removeLast(), 2, 0);
        }
        if (current != null) {
            stopUploadOrCover(current);
        }
    }

    @Override
    public void destroy() {
        stopAll();
        observers.clear();
    }

    private void next() {
        if (current != null || queue.isEmpty()) {
            return;
        }
        final LocalDocInfoBean info = queue.removeFirst();
        current = info;
        change(info, 4, 0);
        // The listener holds this info, so each callback updates the document it was built for.
        uploader = new DocumentUploader(info.getPath(), new DocumentUploader.Listener() {
            @Override
            public void onUploadProgress(int percent) {
                change(info, 4, percent);
            }

            @Override
            public void onConvertProgress(int percent) {
                change(info, 7, percent);
            }

            @Override
            public void onDone() {
                finish(info, 8);
            }

            @Override
            public void onFail(int step, String msg) {
                // Status 5 marks a failure in the upload step; a failure in any other step gets 9.
                finish(info, step == DocumentUploader.STEP_UPLOAD ? 5 : 9);
            }
        });
        uploader.start();
    }

    private void finish(LocalDocInfoBean info, int status) {
        current = null;
        // Success forces 100; a failure keeps the last progress, e.g. a conversion failing at 40
        // reports 40.
        change(info, status, status == 8 ? 100 : info.getProgress());
        next();
    }

    private void change(LocalDocInfoBean info, int status, int progress) {
        info.setStatus(status);
        info.setProgress(progress);
        // Iterates a copy so an observer that adds another during the call does not break the
        // loop.
        for (IUploadDoc.IUploadObserver observer : new ArrayList<>(observers)) {
            observer.onUploadInfoChange(info);
        }
    }
}
