/*
 * Decodes image files at a reduced size, optionally turned upright per EXIF, shrinks bitmaps to
 * fit a bounding box, and writes them as PNG or JPEG. Both decoding and scaling pass the requested
 * box through orientedBounds, which turns it to match the picture. Decoding then picks a
 * power-of-two sample size, and scaling picks an exact ratio. Wherever a new bitmap is made, the
 * input bitmap is recycled, so callers must keep only the returned one.
 */
package com.zalrerex.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Decoding, scaling and saving of bitmaps. Bounds are matched to the picture's orientation:
 * with 800 x 600, a portrait picture is fitted into 600 x 800.
 */
public class BitmapUtils {

    /**
     * Decodes path, subsampled so it is not needlessly larger than reqWidth x reqHeight; when
     * autoRotate is set the EXIF orientation is applied. Null if the file cannot be decoded.
     */
    public static Bitmap decodeBitmapFromFile(String path, int reqWidth, int reqHeight, boolean autoRotate) {
        if (path == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels; a zero or negative size
        // means the file is not a decodable image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int degree = autoRotate ? readDegree(path) : 0;
        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;
        // For a quarter turn the displayed width and height are swapped, so the sample size is
        // chosen for the picture as it will be shown.
        if (degree == 90 || degree == 270) {
            int t = srcWidth;
            srcWidth = srcHeight;
            srcHeight = t;
        }
        options.inSampleSize = calculateInSampleSize(srcWidth, srcHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return its input unchanged, and recycling it then would destroy the
        // result.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Scales bitmap down, keeping its aspect ratio, to fit maxWidth x maxHeight; a bitmap that
     * already fits is returned as is.
     */
    public static Bitmap scaleBimtap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null || maxWidth <= 0 || maxHeight <= 0) return bitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] bounds = orientedBounds(width, height, maxWidth, maxHeight);
        // The smaller of the two ratios keeps the whole picture inside the box, e.g. 1000x750 into
        // 800x600 gives 0.8 and 800x600; a ratio of 1 or more means it already fits and is never
        // enlarged.
        float scale = Math.min((float) bounds[0] / width, (float) bounds[1] / height);
        if (scale >= 1f) {
            return bitmap;
        }
        int dstWidth = Math.max(1, Math.round(width * scale));
        int dstHeight = Math.max(1, Math.round(height * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Writes bitmap into dir/name (PNG if name ends with .png, JPEG otherwise); the file, or
     * null on failure.
     */
    public static File saveToFile(Bitmap bitmap, File dir, String name) {
        if (bitmap == null || dir == null || name == null) return null;
        if (!dir.isDirectory() && !dir.mkdirs()) return null;
        File file = new File(dir, name);
        Bitmap.CompressFormat format = name.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG uses quality 90, while PNG is lossless and ignores it; a failed write deletes
            // the partial file.
            if (!bitmap.compress(format, 90, out)) {
                file.delete();
                return null;
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
    }

    private static int[] orientedBounds(int width, int height, int maxWidth, int maxHeight) {
        // A square picture counts as landscape; e.g. 600x900 with bounds 800x600 returns 600x800.
        boolean portrait = height > width;
        boolean boundsPortrait = maxHeight > maxWidth;
        if (portrait != boundsPortrait) {
            return new int[]{maxHeight, maxWidth};
        }
        return new int[]{maxWidth, maxHeight};
    }

    private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        // A non-positive requested side disables subsampling.
        if (reqWidth <= 0 || reqHeight <= 0) return 1;
        int[] bounds = orientedBounds(width, height, reqWidth, reqHeight);
        int sampleSize = 1;
        // Doubles while one more halving still leaves both sides at or above the bounds: 4000x3000
        // into 800x600 goes 2000x1500, then 1000x750, and stops before 500x375, giving 4.
        while (width / (sampleSize * 2) >= bounds[0] && height / (sampleSize * 2) >= bounds[1]) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private static int readDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Mirrored and transposed EXIF orientations give 0, as unreadable EXIF does, so those
            // images are left as stored.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
