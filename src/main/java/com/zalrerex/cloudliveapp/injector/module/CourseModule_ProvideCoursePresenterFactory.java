/*
 * Exposes CourseModule.provideCoursePresenter as a Provider; get() passes through provideInstance
 * to the static proxy, so each call yields a new CoursePresenterImpl.
 */
package com.zalrerex.cloudliveapp.injector.module;

import com.zalrerex.cloudlivepublish.interfaces.ICourse;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CourseModule_ProvideCoursePresenterFactory implements Factory<ICourse.CoursePresenter> {
  private final CourseModule module;

  public CourseModule_ProvideCoursePresenterFactory(CourseModule module) {
    this.module = module;
  }

  @Override
  public ICourse.CoursePresenter get() {
    return provideInstance(module);
  }

  public static ICourse.CoursePresenter provideInstance(CourseModule module) {
    return proxyProvideCoursePresenter(module);
  }

  public static CourseModule_ProvideCoursePresenterFactory create(CourseModule module) {
    return new CourseModule_ProvideCoursePresenterFactory(module);
  }

  /**
   * DaggerCourseComponent calls this directly; the module's result is checked, so a null presenter
   * throws NullPointerException instead of being injected.
   */
  public static ICourse.CoursePresenter proxyProvideCoursePresenter(CourseModule instance) {
    return Preconditions.checkNotNull(
        instance.provideCoursePresenter(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
