/*
 * Walks external storage recursively on an io thread, collecting files by extension, and publishes
 * progress and the final list on the main looper. A static list holds the last published results
 * across instances. Each scan starts from that list, so a file at the same path reuses its earlier
 * LocalDocInfoBean. Only the presenter's current scan may publish: starting a new scan, stopping
 * or destroying replaces or clears scan. Every posted delivery first checks that it still belongs
 * to the current scan before touching shared state.
 */
package com.zalrerex.cloudlivepublish.presenter;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.zalrerex.cloudlivepublish.interfaces.IScanFiles;
import com.zalrerex.cloudlivepublish.model.bean.LocalDocInfoBean;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Scans the device's shared storage in the background for pdf, Word, Excel and PowerPoint files,
 * skipping hidden folders. The last scan's list is kept for every screen, and a document found
 * again keeps its upload state. The listener hears on the main thread.
 */
public class ScanFilesPreseneterImpl implements IScanFiles.ScanFilesPresenter {
    /**
     * Static, so every presenter instance reads and replaces the same list. It is reset at each
     * scan start and replaced by each delivery.
     */
    private static List<LocalDocInfoBean> scanDocList = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private IScanFiles.OnScanFileCallback callback;
    private Scan scan;

    @Override
    public List<LocalDocInfoBean> getScanDocList() {
        // A copy, so callers can hold it while deliveries swap the list.
        return new ArrayList<>(scanDocList);
    }

    @Override
    public void setOnScanDocListener(IScanFiles.OnScanFileCallback callback) {
        this.callback = callback;
    }

    @Override
    public void doScanLocalDoc() {
        stopScanLocalDoc();
        // The earlier results seed the new scan before the list is reset, so documents found again
        // keep their objects.
        final Scan current = new Scan(scanDocList);
        scan = current;
        // Until the first delivery, getScanDocList returns an empty list.
        scanDocList = new ArrayList<>();
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // fail posts to the main thread, so the callback hears of this only after
            // doScanLocalDoc returns.
            current.fail(-1, "未找到存储卡");
            return;
        }
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                File root = Environment.getExternalStorageDirectory();
                // A null listing of the root is taken as no read access. An empty but readable
                // root gives an empty complete result instead.
                if (root.listFiles() == null) {
                    current.fail(-2, "无法读取存储，请检查存储权限");
                    return;
                }
                // walk returns early once stopped; the final deliver then finds scan no longer
                // pointing at this Scan and publishes nothing.
                current.walk(root);
                current.deliver(true);
            }
        });
    }

    @Override
    public void stopScanLocalDoc() {
        if (scan != null) {
            // The flag is volatile, so the worker's walk sees it between files; deliveries already
            // posted are turned away by the identity check.
            scan.stopped = true;
            scan = null;
        }
    }

    @Override
    public void destroy() {
        stopScanLocalDoc();
        callback = null;
    }

    private static LocalDocInfoBean.FileType typeOf(String name) {
        // Takes the text after the last dot, lower-cased with the root locale. A name without a
        // dot yields the whole name, which matches no case. Example: Report.PDF gives pdf.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (extension) {
            case "pdf":
                return LocalDocInfoBean.FileType.PDF;
            case "doc":
            case "docx":
                return LocalDocInfoBean.FileType.WORD;
            case "xls":
            case "xlsx":
                return LocalDocInfoBean.FileType.EXCEL;
            case "ppt":
            case "pptx":
                return LocalDocInfoBean.FileType.PPT;
            default:
                return null;
        }
    }

    /**
     * One scan: walks on a worker thread and hands its finds to the main thread while it is the
     * presenter's current scan.
     */
    private class Scan {
        volatile boolean stopped;
        private final Map<String, LocalDocInfoBean> known = new HashMap<>();
        private final List<LocalDocInfoBean> found = new ArrayList<>();

        Scan(List<LocalDocInfoBean> earlier) {
            for (LocalDocInfoBean doc : earlier) {
                known.put(doc.getPath(), doc);
            }
        }

        void walk(File dir) {
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (stopped) {
                    return;
                }
                // Hidden entries, files and folders alike, are skipped without descending into
                // them.
                if (file.getName().startsWith(".")) {
                    continue;
                }
                if (file.isDirectory()) {
                    walk(file);
                    continue;
                }
                LocalDocInfoBean.FileType type = typeOf(file.getName());
                if (type != null) {
                    LocalDocInfoBean doc = known.get(file.getPath());
                    // Reusing the known object keeps its upload state; new files get a fresh bean.
                    found.add(doc != null ? doc : new LocalDocInfoBean(file.getPath(), file.getName(), type));
                    // Each find posts a snapshot, so progress arrives once per document found.
                    deliver(false);
                }
            }
        }

        void deliver(final boolean complete) {
            // Copied on the worker thread because found keeps growing after this post.
            final List<LocalDocInfoBean> docs = new ArrayList<>(found);
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (scan != Scan.this) {
                        return;
                    }
                    scanDocList = docs;
                    if (complete) {
                        // A finished scan clears itself, so stopScanLocalDoc has nothing to stop.
                        // scanDocList is set even when there is no callback.
                        scan = null;
                    }
                    if (callback == null) {
                        return;
                    }
                    if (complete) {
                        callback.onScanComplete(docs);
                    } else {
                        callback.onScanning(docs);
                    }
                }
            });
        }

        void fail(final int code, final String hint) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (scan != Scan.this) {
                        return;
                    }
                    // A failed scan leaves scanDocList as the empty list set at its start.
                    scan = null;
                    if (callback != null) {
                        callback.onScanFail(code, hint);
                    }
                }
            });
        }
    }
}
