/*
 * Exposes CourseModule.provideCreateCoursePresenter as a Provider, where get(), provideInstance
 * and the static proxy form a chain that ends in a new CreateCoursePresenterImpl on every call.
 */
package com.zalrerex.cloudliveapp.injector.module;

import com.zalrerex.cloudlivepublish.interfaces.ICourse;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CourseModule_ProvideCreateCoursePresenterFactory
    implements Factory<ICourse.CreateCoursePresenter> {
  private final CourseModule module;

  public CourseModule_ProvideCreateCoursePresenterFactory(CourseModule module) {
    this.module = module;
  }

  @Override
  public ICourse.CreateCoursePresenter get() {
    return provideInstance(module);
  }

  public static ICourse.CreateCoursePresenter provideInstance(CourseModule module) {
    return proxyProvideCreateCoursePresenter(module);
  }

  public static CourseModule_ProvideCreateCoursePresenterFactory create(CourseModule module) {
    return new CourseModule_ProvideCreateCoursePresenterFactory(module);
  }

  /**
   * Used directly by DaggerCourseComponent when injecting CreateCourseActivity; a null from the
   * module throws NullPointerException with the message below rather than reaching the activity.
   */
  public static ICourse.CreateCoursePresenter proxyProvideCreateCoursePresenter(CourseModule instance) {
    return Preconditions.checkNotNull(
        instance.provideCreateCoursePresenter(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
