/*
 * Declares an activity-scoped component that fills the presenter fields of the two course
 * activities from CourseModule, and that needs an AppComponent to be built.
 */
package com.zalrerex.cloudliveapp.injector.component;

import com.zalrerex.cloudliveapp.activity.CreateCourseActivity;
import com.zalrerex.cloudliveapp.activity.MyCourseActivity;
import com.zalrerex.cloudliveapp.injector.module.CourseModule;
import com.zalrerex.cloudliveapp.injector.scope.ActivityScope;

import dagger.Component;

@ActivityScope
@Component(dependencies = AppComponent.class, modules = CourseModule.class)
public interface CourseComponent {
    void inject(MyCourseActivity activity);

    void inject(CreateCourseActivity activity);
}
