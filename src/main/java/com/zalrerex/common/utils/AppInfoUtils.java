package com.zalrerex.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Version, package and device identity of the running app.
 */
public class AppInfoUtils {
    private static final String SP_NAME = "app_info";
    private static final String KEY_UUID = "uuid";
    /** Returned when no hardware address can be read, as Android itself does since 6.0. */
    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /**
     * versionName from the manifest, "" when it cannot be read.
     */
    public static String getVerName(Context context) {
        try {
            String name = getPackageInfo(context).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * versionCode from the manifest, -1 when it cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static int getVerCode(Context context) {
        try {
            return getPackageInfo(context).versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * A random id made on first use and kept in the app's preferences, so it stays the same
     * until the app data is cleared.
     */
    public static synchronized String getUuId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_UUID, null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    /**
     * MAC address of wlan0 (or of the first interface that has one) as "aa:bb:cc:dd:ee:ff";
     * never null.
     */
    public static String getMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            String fallback = null;
            for (NetworkInterface ni : interfaces) {
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) continue;
                String text = formatMac(mac);
                if ("wlan0".equalsIgnoreCase(ni.getName())) {
                    return text;
                }
                if (fallback == null && !ni.isLoopback()) {
                    fallback = text;
                }
            }
            if (fallback != null) return fallback;
        } catch (Exception e) {
            // fall through to the default
        }
        return DEFAULT_MAC;
    }

    private static String formatMac(byte[] mac) {
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
            if (sb.length() > 0) sb.append(':');
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
