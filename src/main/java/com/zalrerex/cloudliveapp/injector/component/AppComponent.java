/*
 * Declares the application-wide Dagger graph built from ApplicationModule and RepositoryModule,
 * and the four objects it exposes to callers and to dependent components such as CourseComponent.
 */
package com.zalrerex.cloudliveapp.injector.component;

import android.app.Application;

import com.zalrerex.cloudliveapp.app.CloudLiveApplication;
import com.zalrerex.cloudliveapp.injector.module.ApplicationModule;
import com.zalrerex.cloudliveapp.injector.module.RepositoryModule;
import com.zalrerex.cloudlivepublish.model.bean.UserBean;
import com.zalrerex.cloudlivepublish.presenter.UserManager;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {ApplicationModule.class,RepositoryModule.class})
public interface AppComponent {
    CloudLiveApplication coudLiveApplication();

    Application application();

    UserManager userManager();

    UserBean user();
}
