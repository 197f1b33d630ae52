/*
 * Binds the two course presenter interfaces to concrete implementations. The methods are unscoped
 * and the module keeps no state, so each request creates a new presenter instance.
 */
package com.zalrerex.cloudliveapp.injector.module;

import com.zalrerex.cloudlivepublish.interfaces.ICourse;
import com.zalrerex.cloudlivepublish.presenter.CoursePresenterImpl;
import com.zalrerex.cloudlivepublish.presenter.CreateCoursePresenterImpl;

import dagger.Provides;

@dagger.Module
public class CourseModule {
    @Provides
    public ICourse.CoursePresenter provideCoursePresenter() {
        return new CoursePresenterImpl();
    }

    @Provides
    public ICourse.CreateCoursePresenter provideCreateCoursePresenter() {
        return new CreateCoursePresenterImpl();
    }
}
