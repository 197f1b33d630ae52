package com.zalrerex.common.utils;

import android.os.SystemClock;
import android.util.SparseLongArray;

/**
 * Drops repeated clicks: a view id is clickable again only after MIN_INTERVAL ms.
 */
public class ClickManager {
    private static final long MIN_INTERVAL = 500;
    private static final ClickManager INSTANCE = new ClickManager();

    private final SparseLongArray lastClickTimes = new SparseLongArray();

    private ClickManager() {
    }

    public static ClickManager getInstance() {
        return INSTANCE;
    }

    /**
     * True if the click on viewId should be handled; records it as the latest click.
     */
    public synchronized boolean isClickable(int viewId) {
        long now = SystemClock.elapsedRealtime();
        int index = lastClickTimes.indexOfKey(viewId);
        if (index >= 0 && now - lastClickTimes.valueAt(index) < MIN_INTERVAL) {
            return false;
        }
        lastClickTimes.put(viewId, now);
        return true;
    }
}
