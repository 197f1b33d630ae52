// Stand-in for Tencent Mars xlog (com.tencent.mars.xlog), which no Maven registry serves.
// The real library is a native, buffered, optionally encrypted logger. This stand-in writes
// plain text lines to <logDir>/<namePrefix>.log with a Java writer; Log sends its lines here.
package com.tencent.mars.xlog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Owns the single open log file. Only the static appender entry point the project uses is
 * public; {@link Log} writes, flushes and closes through the package-private methods.
 */
public class Xlog {

    // Level numbers as xlog defines them: verbose 0 up to error 4.
    static final int LEVEL_VERBOSE = 0;
    static final int LEVEL_DEBUG = 1;
    static final int LEVEL_INFO = 2;
    static final int LEVEL_WARNING = 3;
    static final int LEVEL_ERROR = 4;

    /** Mode 1 is synchronous: every line is flushed at once. Mode 0 (async) buffers. */
    private static final int MODE_SYNC = 1;

    private static final Object LOCK = new Object();
    private static Writer writer;
    private static File file;
    private static int minLevel;
    private static boolean syncMode;

    /**
     * Opens (creating folders as needed) {@code <logDir>/<namePrefix>.log} for appending. A file
     * that is already open is flushed and closed first. cacheDir, cacheDays and pubKey have no
     * effect here: there is no cache folder, no expiry and no encryption.
     */
    public static void appenderOpen(int level, int mode, String cacheDir, String logDir,
                                    String namePrefix, int cacheDays, String pubKey) {
        synchronized (LOCK) {
            close();
            File dir = new File(logDir == null ? "" : logDir);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                android.util.Log.w("Xlog", "cannot create log folder " + dir.getAbsolutePath());
                return;
            }
            String prefix = (namePrefix == null || namePrefix.isEmpty()) ? "xlog" : namePrefix;
            File target = new File(dir, prefix + ".log");
            try {
                writer = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(target, true), StandardCharsets.UTF_8));
                file = target;
                minLevel = level;
                syncMode = mode == MODE_SYNC;
            } catch (IOException e) {
                android.util.Log.w("Xlog", "cannot open log file " + target.getAbsolutePath(), e);
            }
        }
    }

    /**
     * Appends one line if a file is open and the level passes; returns false when no file is
     * open, so the caller can fall back to the console.
     */
    static boolean write(int level, String line) {
        synchronized (LOCK) {
            if (writer == null) {
                return false;
            }
            if (level < minLevel) {
                return true;
            }
            try {
                writer.write(line);
                writer.write('\n');
                if (syncMode) {
                    writer.flush();
                }
            } catch (IOException e) {
                android.util.Log.w("Xlog", "write to " + file + " failed", e);
            }
            return true;
        }
    }

    static void flush() {
        synchronized (LOCK) {
            if (writer == null) {
                return;
            }
            try {
                writer.flush();
            } catch (IOException e) {
                android.util.Log.w("Xlog", "flush of " + file + " failed", e);
            }
        }
    }

    static void close() {
        synchronized (LOCK) {
            if (writer == null) {
                return;
            }
            try {
                writer.close();
            } catch (IOException e) {
                android.util.Log.w("Xlog", "close of " + file + " failed", e);
            }
            writer = null;
            file = null;
        }
    }
}
