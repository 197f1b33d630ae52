/*
 * Creates a course through ApiService on an io thread and reports the outcome on the main thread.
 * Code 0 is success; any other server code goes to onCreateFail with the server's message; a
 * transport error becomes code -1. At most one request is live at a time, because each new call
 * and destroy dispose the previous one, and a disposed request's callback is not reached.
 */
package com.zalrerex.cloudlivepublish.presenter;

import com.zalrerex.cloudlivepublish.http.ApiService;
import com.zalrerex.cloudlivepublish.interfaces.ICourse;
import com.zalrerex.cloudlivepublish.model.HttpResultModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Sends a new course to the server, which checks it; its refusal message reaches the callback.
 */
public class CreateCoursePresenterImpl implements ICourse.CreateCoursePresenter {
    private Disposable request;

    public CreateCoursePresenterImpl() {
    }

    @Override
    public void createCourse(String title, String startTime, String endTime, int modeType, int scenesType,
                             final ICourse.CreateCourseCallback callback) {
        // Disposing the earlier request first keeps one callback sequence active, so a slow
        // earlier reply cannot arrive after a newer one.
        cancel();
        request = ApiService.createCourse(title, picked(startTime), picked(endTime), modeType, scenesType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResultModel<Object>>() {
                    @Override
                    public void accept(HttpResultModel<Object> result) {
                        if (result.code == 0) {
                            callback.onCreateSuccess();
                        } else {
                            callback.onCreateFail(result.code, result.msg);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // -1 marks a failure with no server reply, kept apart from server codes,
                        // which all come through the success consumer.
                        callback.onCreateFail(-1, "创建失败");
                    }
                });
    }

    /**
     * A time never picked arrives as the epoch; it is sent as no time.
     */
    private static String picked(String time) {
        try {
            // Parses with the pattern yyyy-MM-dd HH:mm in the default time zone. Only a result of
            // exactly 0 ms is blanked; any other parsable time is returned as given.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime() == 0 ? "" : time;
        } catch (ParseException e) {
            // Text that does not match the pattern is passed on unchanged.
            return time;
        }
    }

    @Override
    public void cancel() {
        // The field is null after a cancel, so repeated cancel or destroy calls do nothing.
        if (request != null) {
            request.dispose();
            request = null;
        }
    }

    @Override
    public void destroy() {
        cancel();
    }
}
