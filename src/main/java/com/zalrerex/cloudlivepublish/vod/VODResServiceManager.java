package com.zalrerex.cloudlivepublish.vod;

import com.zalrerex.cloudlivepublish.model.bean.CourseUploadInfo;
import com.zalrerex.cloudlivepublish.vod.events.OnCourseUploadStatusChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The upload records of the recorded lessons, one per course, and the listeners on their status.
 */
public class VODResServiceManager {
    private static final List<CourseUploadInfo> courseUploadInfos = new ArrayList<>();
    private static final Map<String, OnCourseUploadStatusChangeListener> listeners = new HashMap<>();

    public static List<CourseUploadInfo> getCourseUploadInfos() {
        return courseUploadInfos;
    }

    /**
     * Waiting (6) and uploading (7) records count as uploading.
     */
    public static boolean isUploading(CourseUploadInfo info) {
        return info.getStatus() == 6 || info.getStatus() == 7;
    }

    public static void setOnCourseUploadStatusChangeListener(String courseId, OnCourseUploadStatusChangeListener listener) {
        listeners.put(courseId, listener);
    }

    public static void removeAllOnCourseUploadStateListener() {
        listeners.clear();
    }

    /**
     * Queues every unfinished record for upload (status 6, waiting).
     */
    public static void uploadAll() {
        for (CourseUploadInfo info : courseUploadInfos) {
            if (info.getStatus() != 9 && !isUploading(info)) {
                info.setStatus(6);
                OnCourseUploadStatusChangeListener listener = listeners.get(info.getCourseId());
                if (listener != null) {
                    listener.onStatusChanged(info);
                }
            }
        }
    }
}
