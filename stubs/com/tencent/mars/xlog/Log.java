// Stand-in for Tencent Mars xlog (com.tencent.mars.xlog), which no Maven registry serves.
// Static log calls that append "[level][time][pid, tid][tag] message" lines to the file
// Xlog.appenderOpen opened; with no file open they go to android.util.Log instead.
package com.tencent.mars.xlog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Log {

    private static final char[] LEVEL_LETTERS = {'V', 'D', 'I', 'W', 'E'};

    private static final ThreadLocal<SimpleDateFormat> TIME_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        }
    };

    public static void v(String tag, String msg) {
        log(Xlog.LEVEL_VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(Xlog.LEVEL_DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Xlog.LEVEL_INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Xlog.LEVEL_WARNING, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(Xlog.LEVEL_ERROR, tag, msg);
    }

    /** Writes buffered lines to the file. Both values of isSync flush before returning here. */
    public static void appenderFlush(boolean isSync) {
        Xlog.flush();
    }

    /** Flushes and closes the file; later lines go to android.util.Log until the next open. */
    public static void appenderClose() {
        Xlog.close();
    }

    private static void log(int level, String tag, String msg) {
        String line = "[" + LEVEL_LETTERS[level] + "]["
                + TIME_FORMAT.get().format(new Date()) + "]["
                + android.os.Process.myPid() + ", " + Thread.currentThread().getId() + "]["
                + tag + "] " + msg;
        if (!Xlog.write(level, line)) {
            android.util.Log.println(android.util.Log.VERBOSE + level, String.valueOf(tag), String.valueOf(msg));
        }
    }
}
