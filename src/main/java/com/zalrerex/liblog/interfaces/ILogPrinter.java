/*
 * Contract for the logger's printers: the logger checks isLoggable for a level before calling log,
 * and calls release when it shuts down.
 */
package com.zalrerex.liblog.interfaces;

import com.zalrerex.liblog.CourseInfo;
import com.zalrerex.liblog.LogConfig;

/**
 * 打印器接口
 */
public interface ILogPrinter {
    void log(int level, String msg, Throwable tr);

    void log(CourseInfo cou, int level, String msg, Throwable tr);

    boolean isLoggable(int priority);

    void release();

    LogConfig getConfig();
}
