/*
 * Picks the printer from logConfig.handler: 2 writes to disk, 3 sends to the server, and 1 or any
 * other value prints to the console. A null config yields null, which callers must handle.
 */
package com.zalrerex.liblog;

import com.zalrerex.liblog.interfaces.ILogPrinter;

/**
 * 打印器工厂方法
 */
public class LogPrinterFactory {
    public static ILogPrinter create(LogConfig logConfig) {
        if (logConfig == null) return null;
        ILogPrinter printer;
        switch (logConfig.handler) {
            case 2:
                printer = new DiskPrinter(logConfig);
                break;
            case 3:
                printer = new ServerPrinter(logConfig);
                break;
            case 1:
            default:
                printer = new ConsolePrinter(logConfig);
                break;
        }
        return printer;
    }

}
