package com.zalrerex.cloudlivepublish.presenter;

import android.content.Context;

import com.zalrerex.cloudlivepublish.model.DataRepository;
import com.zalrerex.common.utils.FileUtils;
import com.zalrerex.common.utils.SPUtils;

import java.io.File;

/**
 * The user's settings (drawing, beauty, auto upload of recorded lessons), kept in the
 * DataRepository flags and its preferences, and the app's cache.
 */
public class SettingManager {
    /**
     * The session store under the cache folder, which clearing the cache keeps.
     */
    private static final String SESSION_DIR = "CacheManager";

    /**
     * The application the flags were read for.
     */
    private static Context loadedFor;

    public static boolean isOpenDrawFunction() {
        load();
        return DataRepository.isOpenDraw;
    }

    public static boolean isOpenSkinBlurFunction() {
        load();
        return DataRepository.isSkinBlur;
    }

    public static boolean isOpenUploadAutoFunction() {
        load();
        return DataRepository.isUploadAuto;
    }

    public static void setIsOpenDrawFunction(Context context, boolean open) {
        load();
        DataRepository.isOpenDraw = open;
        SPUtils.put(context, DataRepository.SP_NAME, DataRepository.SP_ISOPENDRAW_KEY, open);
    }

    public static void setIsOpenSkinBlurFunction(Context context, boolean open) {
        load();
        DataRepository.isSkinBlur = open;
        SPUtils.put(context, DataRepository.SP_NAME, DataRepository.SP_ISOPENSKINBLUR_KEY, open);
    }

    public static void setIsOpenUploadAutoFunction(Context context, boolean open) {
        load();
        DataRepository.isUploadAuto = open;
        SPUtils.put(context, DataRepository.SP_NAME, DataRepository.SP_ISUPLOADAUTO_KEY, open);
    }

    /**
     * The size of the app's cache folders, e.g. "0B" or "1.5MB".
     */
    public static String getCacheSize() {
        long size = 0;
        for (File dir : cacheDirs()) {
            size += sizeOf(dir);
        }
        return FileUtils.getFormatFileSize(size);
    }

    /**
     * Empties the app's cache folders, all but the login session.
     */
    public static void clearCache() {
        for (File dir : cacheDirs()) {
            File[] files = dir.listFiles();
            for (File file : files != null ? files : new File[0]) {
                if (!file.getName().equals(SESSION_DIR)) {
                    delete(file);
                }
            }
        }
    }

    private static File[] cacheDirs() {
        Context context = DataRepository.getContext();
        if (context == null) {
            return new File[0];
        }
        File external = context.getExternalCacheDir();
        return external != null ? new File[]{context.getCacheDir(), external} : new File[]{context.getCacheDir()};
    }

    private static long sizeOf(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        for (File file : files != null ? files : new File[0]) {
            if (file.getName().equals(SESSION_DIR)) {
                continue;
            }
            size += file.isDirectory() ? sizeOf(file) : file.length();
        }
        return size;
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        for (File child : files != null ? files : new File[0]) {
            delete(child);
        }
        file.delete();
    }

    /**
     * Reads the stored flags once per application; unset ones take DataRepository's defaults
     * (drawing on, beauty off, auto upload on).
     */
    private static synchronized void load() {
        Context context = DataRepository.getContext();
        if (context == null || context == loadedFor) {
            return;
        }
        loadedFor = context;
        DataRepository.isOpenDraw = (Boolean) SPUtils.get(context, DataRepository.SP_NAME, DataRepository.SP_ISOPENDRAW_KEY, true);
        DataRepository.isSkinBlur = (Boolean) SPUtils.get(context, DataRepository.SP_NAME, DataRepository.SP_ISOPENSKINBLUR_KEY, false);
        DataRepository.isUploadAuto = (Boolean) SPUtils.get(context, DataRepository.SP_NAME, DataRepository.SP_ISUPLOADAUTO_KEY, true);
    }
}
