/*
 * Wraps course-related server calls for the live publisher. getCourseList, checkAllowedToLive and
 * initCourse each run an RxJava request on the io scheduler, reduce the response in a map step,
 * and deliver the outcome to a nullable callback on the Android main thread, turning each error
 * into a fixed failure code. heartbeatTask instead enqueues an OkHttp call, stores it in the
 * inherited call field and ignores the result.
 */
package com.zalrerex.cloudlivepublish.model;

import com.zalrerex.cloudlivepublish.http.ApiService;
import com.zalrerex.cloudlivepublish.model.bean.CourseBean;
import com.zalrerex.cloudlivepublish.model.bean.StreamSetting;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CourseModel extends BaseModel {

    public CourseModel() {
        CourseModel.class.getName();
    }

    //进行中的课程列表
    public void getCourseList(final LoadCourseCallback callback) {
        // A null result or null data throws inside map, which sends the stream to the error
        // consumer and so to onDataLoadFail with -10001. Any network error ends the same way.
        ApiService.loadCourseList()
                .subscribeOn(Schedulers.io())
                .map(new Function<HttpResultModel<List<CourseBean>>, List<CourseBean>>() {
                    @Override
                    public List<CourseBean> apply(HttpResultModel<List<CourseBean>> listHttpResultModel) throws Exception {
                        if (listHttpResultModel == null || listHttpResultModel.data == null) {
                            throw new RuntimeException("加载数据为空");
                        }
                        return listHttpResultModel.data;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<CourseBean>>() {
                    @Override
                    public void accept(List<CourseBean> dataModel) throws Exception {
                        if (callback != null) {
                            callback.onDataLoaded(dataModel);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (callback != null) {
                            callback.onDataLoadFail(-10001, "加载失败");
                        }
                    }
                });
    }

    //检测用户是否为允许直播
    public void checkAllowedToLive(final checkAllowedToLiveCallback callback) {
        ApiService.checkAllowedToLive()
                .subscribeOn(Schedulers.io())
                .map(new Function<HttpResultModel, Integer>() {
                    @Override
                    public Integer apply(HttpResultModel dataModel) throws Exception {
                        int result = -1;
                        if (dataModel != null) {
                            int code = dataModel.code;
                            if (code == 0) {
                                result = 0;
                            }
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer code) throws Exception {
                        if (callback != null) {
                            if (code == 0) {
                                callback.onAllowed();
                            } else {
                                // A response that arrived but was not code 0 reports -10000, while
                                // an error in the request itself reports -1 below, so callers can
                                // tell the two apart by code.
                                callback.onNotAllowed(-10000, "用户限制");
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (callback != null) {
                            callback.onNotAllowed(-1, "用户限制");
                        }
                    }
                });
    }

    //获取用户的课程信息
    public void initCourse(String cid, final initCourseCallback callback) {
        ApiService.initCourse(cid)
                .subscribeOn(Schedulers.io())
                .map(new Function<HttpResultModel, JSONObject>() {
                    @Override
                    public JSONObject apply(HttpResultModel dataModel) throws Exception {
                        if (dataModel == null || dataModel.data == null) {
                            throw new RuntimeException("加载数据为空");
                        }
                        // The data payload must be a JSONObject. Anything else throws a
                        // ClassCastException here and ends in onFailure with -10007.
                        return (JSONObject) dataModel.data;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject jsonObject) throws Exception {
                        if (callback == null) {
                            return;
                        }
                        // The payload carries its own envelope. For example, {"code":3,"msg":"m"}
                        // calls onFailure(3, "m"), and a missing code counts as -1. Code 0 without
                        // a data object also fails, with msg or the default message.
                        int code = jsonObject.optInt("code", -1);
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (code != 0 || data == null) {
                            callback.onFailure(code, jsonObject.optString("msg", "进入直播失败"));
                            return;
                        }
                        // Missing fields fall back to empty strings, and fullMode falls back to
                        // "0". The whole data object is parsed again into the StreamSetting.
                        String accessToken = data.optString("access_token", "");
                        String websocket = data.optString("websocket", "");
                        String fullMode = data.optString("fullMode", "0");
                        StreamSetting streamSetting = data != null ? StreamSetting.objectFromData(data.toString()) : null;
                        callback.onSuccess(streamSetting, accessToken, websocket, fullMode);
                    }
                }, new Consumer<Throwable>() {
                    // In RxJava 2, an exception thrown by the success consumer above is routed
                    // here as well, so it also reports -10007.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (callback != null) {
                            callback.onFailure(-10007, "进入直播失败");
                        }
                    }
                });
    }

    /**
     * Fire-and-forget: failures are dropped, and a response body is read to a string only so that
     * it is consumed and closed. Any read error is swallowed.
     */
    public void heartbeatTask(String accessToken, float zoomPercent) {
        call = ApiService.sendHeartbeat(accessToken, zoomPercent);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // heartbeat failures are ignored
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    response.body().string();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * When used by getCourseList, these methods are called on the main thread.
     */
    public interface LoadCourseCallback {
        void onDataNotAvailable();

        void onDataLoaded(List<CourseBean> courses);

        void onDataLoadFail(int code, String msg);
    }

    public interface checkAllowedToLiveCallback {
        void onAllowed();

        void onNotAllowed(int code, String msg);
    }

    /**
     * socketUrl receives the payload's websocket field, and fullMode receives its fullMode string.
     */
    public interface initCourseCallback {

        void onSuccess(StreamSetting streamSetting, String accessToken, String socketUrl, String fullMode);

        void onFailure(int code, String msg);
    }
}
