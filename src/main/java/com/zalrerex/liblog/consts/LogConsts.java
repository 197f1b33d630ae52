package com.zalrerex.liblog.consts;

/**
 * 日志公用常量，init 时填入
 */
public class LogConsts {
    public static String uuid;
    public static String packageName;
    public static String appVersion;
    /**
     * Base URL of the log config server, ending in "/"; set by the app at start.
     */
    public static String serverUrl;
}
