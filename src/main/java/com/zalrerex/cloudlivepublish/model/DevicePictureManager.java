/*
 * Scans the device's MediaStore for JPEG and PNG images of at least 20480 bytes, groups their file
 * paths by bucket, and keeps the result in a static list shared by all callers. Both
 * getPictureBuckets methods serve that list when it is non-empty. Otherwise they start an
 * AsyncTask whose result replaces the list and reaches the caller on the main thread. cancel and
 * destroy stop the pending task, and destroy also drops the cached list.
 */
package com.zalrerex.cloudlivepublish.model;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.SparseArray;

import com.zalrerex.cloudlivepublish.model.bean.DevicePictureBucket;

import java.util.ArrayList;
import java.util.List;

public class DevicePictureManager {
    static List<DevicePictureBucket> pictureBuckets;
    static LoadPictureBuchetAsyncTask loadTask;

    //重新加载数据
    public static void getPictureBuckets(Context context, boolean isReload, final LoadResultCallback callback) {
        // With isReload set, the cache is skipped and any running task is cancelled first, so only
        // the new task can deliver.
        if (!isReload) {
            if (pictureBuckets != null && !pictureBuckets.isEmpty()) {
                if (callback == null) {
                    return;
                }
                callback.onLoadResult(pictureBuckets);
                return;
            }
        }
        cancel();
        loadTask = new LoadPictureBuchetAsyncTask(context, new LoadResultCallback() {
            @Override
            public void onLoadResult(List<DevicePictureBucket> resultData) {
                // With a null callback, the result is neither cached nor delivered, and loadTask
                // keeps pointing at the finished task.
                if (callback == null) {
                    return;
                }
                // A null result, which comes from finding no matching image, clears the cache, so
                // the next call scans again.
                pictureBuckets = resultData;
                callback.onLoadResult(pictureBuckets);
                loadTask = null;
            }
        });
        loadTask.execute();
    }

    public static void getPictureBuckets(Context context, final LoadResultCallback callback) {
        if (pictureBuckets != null && !pictureBuckets.isEmpty()) {
            if (callback == null) {
                return;
            }
            callback.onLoadResult(pictureBuckets);
            return;
        }

        // Unlike the reload variant, this does not cancel a task that is already running. It only
        // replaces the loadTask reference, so both tasks can deliver.
        loadTask = new LoadPictureBuchetAsyncTask(context, new LoadResultCallback() {
            @Override
            public void onLoadResult(List<DevicePictureBucket> resultData) {
                if (callback == null) {
                    return;
                }
                pictureBuckets = resultData;
                callback.onLoadResult(pictureBuckets);
                loadTask = null;
            }
        });
        loadTask.execute();
    }

    public static void cancel() {
        if (loadTask != null) {
            // cancel(false) does not interrupt the scan. AsyncTask then calls onCancelled instead
            // of onPostExecute, so the cancelled task's callback never runs.
            loadTask.cancel(false);
            loadTask = null;
        }
    }

    public static void destroy() {
        cancel();
        // An empty list is left in place, and getPictureBuckets treats it the same as having no
        // cache.
        if (pictureBuckets != null && !pictureBuckets.isEmpty()) {
            pictureBuckets.clear();
            pictureBuckets = null;
        }
    }

    public interface LoadResultCallback {
        void onLoadResult(List<DevicePictureBucket> resultData);
    }

    static class LoadPictureBuchetAsyncTask extends AsyncTask {
        private Context context;
        private LoadResultCallback callback;
        private boolean cancelled;
        public SparseArray<DevicePictureBucket> buchetMap = new SparseArray<>();

        public LoadPictureBuchetAsyncTask(Context context, LoadResultCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            cancelled = false;
            String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.PICASA_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
            // Selects images of 20480 bytes or more whose MIME type is image/jpeg or image/png, in
            // the provider's default order.
            final Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "_size>=? and (" + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?)", new String[]{"20480", "image/jpeg", "image/png"}, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    final int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                    final int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    final int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                    final int nameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

                    // Rows with the same bucket id share one bucket. For example, three images,
                    // two in bucket 7 and one in bucket 9, give bucket 7 with two paths and bucket
                    // 9 with one. Each bucket's name comes from its first row.
                    do {
                        int id = cursor.getInt(bucketIdColumn);
                        cursor.getInt(idColumn);
                        String data = cursor.getString(dataColumn);
                        String name = cursor.getString(nameColumn);
                        DevicePictureBucket bucket = buchetMap.get(id);
                        if (bucket == null) {
                            bucket = new DevicePictureBucket();
                            buchetMap.put(id, bucket);
                            bucket.bucketName = name;
                            bucket.id = id;
                            bucket.picList = new ArrayList<>();
                        }
                        bucket.picList.add(data);
                    } while (cursor.moveToNext() && !cancelled);
                }
                if (cancelled) {
                    buchetMap.clear();
                }
            }
            // Closed whether or not any image matched.
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (callback != null) {
                List<DevicePictureBucket> result = null;
                // SparseArray keeps its keys sorted, so buckets come out in ascending bucket id.
                // With no rows, the callback receives null rather than an empty list.
                if (buchetMap.size() != 0 && !cancelled) {
                    int size = buchetMap.size();
                    result = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) {
                        result.add(buchetMap.valueAt(i));
                    }
                    buchetMap.clear();
                }
                callback.onLoadResult(result);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancelled = true;
        }
    }
}
