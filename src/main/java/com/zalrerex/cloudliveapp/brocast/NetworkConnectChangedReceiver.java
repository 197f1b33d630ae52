package com.zalrerex.cloudliveapp.brocast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zalrerex.cloudliveapp.interfaces.NetworkChangeObserver;
import com.zalrerex.common.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns connectivity broadcasts into onNetworkChange(0 none / 1 Wi-Fi / 2 mobile) calls on the
 * registered observers. Several receivers may be registered at once (one per activity) while the
 * observers are shared, so each observer remembers the last state it was given and is called
 * only when the state differs: one change reaches an observer once. Main thread only.
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    /** Observer to the last state it was notified of (-1: none yet). */
    private static final Map<NetworkChangeObserver, Integer> observers = new LinkedHashMap<>();

    public static void addNetworkChangeObserver(NetworkChangeObserver observer) {
        if (observer != null && !observers.containsKey(observer)) {
            observers.put(observer, -1);
        }
    }

    public static void removeNetworkChangeObserver(NetworkChangeObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        int type = NetworkUtils.getConnectivityStatus(context);
        // A copy, because observers may add or remove themselves from the callback.
        for (NetworkChangeObserver observer : new ArrayList<>(observers.keySet())) {
            Integer last = observers.get(observer);
            if (last == null || last == type) continue;
            observers.put(observer, type);
            observer.onNetworkChange(type);
        }
    }
}
