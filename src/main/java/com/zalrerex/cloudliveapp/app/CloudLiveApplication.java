package com.zalrerex.cloudliveapp.app;

import android.app.Application;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$arouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$cloud_live;
import com.zalrerex.cloudliveapp.injector.component.AppComponent;
import com.zalrerex.cloudliveapp.injector.component.DaggerAppComponent;
import com.zalrerex.cloudliveapp.injector.module.ApplicationModule;
import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudlivepublish.http.ApiService;
import com.zalrerex.cloudlivepublish.model.DataRepository;
import com.zalrerex.liblog.ZalreRexLogger;
import com.zalrerex.liblog.consts.LogConsts;
import com.zalrerex.liblog.consts.LogLevel;

/**
 * The application: builds the Dagger graph, restores the session and sets up the router.
 */
public class CloudLiveApplication extends Application {
    private AppComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        appComponent = DaggerAppComponent.builder().applicationModule(new ApplicationModule(this)).build();
        String server = System.getProperty("cloudlive.server", getString(R.string.server_url));
        ApiService.init(server);
        LogConsts.serverUrl = server;
        ZalreRexLogger.init(this, LogLevel.ALL, true, true);
        DataRepository.init(this);
        initRouter();
    }

    /**
     * The route groups are registered directly as well, since ARouter finds its tables by
     * scanning dex files, which a JVM host has none of.
     */
    private void initRouter() {
        try {
            LogisticsCenter.addRouteGroupDynamic("arouter", new ARouter$$Group$$arouter());
            LogisticsCenter.addRouteGroupDynamic("cloud_live", new ARouter$$Group$$cloud_live());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ARouter.init(this);
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }
}
