package com.zalrerex.cloudlivepublish.vod.events;

import com.zalrerex.cloudlivepublish.model.bean.CourseUploadInfo;

public interface OnCourseUploadStatusChangeListener {
    void onStatusChanged(CourseUploadInfo info);
}
