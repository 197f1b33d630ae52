/*
 * Keeps a static concurrent map from string keys to LogConfig.User records, which get reads and
 * clear empties; put only returns early on an empty key or one already present.
 */
package com.zalrerex.liblog;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class UserConfigLogCache {
    private static final ConcurrentHashMap<String, LogConfig.User> userMap = new ConcurrentHashMap<String, LogConfig.User>();

    // Only checks the map; nothing is stored here.
    public static void put(final  String key, final String tag) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (userMap.containsKey(key)) {
            return;
        }
    }


    /**
     * Returns null while the map is empty, otherwise the entry for uuid, or null if uuid is
     * absent.
     */
    public static LogConfig.User get(String uuid) {
        if (userMap != null && userMap.size() != 0) {
            return userMap.get(uuid);
        }
        return null;
    }

    public static void clear() {
        userMap.clear();
    }

}
