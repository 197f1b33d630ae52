package com.zalrerex.liblog;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class UserConfigLogCache {
    private static final ConcurrentHashMap<String, LogConfig.User> logInfoConcurrentHashMap = new ConcurrentHashMap<String, LogConfig.User>();

    // Only checks the map; nothing is stored here.
    public static void put(final  String key, final String tag) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (logInfoConcurrentHashMap.containsKey(key)) {
            return;
        }
    }


    /**
     * Returns null both when the map is empty and when it has no entry for uuid.
     */
    public static LogConfig.User get(String uuid) {
        if (logInfoConcurrentHashMap != null && logInfoConcurrentHashMap.size() != 0) {
            return logInfoConcurrentHashMap.get(uuid);
        }
        return null;
    }

    /**
     * Drops every cached user entry.
     */
    public static void clear() {
        logInfoConcurrentHashMap.clear();
    }

}
