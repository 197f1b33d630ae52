/*
 * Writes log lines to files through Mars xlog, opening the appender in the constructor and closing
 * it in release(). Each line handed to printLog(level, msg), which overrides the ConsolePrinter
 * version, goes to the LogListener first and then to the xlog call for its level. commit() only
 * flushes xlog's buffered output; nothing is batched or sent.
 */
package com.zalrerex.liblog;

import android.os.Environment;
import android.text.TextUtils;

import com.zalrerex.liblog.interfaces.ICommitable;
import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.Xlog;

import java.io.File;

/**
 * 存储到本地的日志，采用Mars实现
 */
public class DiskPrinter extends ConsolePrinter implements ICommitable {
    private boolean logOpen = false;

    public DiskPrinter(LogConfig logConfig) {
        super(logConfig);
        initXLog();
    }

    private void initXLog() {
        // Writes to logConfig.folderPath, or to a "log" folder on external storage, with the file
        // prefix "zalrerex_log".
        Xlog.appenderOpen(0, 0, "",
                (logConfig != null && !TextUtils.isEmpty(logConfig.folderPath)) ? logConfig.folderPath : (Environment.getExternalStorageDirectory().getAbsolutePath() +  File.separator + "log"), "zalrerex_log", 0, "");
        // Tracks whether the appender is open, so release() closes it only once.
        logOpen = true;
    }

    @Override
    public synchronized void commit() {
        Log.appenderFlush(false);
    }

    private void closeXLog() {
        Log.appenderClose();
        logOpen = false;
    }

    @Override
    protected void printLog(int level, String msg) {
        if(logListener != null) {
            logListener.log(level, msg);
        }
        // Levels 1 to 4 map to debug, info, warn and error, level 5 is also written as error, and
        // any other level goes only to the listener.
        switch (level) {
            case 1:
                Log.d(sTag, msg);
                break;
            case 2:
                Log.i(sTag, msg);
                break;
            case 3:
                Log.w(sTag, msg);
                break;
            case 4:
                Log.e(sTag, msg);
                break;
            case 5:
                Log.e(sTag, msg);
                break;
            default:
                break;
        }
    }

    @Override
    public void release() {
        // Runs the parent release first, then closes the file appender if it is still open.
        super.release();
        if(logOpen) {
            closeXLog();
        }
    }
}
