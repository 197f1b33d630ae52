/*
 * Sends info and debug messages to logcat under one fixed tag; a null message is logged as "null".
 */
package com.zalrerex.common.utils;

import android.util.Log;

/**
 * Debug logging to logcat.
 */
public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
