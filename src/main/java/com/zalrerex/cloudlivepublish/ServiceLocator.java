package com.zalrerex.cloudlivepublish;

import android.util.SparseArray;

/**
 * Services the live parts look up by key instead of passing them along.
 */
public class ServiceLocator {
    /**
     * The screen's OnRtcErrorListener, read by RtcManager when it is built.
     */
    public static final int RTC_ERROR_LISTENER = 4099;

    private static final ServiceLocator instance = new ServiceLocator();
    private final SparseArray<Object> services = new SparseArray<>();

    public static ServiceLocator getInstance() {
        return instance;
    }

    /**
     * Keeps service under key; null removes it.
     */
    public synchronized void register(int key, Object service) {
        if (service == null) {
            services.remove(key);
        } else {
            services.put(key, service);
        }
    }

    public synchronized Object getService(int key) {
        return services.get(key);
    }
}
