package com.zalrerex.cloudlivepublish.vod.events;

import com.zalrerex.cloudlivepublish.model.bean.CourseUploadInfo;

/**
 * Told on the main thread when a course's recorded-lesson upload changes status or progress.
 */
public interface OnCourseUploadStatusChangeListener {
    void onStatusChanged(CourseUploadInfo info);
}
