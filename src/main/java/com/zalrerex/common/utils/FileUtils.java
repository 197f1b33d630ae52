/*
 * Formats byte counts for display, tests paths for existence, copies one file through an 8 KB
 * buffer, and creates folders.
 */
package com.zalrerex.common.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * Human-readable size, e.g. 512B, 1.5KB, 12.34MB.
     */
    public static String getFormatFileSize(long size) {
        if (size < 1024) {
            // Negative sizes show as 0B.
            return Math.max(size, 0) + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        // Divides by 1024 per unit and stops at TB, e.g. 1536 gives 1.5KB and 2^50 bytes gives
        // 1024TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("0.##").format(value) + units[unit];
    }

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Copies src to dest, creating dest's folder; false on failure.
     */
    public static boolean copyFile(File src, File dest) {
        if (src == null || dest == null || !src.isFile()) return false;
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked here; if it failed, the FileOutputStream below
            // throws and the method returns false.
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Removes the partly written copy so a failure leaves no truncated dest.
            dest.delete();
            return false;
        }
    }

    /**
     * Creates the folder (and its parents) if needed and returns it.
     */
    public static File createDir(String path) throws IOException {
        if (TextUtils.isEmpty(path)) {
            throw new IOException("empty path");
        }
        File dir = new File(path);
        // The second isDirectory check accepts a folder that appeared between the first check and
        // mkdirs, since mkdirs returns false when the folder already exists.
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("cannot create folder " + path);
        }
        return dir;
    }
}
