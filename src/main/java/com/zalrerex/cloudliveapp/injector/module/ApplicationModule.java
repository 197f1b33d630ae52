/*
 * Supplies one CloudLiveApplication instance to the graph under two types: as itself and as the
 * plain Android Application.
 */
package com.zalrerex.cloudliveapp.injector.module;

import android.app.Application;

import com.zalrerex.cloudliveapp.app.CloudLiveApplication;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class ApplicationModule {
    /**
     * Both provider methods return this same object, so the two bindings always name one instance.
     */
    private final CloudLiveApplication application;

    public ApplicationModule(CloudLiveApplication application) {
        this.application = application;
    }

    @Provides
    @Singleton
    public Application provideApplication() {
        return application;
    }

    @Provides
    @Singleton
    public CloudLiveApplication provideCloudLiveApplication() {
        return application;
    }

}
