package com.zalrerex.common.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * Device helpers.
 */
public class CommonUtils {

    /**
     * Free bytes on the external storage, 0 when it is not mounted or cannot be read.
     */
    public static long getSDCardAvailSize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
