package com.zalrerex.cloudlivepublish.configs;

import android.content.Context;

import com.zalrerex.cloudlivepublish.model.DataRepository;
import com.zalrerex.common.utils.FileUtils;

import java.io.File;
import java.io.IOException;

import okio.ByteString;

/**
 * Recorded-lesson settings of the logged-in user.
 */
public class VODConfig {
    public static String bid;

    /**
     * The folder a live of a course records into, &lt;app files&gt;/vod/&lt;courseId&gt;/&lt;liveId&gt;,
     * created if missing. Kept out of the cache, so clearing the cache spares lessons not yet
     * uploaded.
     */
    public static File getLiveVODResFold(String courseId, String liveId) throws IOException {
        Context context = DataRepository.getContext();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return FileUtils.createDir(base + File.separator + "vod" + File.separator + courseId + File.separator + liveId);
    }

    /**
     * The logged-in user's cache folder, &lt;app cache&gt;/user/&lt;bid&gt;; emptied with the cache.
     */
    public static String getUserCachePath() {
        Context context = DataRepository.getContext();
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        return base + File.separator + "user" + File.separator + bid;
    }

    /**
     * Where the file at url is cached: the same file for the same URL, named by the URL's md5.
     * Not created here.
     */
    public static File getLocalCacheFile(String url) {
        return new File(getUserCachePath() + File.separator + "res", ByteString.encodeUtf8(String.valueOf(url)).md5().hex());
    }
}
