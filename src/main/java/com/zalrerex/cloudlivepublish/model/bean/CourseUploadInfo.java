package com.zalrerex.cloudlivepublish.model.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A course's recorded lessons and their upload state. Status: 1 pending, 2 processing (asking the
 * server what it holds), 5 paused, 6 waiting, 7 uploading, 8 failed, 9 finished.
 */
public class CourseUploadInfo {
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_PROCESSING = 2;
    public static final int STATUS_PAUSED = 5;
    public static final int STATUS_WAITING = 6;
    public static final int STATUS_UPLOADING = 7;
    public static final int STATUS_ERROR = 8;
    public static final int STATUS_FINISHED = 9;

    public String courseId;
    public String title;
    /**
     * The lives recorded in this course; each has its own folder of files.
     */
    public List<String> liveIds = new ArrayList<>();
    public volatile int status = STATUS_PENDING;
    public volatile long totalSize;
    public volatile long finishSize;

    public String getCourseId() {
        return courseId;
    }

    public String getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getFinishSize() {
        return finishSize;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CourseUploadInfo && courseId != null && courseId.equals(((CourseUploadInfo) o).courseId);
    }

    @Override
    public int hashCode() {
        return courseId == null ? 0 : courseId.hashCode();
    }
}
