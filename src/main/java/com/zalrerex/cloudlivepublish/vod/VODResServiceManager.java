package com.zalrerex.cloudlivepublish.vod;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrerex.cloudlivepublish.configs.VODConfig;
import com.zalrerex.cloudlivepublish.http.ApiService;
import com.zalrerex.cloudlivepublish.model.DataRepository;
import com.zalrerex.cloudlivepublish.model.bean.CourseBean;
import com.zalrerex.cloudlivepublish.model.bean.CourseUploadInfo;
import com.zalrerex.cloudlivepublish.model.bean.UserBean;
import com.zalrerex.cloudlivepublish.vod.events.OnCourseUploadStatusChangeListener;
import com.zalrerex.common.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Recorded lessons: a record per course of the lives it recorded, kept in the app's preferences
 * and loaded on first use, and the upload of their files to the server in parts, resuming from
 * what the server already holds. One course uploads at a time while the others wait. Listeners
 * hear of each change on the main thread, with a copy of the record as it was then.
 */
public class VODResServiceManager {
    private static final String SP_NAME = "vod_res_records";
    private static final String KEY_RECORDS = "records";
    /**
     * Bytes sent per request.
     */
    private static final int PART_SIZE = 256 * 1024;
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private static final List<CourseUploadInfo> infos = new ArrayList<>();
    /**
     * One listener per course; a later registration replaces the earlier one.
     */
    private static final Map<String, OnCourseUploadStatusChangeListener> listeners = new ConcurrentHashMap<>();
    /**
     * Courses whose next upload starts from the first byte.
     */
    private static final Set<String> restarts = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "VODUpload");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * The application the records were loaded for.
     */
    private static Context loadedFor;

    /**
     * Records the live that has just started publishing for the course. A finished course has
     * new files to upload again. The last two arguments are not used (callers pass null).
     */
    public static synchronized void buildVODResRecord(String liveId, CourseBean course, Object extra, Object extra2) {
        load();
        CourseUploadInfo info = find(course.courseId);
        if (info == null) {
            info = new CourseUploadInfo();
            info.courseId = course.courseId;
            infos.add(0, info);
        }
        info.title = course.courseName;
        if (!info.liveIds.contains(liveId)) {
            info.liveIds.add(liveId);
        }
        if (info.status == CourseUploadInfo.STATUS_FINISHED) {
            info.status = CourseUploadInfo.STATUS_PENDING;
        }
        save();
        notifyChanged(info);
    }

    /**
     * The records, newest course first, with their sizes read from the files.
     */
    public static synchronized List<CourseUploadInfo> getCourseUploadInfos() {
        load();
        for (CourseUploadInfo info : infos) {
            if (!isUploading(info)) {
                info.totalSize = sizeOf(files(info));
            }
        }
        return new ArrayList<>(infos);
    }

    /**
     * Processing, waiting or uploading.
     */
    public static boolean isUploading(CourseUploadInfo info) {
        int status = info.getStatus();
        return status == CourseUploadInfo.STATUS_PROCESSING || status == CourseUploadInfo.STATUS_WAITING
                || status == CourseUploadInfo.STATUS_UPLOADING;
    }

    public static void setOnCourseUploadStatusChangeListener(String courseId, OnCourseUploadStatusChangeListener listener) {
        listeners.put(courseId, listener);
    }

    public static void removeAllOnCourseUploadStateListener() {
        listeners.clear();
    }

    /**
     * Uploads every course that is not finished.
     */
    public static synchronized void uploadAll() {
        load();
        for (CourseUploadInfo info : new ArrayList<>(infos)) {
            if (info.status != CourseUploadInfo.STATUS_FINISHED) {
                upload(info);
            }
        }
    }

    public static synchronized void upload(String courseId) {
        load();
        CourseUploadInfo info = find(courseId);
        if (info != null) {
            upload(info);
        }
    }

    /**
     * Queues the course's upload, which goes on from what the server holds.
     */
    public static synchronized void upload(CourseUploadInfo courseUploadInfo) {
        load();
        final CourseUploadInfo info = find(courseUploadInfo.courseId);
        if (info == null || isUploading(info)) {
            return;
        }
        setStatus(info, CourseUploadInfo.STATUS_WAITING);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                transfer(info);
            }
        });
    }

    /**
     * Uploads the course again from the first byte.
     */
    public static synchronized void reUpload(CourseUploadInfo courseUploadInfo) {
        load();
        CourseUploadInfo info = find(courseUploadInfo.courseId);
        if (info == null || isUploading(info)) {
            return;
        }
        restarts.add(info.courseId);
        upload(info);
    }

    /**
     * Stops the course's upload after the part in flight; upload goes on from there.
     */
    public static synchronized void pause(CourseUploadInfo courseUploadInfo) {
        load();
        CourseUploadInfo info = find(courseUploadInfo.courseId);
        if (info != null && isUploading(info)) {
            setStatus(info, CourseUploadInfo.STATUS_PAUSED);
        }
    }

    public static synchronized void pauseAll() {
        load();
        for (CourseUploadInfo info : new ArrayList<>(infos)) {
            pause(info);
        }
    }

    /**
     * Drops the course's record and its recorded files; a running upload stops.
     */
    public static synchronized void deleteCourseData(CourseUploadInfo courseUploadInfo) {
        load();
        CourseUploadInfo info = find(courseUploadInfo.courseId);
        if (info == null) {
            return;
        }
        infos.remove(info);
        restarts.remove(info.courseId);
        save();
        for (String liveId : info.liveIds) {
            try {
                File fold = VODConfig.getLiveVODResFold(info.courseId, liveId);
                File[] files = fold.listFiles();
                for (File file : files != null ? files : new File[0]) {
                    file.delete();
                }
                fold.delete();
                fold.getParentFile().delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the worker: asks the server how much of each file it holds, then sends the rest
     * part by part, stopping when the course is paused or deleted.
     */
    private static void transfer(CourseUploadInfo info) {
        if (!moveOn(info, CourseUploadInfo.STATUS_WAITING, CourseUploadInfo.STATUS_PROCESSING)) {
            return;
        }
        boolean fromStart = restarts.remove(info.courseId);
        try {
            String token = token();
            List<File> files = files(info);
            long[] offsets = new long[files.size()];
            long finish = 0;
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                offsets[i] = fromStart ? 0 : Math.min(queryOffset(token, info, file), file.length());
                finish += offsets[i];
            }
            info.totalSize = sizeOf(files);
            info.finishSize = finish;
            if (!moveOn(info, CourseUploadInfo.STATUS_PROCESSING, CourseUploadInfo.STATUS_UPLOADING)) {
                return;
            }
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                long offset = offsets[i];
                while (offset < file.length()) {
                    if (!isCurrent(info, CourseUploadInfo.STATUS_UPLOADING)) {
                        return;
                    }
                    long next = sendPart(token, info, file, offset);
                    info.finishSize += next - offset;
                    offset = next;
                    notifyChanged(info);
                }
            }
            moveOn(info, CourseUploadInfo.STATUS_UPLOADING, CourseUploadInfo.STATUS_FINISHED);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            synchronized (VODResServiceManager.class) {
                if (find(info.courseId) == info && isUploading(info)) {
                    setStatus(info, CourseUploadInfo.STATUS_ERROR);
                }
            }
        }
    }

    private static String token() throws IOException {
        UserBean user = DataRepository.getUser();
        if (user == null) {
            throw new IOException("not logged in");
        }
        return user.accessToken;
    }

    /**
     * GET api/vod/offset: how many bytes of the file the server holds.
     */
    private static long queryOffset(String token, CourseUploadInfo info, File file) throws IOException, JSONException {
        Request request = new Request.Builder().url(url("api/vod/offset", token, info, file).build()).build();
        return call(request).getLong("offset");
    }

    /**
     * POST api/vod/part: the bytes from offset on, at most one part; offset 0 starts the file
     * over. Returns the bytes the server holds afterwards.
     */
    private static long sendPart(String token, CourseUploadInfo info, File file, long offset) throws IOException, JSONException {
        byte[] part = new byte[(int) Math.min(PART_SIZE, file.length() - offset)];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(offset);
            in.readFully(part);
        }
        HttpUrl url = url("api/vod/part", token, info, file).addQueryParameter("offset", String.valueOf(offset)).build();
        Request request = new Request.Builder().url(url).post(RequestBody.create(OCTET_STREAM, part)).build();
        return call(request).getLong("offset");
    }

    private static HttpUrl.Builder url(String path, String token, CourseUploadInfo info, File file) {
        return HttpUrl.get(ApiService.getBaseUrl()).newBuilder().addPathSegments(path)
                .addQueryParameter("access_token", token)
                .addQueryParameter("courseId", info.courseId)
                .addQueryParameter("liveId", file.getParentFile().getName())
                .addQueryParameter("name", file.getName());
    }

    /**
     * The reply's data; a code other than 0 fails with the reply's msg.
     */
    private static JSONObject call(Request request) throws IOException, JSONException {
        try (Response response = client.newCall(request).execute()) {
            JSONObject reply = new JSONObject(response.body().string());
            if (reply.optInt("code", -1) != 0) {
                throw new IOException(reply.optString("msg"));
            }
            return reply.getJSONObject("data");
        }
    }

    /**
     * The recorded files of the course's lives, by name within each live.
     */
    private static List<File> files(CourseUploadInfo info) {
        List<File> files = new ArrayList<>();
        for (String liveId : new ArrayList<>(info.liveIds)) {
            try {
                File[] list = VODConfig.getLiveVODResFold(info.courseId, liveId).listFiles();
                if (list == null) {
                    continue;
                }
                Arrays.sort(list);
                for (File file : list) {
                    if (file.isFile() && file.length() > 0) {
                        files.add(file);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return files;
    }

    private static long sizeOf(List<File> files) {
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        return size;
    }

    /**
     * Whether info is still the listed record of its course and has the status.
     */
    private static synchronized boolean isCurrent(CourseUploadInfo info, int status) {
        return find(info.courseId) == info && info.status == status;
    }

    private static synchronized boolean moveOn(CourseUploadInfo info, int from, int to) {
        if (!isCurrent(info, from)) {
            return false;
        }
        setStatus(info, to);
        return true;
    }

    private static void setStatus(CourseUploadInfo info, int status) {
        info.status = status;
        save();
        notifyChanged(info);
    }

    /**
     * Tells the course's listener of the record as it is now.
     */
    private static void notifyChanged(CourseUploadInfo record) {
        final CourseUploadInfo info = new CourseUploadInfo();
        info.courseId = record.courseId;
        info.title = record.title;
        info.status = record.status;
        info.totalSize = record.totalSize;
        info.finishSize = record.finishSize;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OnCourseUploadStatusChangeListener listener = listeners.get(info.courseId);
                if (listener != null) {
                    listener.onStatusChanged(info);
                }
            }
        });
    }

    private static CourseUploadInfo find(String courseId) {
        for (CourseUploadInfo info : infos) {
            if (info.courseId.equals(courseId)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Reads the records once per application. Uploads cut off by the end of the process come
     * back paused.
     */
    private static void load() {
        Context context = DataRepository.getContext();
        if (context == null || context == loadedFor) {
            return;
        }
        loadedFor = context;
        infos.clear();
        String json = (String) SPUtils.get(context, SP_NAME, KEY_RECORDS, "");
        List<CourseUploadInfo> saved = new Gson().fromJson(json, new TypeToken<List<CourseUploadInfo>>() {
        }.getType());
        if (saved == null) {
            return;
        }
        for (CourseUploadInfo info : saved) {
            if (isUploading(info)) {
                info.status = CourseUploadInfo.STATUS_PAUSED;
            }
            infos.add(info);
        }
    }

    private static synchronized void save() {
        if (loadedFor != null) {
            SPUtils.put(loadedFor, SP_NAME, KEY_RECORDS, new Gson().toJson(infos));
        }
    }
}
