package com.zalrerex.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import java.io.File;

/**
 * Starting other apps' activities.
 */
public class ActivityUtils {
    private static final String TAG = "ActivityUtils";
    private static final String APK_MIME = "application/vnd.android.package-archive";

    /**
     * Opens the system installer for the APK at apkPath.
     */
    public static void installApp(Context context, String apkPath) {
        if (context == null || apkPath == null) return;
        File apk = new File(apkPath);
        if (!apk.isFile()) {
            Log.w(TAG, "installApp: no file at " + apkPath);
            return;
        }
        installApp(context, Uri.fromFile(apk));
    }

    /**
     * Opens the system installer for the APK behind uri (file:// or content://).
     */
    public static void installApp(Context context, Uri uri) {
        if (context == null || uri == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_MIME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if ("file".equals(uri.getScheme()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // No FileProvider: drop the VM policy so a file:// Uri may leave the app.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "installApp: no installer", e);
        }
    }
}
