package com.zalrerex.cloudlivepublish.presenter;

import android.os.Handler;
import android.os.Looper;

import com.zalrerex.cloudlivepublish.model.CourseModel;
import com.zalrerex.cloudlivepublish.model.DataRepository;
import com.zalrerex.cloudlivepublish.model.bean.UserBean;

/**
 * Calls the live screens share: whether the user may go live now, and the heartbeat that keeps
 * the course session alive.
 */
public class CommonPresenterImpl {
    private static CommonPresenterImpl instance;
    private final CourseModel courseModel = new CourseModel();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int heartbeatCycle = 60;
    private final Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            UserBean user = DataRepository.getUser();
            if (user != null) {
                courseModel.heartbeatTask(user.accessToken, 0);
            }
            handler.postDelayed(this, heartbeatCycle * 1000L);
        }
    };

    public static synchronized CommonPresenterImpl getInstance() {
        if (instance == null) {
            instance = new CommonPresenterImpl();
        }
        return instance;
    }

    /**
     * Asks the server whether the user may go live; the callback hears on the main thread.
     */
    public void checkLiving(CourseModel.checkAllowedToLiveCallback callback) {
        courseModel.checkAllowedToLive(callback);
    }

    /**
     * Beats now and then every cycleSeconds (60 if not positive), in place of an earlier
     * schedule.
     */
    public void sendHeartbeat(int cycleSeconds) {
        heartbeatCycle = cycleSeconds > 0 ? cycleSeconds : 60;
        handler.removeCallbacks(heartbeatTask);
        handler.post(heartbeatTask);
    }
}
