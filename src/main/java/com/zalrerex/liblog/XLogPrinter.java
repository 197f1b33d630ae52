/*
 * Sends log lines to the Mars xlog appender. The constructor opens the appender right away, under
 * the config's folder path, or under external storage when the config is null or its path is
 * empty. printLog first notifies any listener and then writes by level. release closes the
 * appender only if it was opened.
 */
package com.zalrerex.liblog;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.Xlog;

public class XLogPrinter extends ConsolePrinter {
    private boolean logOpen = false;

    public XLogPrinter(LogConfig logConfig) {
        super(logConfig);
        initXLog();
    }

    private void initXLog() {
        Xlog.appenderOpen(0, 0, "",
                logConfig == null || TextUtils.isEmpty(logConfig.folderPath) ?
                        Environment.getExternalStorageDirectory().getAbsolutePath() :
                        logConfig.folderPath,
                "zalrerex_log", 0, "");
        // logOpen is set only after appenderOpen returns, and release checks it so that it closes
        // only an appender that this printer opened.
        logOpen = true;
    }

    private void closeXLog() {
        Log.appenderClose();
        logOpen = false;
    }

    @Override
    protected void printLog(int logLevel, String msg) {
        if (logListener != null) {
            logListener.log(logLevel, msg);
        }
        // Levels 4 and 5 both go to Log.e. Level 0, and any value outside 1 to 5, falls to default
        // and is not written, although the listener has already received it.
        switch (logLevel) {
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
        super.release();
        if (logOpen) {
            closeXLog();
        }
    }
}
