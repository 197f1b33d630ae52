/*
 * Prefixes each message with its caller's class, method, file and line, hands it to any
 * logListener, then writes it to the Android log under sTag. The CourseInfo overload drops the
 * course data and takes the same path.
 */
package com.zalrerex.liblog;

import android.util.Log;

/**
 * 控制台输出，子类重写 printLog(int, String) 改变输出目标
 */
public class ConsolePrinter extends BaseLogPrinter {

    public ConsolePrinter(LogConfig logConfig) {
        super(logConfig);
    }

    @Override
    protected void printLog(CourseInfo cou, int level, String msg, StackTraceElement caller) {
        printLog(level, msg, caller);
    }

    @Override
    protected void printLog(int level, String msg, StackTraceElement caller) {
        // "Class.method(File.java:line) msg"
        printLog(level, caller.getClassName() + "." + caller.getMethodName() + "(" + caller.getFileName() + ":"
                + caller.getLineNumber() + ") " + msg);
    }

    protected void printLog(int level, String msg) {
        // The listener gets every message, whatever its level.
        if (logListener != null) {
            logListener.log(level, msg);
        }
        // 1 to 4 map to debug, info, warn and error. 5 (fatal) also goes to error, and any other
        // value, such as 0, goes to verbose.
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
            case 5:
                Log.e(sTag, msg);
                break;
            default:
                Log.v(sTag, msg);
                break;
        }
    }
}
