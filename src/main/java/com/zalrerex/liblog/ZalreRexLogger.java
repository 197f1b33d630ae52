/*
 * Static front end that sends each log call out to a list of printers. init builds the default
 * folder, records app identity in LogConsts, applies the level, creates the console and disk
 * configs and printers as enabled, and registers the crash handler. initServerLog later fetches a
 * server config and adds or updates a server printer. Configs are kept in logConfigSparseArray by
 * handler number, and ensureLogPrinter adds a printer only when none of that handler's type is in
 * the list. Every level method ends in the synchronized log(), and release undoes all of it.
 */
package com.zalrerex.liblog;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zalrerex.common.utils.AppInfoUtils;
import com.zalrerex.liblog.consts.LogConsts;
import com.zalrerex.liblog.consts.LogLevel;
import com.zalrerex.liblog.interfaces.Callback;
import com.zalrerex.liblog.interfaces.ICommitable;
import com.zalrerex.liblog.interfaces.ILogPrinter;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ZalreRexLogger {
    /**
     * Iterators see a snapshot, so adding a printer never disturbs a loop that is already running
     * over the list.
     */
    private static List<ILogPrinter> logPrinterList = new CopyOnWriteArrayList<>();
    /**
     * The last level given to setLogLevel, which ensureConsoleConfig and ensureDiskConfig read
     * when they first build a config.
     */
    private static LogLevel sLogLevel;
    private static String sDefaultFolderPath;
    /**
     * True only after a server config load succeeds; while it is false, log() skips every
     * ServerPrinter.
     */
    private static boolean sIsInit;
    /**
     * Keyed by handler number (1 console, 2 disk, 3 server), and each key holds the first config
     * stored for that handler.
     */
    private static SparseArray<LogConfig> logConfigSparseArray = new SparseArray<>();
    /**
     * The last server config passed to ensureServicePrinter, so a repeat that is equal by
     * LogConfig.equals is skipped.
     */
    private static LogConfig serviceConfigCache;
    /**
     * Kept here so that printers added later receive the same listener.
     */
    private static BaseLogPrinter.LogListener logListener;

    /**
     * Console output only, with file logging off and the default folder.
     */
    public static void init(Context context, LogLevel level, boolean isConsoleLogEnable) {
        init(context, level, isConsoleLogEnable, false);
    }

    /**
     * File logging only, with console output off and the caller's folder.
     */
    public static void init(Context context, LogLevel level, boolean isFileLogEnable, String folderPath) {
        init(context, level, false, isFileLogEnable, folderPath);
    }

    public static void init(Context context, LogLevel level, boolean isConsoleLogEnable, boolean isFileLogEnable) {
        init(context, level, isConsoleLogEnable, isFileLogEnable, "");
    }

    /**
     * The folder must be set before the enable calls below, because ensureConsoleConfig and
     * ensureDiskConfig copy sDefaultFolderPath when they create a config. An empty folderPath
     * gives external storage/<package name>/log.
     */
    public static void init(Context context, LogLevel level, boolean isConsoleLogEnable, boolean isFileLogEnable, String folderPath) {
        sDefaultFolderPath = TextUtils.isEmpty(folderPath) ? Environment.getExternalStorageDirectory()
                .getAbsolutePath() + File.separator + context.getPackageName() + File.separator + "log" : folderPath;

        LogConsts.uuid = AppInfoUtils.getUuId(context);
        LogConsts.packageName = AppInfoUtils.getPackageName(context);
        LogConsts.appVersion = AppInfoUtils.getVerName(context);

        // The level is applied before the configs exist so that they get transfer(level) when
        // created. A second init reuses the configs already present and does not change their
        // folder.
        setLogLevel(level);
        setConsoleLogEnable(isConsoleLogEnable);
        setFileLogEnable(isFileLogEnable);

        CrashHandler.getInstance().register();
    }

    /**
     * Hands the token to LogConfigLoader, and only the callback below changes sIsInit or adds a
     * server printer.
     */
    public static void initServerLog(String accessToken) {
        LogConfigLoader configLoader = new LogConfigLoader();
        configLoader.loadLogConfig(accessToken, new Callback<LogConfig>() {
            @Override
            public void success(LogConfig config) {
                // This is set before the enable check, so even a disabled server config marks the
                // server load as done.
                sIsInit = true;
                config = setDefaultServerLogConfig(config);
                if (config == null || config.enable != 1) {
                    return;
                }
                ensureServicePrinter(config);
            }

            @Override
            public void failed(String errMsg) {
                // After a failed load, log() keeps every ServerPrinter silent.
                sIsInit = false;
            }
        });
    }

    /**
     * Stores the listener and passes it to each ConsolePrinter in the list, which includes
     * XLogPrinter because it extends ConsolePrinter.
     */
    public static void setLogListener(BaseLogPrinter.LogListener listener) {
        logListener = listener;
        for (ILogPrinter printer : logPrinterList) {
            if (printer instanceof ConsolePrinter) {
                ((ConsolePrinter) printer).setLogListener(listener);
            }
        }
    }

    /**
     * folderPath is set before the enable check, so a disabled config returns null but still has
     * its path overwritten. A zero queueSize becomes 20 and a zero queueTime becomes 100 (seconds).
     */
    private static LogConfig setDefaultServerLogConfig(LogConfig config) {
        config.folderPath = sDefaultFolderPath;
        if (config.enable != 1) {
            return null;
        }

        // A missing handlerConfig is created so that the queue defaults below always have an
        // object to fill.
        if (config.handlerConfig == null) {
            config.handlerConfig = new LogConfig.HandlerConfig();
        }
        config.handlerConfig.queueSize = config.handlerConfig.queueSize == 0 ? 20 : config.handlerConfig.queueSize;
        config.handlerConfig.queueTime = config.handlerConfig.queueTime == 0 ? 100 : config.handlerConfig.queueTime;
        return config;
    }

    /**
     * A config equal to the cached one ends the call here, so repeated loads with the same
     * settings do nothing. A changed config replaces the cache and goes through ensureLogPrinter
     * under its own handler number.
     */
    private static void ensureServicePrinter(LogConfig config) {
        if (config == null || (serviceConfigCache != null && serviceConfigCache.equals(config))) {
            return;
        }
        serviceConfigCache = config;
        ensureLogPrinter(serviceConfigCache);
    }

    /**
     * Scans the list for a printer matching config.handler. If one exists nothing new is built;
     * otherwise LogPrinterFactory builds one.
     */
    private static void ensureLogPrinter(LogConfig config) {
        if (config == null) {
            return;
        }

        // handler 1: console, 2: disk, 3: server
        boolean isHandled = false;
        // The loop never breaks, so with handler 3 every ServerPrinter in the list receives the
        // new config, not just the first one.
        for (ILogPrinter printer : logPrinterList) {
            if (config.handler == 2 && (printer instanceof DiskPrinter)) {
                isHandled = true;
            } else if (config.handler == 1 && (printer instanceof ConsolePrinter) && !(printer instanceof
                    DiskPrinter)) {
                isHandled = true;
            } else if (config.handler == 3 && (printer instanceof ServerPrinter)) {
                isHandled = true;
                ((ServerPrinter) printer).setLogConfig(config);
            } else {
                continue;
            }
        }
        if (isHandled) {
            return;
        }

        ILogPrinter logPrinter = LogPrinterFactory.create(config);
        // The slot is filled only when it is empty, so the first config stored for a handler
        // stays. For handlers 1 and 2 this is the same object that ensureConsoleConfig or
        // ensureDiskConfig already stored.
        if (logConfigSparseArray.get(config.handler) == null) {
            logConfigSparseArray.put(config.handler, config);
        }
        // A null from the factory adds nothing to the list, although the config was already
        // recorded above.
        if (logPrinter != null) {
            logPrinterList.add(logPrinter);
            // A listener set before this printer existed applies to it as well.
            setLogListener(logListener);
        }
    }

    /**
     * Each (int, String) overload drops the code argument and logs the message alone.
     */
    public static void v(int code, String msg) {
        v(msg);
    }

    /**
     * Verbose has no CourseInfo, Throwable or fromNet variants, so it always logs with no course
     * info and fromNet false.
     */
    public static void v(String msg) {
        log(0, msg, null);
    }

    public static void d(int code, String msg) {
        d(msg);
    }

    public static void d(String msg) {
        d(msg, null);
    }

    /**
     * fromNet true keeps the message away from every ServerPrinter in log(), while the other
     * printers still receive it.
     */
    public static void d(String msg, boolean fromNet) {
        d(msg, null, fromNet);
    }

    /**
     * Passing null as the first argument selects the CourseInfo overload, since no other d
     * overload takes three arguments with a Throwable last.
     */
    public static void d(String msg, Throwable throwable) {
        d(null, msg, throwable);
    }

    public static void d(String msg, Throwable throwable, boolean fromNet) {
        d(null, msg, throwable, fromNet);
    }

    public static void d(CourseInfo courseInfo, String msg) {
        d(courseInfo, msg, null);
    }

    public static void d(CourseInfo courseInfo, String msg, boolean fromNet) {
        d(courseInfo, msg, null, fromNet);
    }

    /**
     * Overloads without fromNet pass false, so these messages can reach server printers once
     * sIsInit is true.
     */
    public static void d(CourseInfo courseInfo, String msg, Throwable throwable) {
        log(1, msg, courseInfo, throwable);
    }

    public static void d(CourseInfo courseInfo, String msg, Throwable throwable, boolean fromNet) {
        log(1, msg, courseInfo, throwable, fromNet);
    }

    public static void i(int code, String msg) {
        i(msg);
    }

    public static void i(String msg) {
        i(msg, null);
    }

    public static void i(String msg, boolean fromNet) {
        i(msg, null, fromNet);
    }

    public static void i(String msg, Throwable throwable) {
        i(null, msg, throwable);
    }

    public static void i(String msg, Throwable throwable, boolean fromNet) {
        i(null, msg, throwable, fromNet);
    }

    public static void i(CourseInfo courseInfo, String msg) {
        i(courseInfo, msg, null);
    }

    public static void i(CourseInfo courseInfo, String msg, boolean fromNet) {
        i(courseInfo, msg, null, fromNet);
    }

    /**
     * Info is level 2 for isLoggable, one above debug, so a config at level 2 still gets these
     * messages if isLoggable admits levels at or above it.
     */
    public static void i(CourseInfo courseInfo, String msg, Throwable throwable) {
        log(2, msg, courseInfo, throwable);
    }

    public static void i(CourseInfo courseInfo, String msg, Throwable throwable, boolean fromNet) {
        log(2, msg, courseInfo, throwable, fromNet);
    }

    public static void w(int code, String msg) {
        w(msg);
    }

    public static void w(String msg) {
        w(msg, null);
    }

    public static void w(String msg, boolean fromNet) {
        w(msg, null, fromNet);
    }

    public static void w(String msg, Throwable throwable) {
        w(null, msg, throwable);
    }

    public static void w(String msg, Throwable throwable, boolean fromNet) {
        w(null, msg, throwable, fromNet);
    }

    public static void w(CourseInfo courseInfo, String msg) {
        w(courseInfo, msg, null);
    }

    public static void w(CourseInfo courseInfo, String msg, boolean fromNet) {
        w(courseInfo, msg, null, fromNet);
    }

    /**
     * Warn and error each follow the same chain as debug and info, differing only in the level
     * number.
     */
    public static void w(CourseInfo courseInfo, String msg, Throwable throwable) {
        log(3, msg, courseInfo, throwable);
    }

    public static void w(CourseInfo courseInfo, String msg, Throwable throwable, boolean fromNet) {
        log(3, msg, courseInfo, throwable, fromNet);
    }

    public static void e(int code, String msg) {
        e(msg);
    }

    public static void e(String msg) {
        e(msg, null);
    }

    public static void e(String msg, boolean fromNet) {
        e(msg, null, fromNet);
    }

    public static void e(String msg, Throwable throwable) {
        e(null, msg, throwable);
    }

    public static void e(String msg, Throwable throwable, boolean fromNet) {
        e(null, msg, throwable, fromNet);
    }

    public static void e(CourseInfo courseInfo, String msg) {
        e(courseInfo, msg, null);
    }

    public static void e(CourseInfo courseInfo, String msg, boolean fromNet) {
        e(courseInfo, msg, null, fromNet);
    }

    public static void e(CourseInfo courseInfo, String msg, Throwable throwable) {
        log(4, msg, courseInfo, throwable);
    }

    public static void e(CourseInfo courseInfo, String msg, Throwable throwable, boolean fromNet) {
        log(4, msg, courseInfo, throwable, fromNet);
    }

    /**
     * Fatal has no (int, String) overload, unlike the other levels, and XLogPrinter writes it with
     * Log.e, the same as error.
     */
    public static void f(String msg) {
        f(msg, null);
    }

    public static void f(String msg, boolean fromNet) {
        f(msg, null, fromNet);
    }

    public static void f(String msg, Throwable throwable) {
        f(null, msg, throwable);
    }

    public static void f(String msg, Throwable throwable, boolean fromNet) {
        f(null, msg, throwable, fromNet);
    }


    public static void f(CourseInfo courseInfo, String msg) {
        f(courseInfo, msg, null);
    }

    public static void f(CourseInfo courseInfo, String msg, boolean fromNet) {
        f(courseInfo, msg, null, fromNet);
    }

    public static void f(CourseInfo courseInfo, String msg, Throwable throwable) {
        log(5, msg, courseInfo, throwable);
    }

    public static void f(CourseInfo courseInfo, String msg, Throwable throwable, boolean fromNet) {
        log(5, msg, courseInfo, throwable, fromNet);
    }

    /**
     * The numeric level runs 0 verbose, 1 debug, 2 info, 3 warn, 4 error, 5 fatal, matching transfer().
     */
    synchronized private static void log(int logLevel, String msg, Throwable throwable) {
        log(logLevel, msg, null, throwable);
    }

    synchronized private static void log(int logLevel, String msg, CourseInfo courseInfo, Throwable throwable) {
        log(logLevel, msg, courseInfo, throwable, false);
    }

    /**
     * All three log overloads are synchronized on the class, so calls made through this entry
     * point reach the printers one at a time.
     */
    synchronized private static void log(int logLevel, String msg, CourseInfo courseInfo, Throwable throwable,
                                         boolean fromNet) {
        // An empty list, for example before init or after release, drops the message.
        if (logPrinterList == null || logPrinterList.size() == 0) {
            return;
        }

        for (ILogPrinter logPrinter : logPrinterList) {
            // Server printers are skipped until initServerLog succeeds, and always for fromNet
            // messages.
            if (logPrinter instanceof ServerPrinter && (!sIsInit || fromNet)) {
                continue;
            }

            // Each printer applies its own level filter, so one call can reach the console but not
            // the disk.
            if (!logPrinter.isLoggable(logLevel)) {
                continue;
            }

            logPrinter.log(courseInfo, logLevel, msg, throwable);
        }
    }

    /**
     * Every ICommitable printer in the list is committed.
     */
    public static void commit() {
        for (ILogPrinter printer : logPrinterList) {
            if (printer instanceof ICommitable) {
                ((ICommitable) printer).commit();
            }
        }
    }

    public static void setConsoleEnable(boolean isOpen) {
        setConsoleLogEnable(isOpen);
    }

    public static void setDiskLogEnable(boolean isOpen) {
        setFileLogEnable(isOpen);
    }

    /**
     * Creates the console config on first use. Disabling only clears enable and never builds a
     * printer, while enabling builds one if it is missing.
     */
    public static void setConsoleLogEnable(boolean isOpen) {
        LogConfig config = ensureConsoleConfig();
        // A disabled printer stays in the list but isLoggable() turns false.
        config.enable = isOpen ? 1 : 0;
        if (isOpen) {
            ensureLogPrinter(config);
        }
    }

    public static void setFileLogEnable(boolean isOpen) {
        LogConfig config = ensureDiskConfig();
        config.enable = isOpen ? 1 : 0;
        if (isOpen) {
            ensureLogPrinter(config);
        }
    }

    /**
     * Only the console and disk configs take the new level, and a server config keeps the level it
     * arrived with. Before init creates those configs, only sLogLevel changes, and the ensure
     * methods read it later.
     */
    public static void setLogLevel(LogLevel level) {
        sLogLevel = level;

        int value = transfer(level);
        LogConfig console = logConfigSparseArray.get(1);
        if (console != null) {
            console.globalLogLevel = value;
        }
        LogConfig file = logConfigSparseArray.get(2);
        if (file != null) {
            file.globalLogLevel = value;
        }
    }

    /**
     * The config is created enabled, and setConsoleLogEnable overwrites enable right after this
     * returns.
     */
    private static LogConfig ensureConsoleConfig() {
        LogConfig config = logConfigSparseArray.get(1);
        if (config == null) {
            config = new LogConfig();
            config.handler = 1;
            config.enable = 1;
            config.folderPath = sDefaultFolderPath;
            config.globalLogLevel = transfer(sLogLevel);
            logConfigSparseArray.put(1, config);
        }
        return config;
    }

    private static LogConfig ensureDiskConfig() {
        LogConfig config = logConfigSparseArray.get(2);
        if (config == null) {
            config = new LogConfig();
            config.handler = 2;
            config.enable = 1;
            config.folderPath = sDefaultFolderPath;
            config.globalLogLevel = transfer(sLogLevel);
            logConfigSparseArray.put(2, config);
        }
        return config;
    }

    /**
     * Any other value, including null, gives 10, which is above every level the log methods use.
     * sLogLevel is null until setLogLevel runs, so a config built before then gets 10.
     */
    private static int transfer(LogLevel level) {
        if (level == LogLevel.ALL) {
            return 0;
        } else if (level == LogLevel.DEBUG) {
            return 1;
        } else if (level == LogLevel.INFO) {
            return 2;
        } else if (level == LogLevel.WARN) {
            return 3;
        } else if (level == LogLevel.ERROR) {
            return 4;
        } else if (level == LogLevel.FATAL) {
            return 5;
        } else {
            return 10;
        }
    }

    /**
     * Returns the class to its state before init. The folder, server cache and sIsInit are reset,
     * each printer is released and then dropped, and the configs are forgotten, so a later init
     * builds fresh console and disk configs and printers. logListener and sLogLevel are not reset
     * and carry over.
     */
    public static void release() {
        sIsInit = false;
        sDefaultFolderPath = null;
        serviceConfigCache = null;

        if (logPrinterList != null && logPrinterList.size() > 0) {
            for (ILogPrinter logPrinter : logPrinterList) {
                logPrinter.release();
            }
            logPrinterList.clear();
        }
        // The configs are cleared as well, so the ensure methods recreate them with the next
        // folder path instead of reusing the old ones.
        logConfigSparseArray.clear();
        CrashHandler.getInstance().unregister();
    }

    public interface UserConfigCallback {
        void success(LogConfig.User user);
    }
}
