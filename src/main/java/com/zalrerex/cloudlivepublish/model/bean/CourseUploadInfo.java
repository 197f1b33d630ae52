package com.zalrerex.cloudlivepublish.model.bean;

/**
 * The upload record of one course's recorded lesson. status: 1 pending, 2 processing, 5 paused,
 * 6 waiting, 7 uploading, 8 error, 9 finished.
 */
public class CourseUploadInfo {
    private String courseId;
    private int status;

    public String getCourseId() {
        return courseId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
