package com.zalrerex.cloudlivepublish.interfaces;

import com.zalrerex.cloudlivepublish.model.bean.CourseBean;

import java.util.List;

/**
 * Contracts between the course screens and the presenters that list, create and enter courses.
 */
public interface ICourse {

    /**
     * A failed load is reported as onNoCourseData too.
     */
    interface LoadCoursesCallback {
        void onLoadCoursesSuccess(List<CourseBean> courses);

        void onNoCourseData();
    }

    interface CheckAllowToLiveCallback {
        void onAllowedToLive(CourseBean course);

        void onNotAllowedToLive(int code, String msg);
    }

    interface CourseStatusChange {
        void onCourseStatusChange(List<CourseBean> courses);
    }

    interface CreateCourseCallback {
        void onCreateSuccess();

        void onCreateFail(int errorCode, String msg);
    }

    interface CoursePresenter {
        void loadCourses(LoadCoursesCallback callback);

        /**
         * Asks the server whether the user may go live, then fetches the course's session data
         * into DataRepository before reporting the course as allowed.
         */
        void checkAllowedToLive(CourseBean course, CheckAllowToLiveCallback callback);

        /**
         * Re-fetches the list after delayMs and then every periodMs, and reports it when a course
         * came, went or changed status. Replaces any earlier monitoring.
         */
        void startCourseStatusMonitoring(List<CourseBean> courses, long delayMs, long periodMs, CourseStatusChange callback);

        void stopCourseStatusMonitoring();

        /**
         * Drops the pending load and enter callbacks.
         */
        void cancel();

        void destroy();
    }

    interface CreateCoursePresenter {
        /**
         * Times are "yyyy-MM-dd HH:mm"; the server checks the entry.
         */
        void createCourse(String title, String startTime, String endTime, int modeType, int scenesType, CreateCourseCallback callback);

        void cancel();

        void destroy();
    }
}
