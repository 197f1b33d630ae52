package com.zalrerex.cloudlivepublish.presenter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalrerex.cloudlivepublish.http.ApiService;
import com.zalrerex.cloudlivepublish.model.CourseModel;
import com.zalrerex.cloudlivepublish.model.DataRepository;
import com.zalrerex.cloudlivepublish.model.MediaConfig;
import com.zalrerex.cloudlivepublish.model.bean.CourseBean;
import com.zalrerex.cloudlivepublish.model.gson.LiveGson;
import com.zalrerex.liblog.ZalreRexLogger;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class LivePresenterImpl$1 implements CourseModel.checkAllowedToLiveCallback {
    private LivePresenterImpl presenter;

    LivePresenterImpl$1(LivePresenterImpl presenter) {
        this.presenter = presenter;
    }

    /**
     * Starts the live of the course on the server, whose live data gives the MediaConfig the
     * push needs, then opens the stream. A refusal or failure goes out as message 18 with its
     * text.
     */
    @Override
    public void onAllowed() {
        CourseBean course = DataRepository.getLiveCourse();
        if (course == null) {
            fail("开始直播失败,请退出重进");
            return;
        }
        ApiService.startLive(course.courseId, course.scenesType).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                final LiveGson live;
                try {
                    ResponseBody body = response.body();
                    live = body == null ? null : LiveGson.objectFromData(body.string());
                } catch (Exception e) {
                    ZalreRexLogger.e("start live", e);
                    fail("开始直播失败");
                    return;
                }
                if (live == null) {
                    fail("开始直播失败");
                } else if (live.code != 0 || live.data == null || live.data.rtmpServers == null || live.data.rtmpServers.isEmpty()) {
                    fail(live.msg != null ? live.msg : "开始直播失败");
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            open(live.data);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ZalreRexLogger.e("start live", t);
                fail("开始直播失败,请检查网络");
            }
        });
    }

    /**
     * On the main thread; nothing when the screen has gone meanwhile.
     */
    private void open(LiveGson.LiveData data) {
        if (presenter.streamPresenter == null) {
            return;
        }
        DataRepository.setMediaConfig(new MediaConfig(data));
        presenter.isLive = true;
        presenter.openLiveStream();
        presenter.callbackHandler.sendEmptyMessage(17);
    }

    @Override
    public void onNotAllowed(int code, String msg) {
        fail(msg);
    }

    private void fail(String msg) {
        Message message = presenter.callbackHandler.obtainMessage();
        message.what = 18;
        message.obj = msg;
        message.sendToTarget();
    }
}
