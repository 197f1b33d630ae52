/*
 * Checks and requests Android runtime permissions, and turns the system's asynchronous answer into
 * a single granted or refused call on a PermissionCallback. requestPermissions drops the
 * permissions already held. It then either answers at once, or stores the callback in one static
 * slot and asks the system. The activity's forwarded onRequestPermissionsResult later takes the
 * callback out of that slot and reports whether every result was granted. Because the slot holds
 * one callback, a new request made before the answer arrives replaces the earlier callback.
 */
package com.zalrerex.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests. The activity must forward its onRequestPermissionsResult to
 * {@link #onRequestPermissionsResult}; the pending callback then fires once.
 */
public class PermissionsManager {
    private static final int REQUEST_CODE = 0x7A01;

    /**
     * Shared by all callers, and cleared before each result is delivered, so a stored callback
     * fires at most once.
     */
    private static PermissionCallback pendingCallback;

    public static boolean hasPermissions(Context context, String... permissions) {
        if (permissions == null) return true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True if the system advises a rationale for any of the permissions (one was refused
     * before without "don't ask again").
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        if (permissions == null) return false;
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requests the permissions not yet granted; the callback fires at once if none is missing.
     */
    public static void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            pendingCallback = null;
            if (callback != null) callback.permissionGranted();
            return;
        }
        // Only the missing permissions are asked for, so grantResults later covers just those.
        pendingCallback = callback;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes belong to other requesters and leave the pending
        // callback in place.
        if (requestCode != REQUEST_CODE) return;
        PermissionCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback == null) return;
        // An empty or null result array counts as refused; otherwise one denied entry is enough,
        // e.g. {GRANTED, DENIED} gives permissionRefused.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            callback.permissionGranted();
        } else {
            callback.permissionRefused();
        }
    }
}
