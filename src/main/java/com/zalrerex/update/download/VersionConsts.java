/*
 * Shared string constants: version keys and the default APK file name that HtDownloadManager uses
 * as its cacheName.
 */
package com.zalrerex.update.download;

public class VersionConsts {
    public static final String KEY_VERSION_NAME = "verName";
    public static final String KEY_VERSION_CODE = "verCode";
    public static final String KEY_VERSION_URL = "url";
    public static final String AppName = "CloudLive.apk";
}
