/*
 * Each request keeps its callback in a field, and every reply first checks that the field still
 * holds that callback. A newer call of the same kind, or cancel, therefore turns earlier replies
 * into no-ops. Entering a course is two chained calls, the go-live check and then initCourse. Only
 * a successful init writes the user's token and hosts, the stream setting and the course into
 * DataRepository. Status monitoring polls the course list on a main-thread interval and reports
 * only when ids or statuses differ from the last list it reported.
 */
package com.zalrerex.cloudlivepublish.presenter;

import android.text.TextUtils;

import com.zalrerex.cloudlivepublish.interfaces.ICourse;
import com.zalrerex.cloudlivepublish.model.CourseModel;
import com.zalrerex.cloudlivepublish.model.DataRepository;
import com.zalrerex.cloudlivepublish.model.bean.CourseBean;
import com.zalrerex.cloudlivepublish.model.bean.StreamSetting;
import com.zalrerex.cloudlivepublish.model.bean.UserBean;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Lists the user's courses, polls their status, and enters a course: the go-live check, then the
 * course init whose session data goes into DataRepository. Callbacks run on the main thread.
 */
public class CoursePresenterImpl implements ICourse.CoursePresenter {
    private final CourseModel courseModel = new CourseModel();
    /**
     * The callbacks of the requests under way; cancel drops them, so late replies go nowhere.
     */
    private ICourse.LoadCoursesCallback loadCallback;
    private ICourse.CheckAllowToLiveCallback allowCallback;
    private Disposable statusMonitor;

    public CoursePresenterImpl() {
    }

    @Override
    public void loadCourses(final ICourse.LoadCoursesCallback callback) {
        loadCallback = callback;
        courseModel.getCourseList(new CourseModel.LoadCourseCallback() {
            @Override
            public void onDataNotAvailable() {
                // No data is handled like an empty list, so it ends in onNoCourseData.
                onDataLoaded(null);
            }

            @Override
            public void onDataLoaded(List<CourseBean> courses) {
                if (loadCallback != callback) {
                    return;
                }
                if (courses == null || courses.isEmpty()) {
                    callback.onNoCourseData();
                } else {
                    callback.onLoadCoursesSuccess(courses);
                }
            }

            @Override
            public void onDataLoadFail(int code, String msg) {
                // A failure also ends in onNoCourseData; its code and msg are not passed on.
                onDataLoaded(null);
            }
        });
    }

    @Override
    public void checkAllowedToLive(final CourseBean course, final ICourse.CheckAllowToLiveCallback callback) {
        // Replaces any check under way; that check's replies, and the init it would start, then do
        // nothing.
        allowCallback = callback;
        courseModel.checkAllowedToLive(new CourseModel.checkAllowedToLiveCallback() {
            @Override
            public void onAllowed() {
                // initCourse runs only if this check has not been superseded.
                if (allowCallback == callback) {
                    initCourse(course, callback);
                }
            }

            @Override
            public void onNotAllowed(int code, String msg) {
                notAllowed(callback, code, msg);
            }
        });
    }

    private void initCourse(final CourseBean course, final ICourse.CheckAllowToLiveCallback callback) {
        courseModel.initCourse(course.courseId, new CourseModel.initCourseCallback() {
            @Override
            public void onSuccess(StreamSetting streamSetting, String accessToken, String socketUrl, String fullMode) {
                if (allowCallback != callback) {
                    return;
                }
                // Cleared so the request counts as finished.
                allowCallback = null;
                // Set before the course is stored, so the saved course carries the mode the live
                // screens choose by.
                course.fullMode = fullMode;
                // The live screens connect to the course's room with the user's token and hosts.
                UserBean user = DataRepository.getUser();
                // Needs a logged-in user in DataRepository; the course's own token and socket
                // hosts replace the ones from login.
                user.accessToken = accessToken;
                user.websocket = socketUrl;
                DataRepository.setUser(user);
                DataRepository.setStreamSetting(streamSetting);
                DataRepository.setLiveCourse(course);
                callback.onAllowedToLive(course);
            }

            @Override
            public void onFailure(int code, String msg) {
                notAllowed(callback, code, msg);
            }
        });
    }

    private void notAllowed(ICourse.CheckAllowToLiveCallback callback, int code, String msg) {
        if (allowCallback != callback) {
            return;
        }
        allowCallback = null;
        callback.onNotAllowedToLive(code, msg);
    }

    @Override
    public void startCourseStatusMonitoring(final List<CourseBean> courses, long delayMs, long periodMs,
                                            final ICourse.CourseStatusChange callback) {
        // Ensures that only one interval runs at a time.
        stopCourseStatusMonitoring();
        // The first tick comes after delayMs and then every periodMs, each on the main thread.
        statusMonitor = Observable.interval(delayMs, periodMs, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    private List<CourseBean> known = courses;

                    @Override
                    public void accept(Long tick) {
                        // The monitor as of this tick; if it is stopped or restarted before the
                        // reply arrives, the reply is ignored.
                        final Disposable monitor = statusMonitor;
                        courseModel.getCourseList(new CourseModel.LoadCourseCallback() {
                            @Override
                            public void onDataNotAvailable() {
                            }

                            @Override
                            public void onDataLoaded(List<CourseBean> fresh) {
                                // known becomes fresh only on a change, so the same change is not
                                // reported twice.
                                if (monitor == statusMonitor && !sameStatus(known, fresh)) {
                                    known = fresh;
                                    callback.onCourseStatusChange(fresh);
                                }
                            }

                            @Override
                            public void onDataLoadFail(int code, String msg) {
                            }
                        });
                    }
                });
    }

    /**
     * Compares position by position, so a reordered list counts as a change. Example: known [A
     * status 1, B status 1] and fresh [A status 2, B status 1] differ at index 0 and return false.
     * Lists of different sizes return false at once.
     */
    private static boolean sameStatus(List<CourseBean> known, List<CourseBean> fresh) {
        if (known.size() != fresh.size()) {
            return false;
        }
        for (int i = 0; i < known.size(); i++) {
            if (!TextUtils.equals(known.get(i).courseId, fresh.get(i).courseId) || known.get(i).status != fresh.get(i).status) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void stopCourseStatusMonitoring() {
        if (statusMonitor != null) {
            statusMonitor.dispose();
            statusMonitor = null;
        }
    }

    @Override
    public void cancel() {
        // Monitoring keeps running; destroy also stops it.
        loadCallback = null;
        allowCallback = null;
    }

    @Override
    public void destroy() {
        cancel();
        stopCourseStatusMonitoring();
    }
}
