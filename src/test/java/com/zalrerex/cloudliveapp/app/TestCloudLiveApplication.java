package com.zalrerex.cloudliveapp.app;

import android.util.SparseLongArray;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zalrerex.cloudlivepublish.whiteboard.FabicRecoverManager;
import com.zalrerex.common.utils.ClickManager;

import java.lang.reflect.Field;

/**
 * The application under test. Robolectric makes a new Application for every test in one JVM,
 * while the router, the click throttle and the board's recovery keep static state meant to live as
 * long as the process (the router's context, the throttle's times on a clock that restarts every
 * test, the address of the last document on the board). That state is reset first; then the real
 * start runs.
 */
public class TestCloudLiveApplication extends CloudLiveApplication {
    @Override
    public void onCreate() {
        try {
            for (Class<?> type : new Class<?>[]{ARouter.class, Class.forName("com.alibaba.android.arouter.launcher._ARouter")}) {
                Field hasInit = type.getDeclaredField("hasInit");
                hasInit.setAccessible(true);
                hasInit.setBoolean(null, false);
            }
            Field times = ClickManager.class.getDeclaredField("lastClickTimes");
            times.setAccessible(true);
            ((SparseLongArray) times.get(ClickManager.getInstance())).clear();
            FabicRecoverManager.setDocUrl(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
