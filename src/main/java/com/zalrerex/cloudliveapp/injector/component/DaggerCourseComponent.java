/*
 * Implements CourseComponent. Each inject call builds a new presenter from CourseModule and writes
 * it into the activity's field through that activity's members injector. The Builder defaults
 * CourseModule but requires an AppComponent before it will build.
 */
package com.zalrerex.cloudliveapp.injector.component;

import com.zalrerex.cloudliveapp.activity.CreateCourseActivity;
import com.zalrerex.cloudliveapp.activity.CreateCourseActivity_MembersInjector;
import com.zalrerex.cloudliveapp.activity.MyCourseActivity;
import com.zalrerex.cloudliveapp.activity.MyCourseActivity_MembersInjector;
import com.zalrerex.cloudliveapp.injector.module.CourseModule;
import com.zalrerex.cloudliveapp.injector.module.CourseModule_ProvideCoursePresenterFactory;
import com.zalrerex.cloudliveapp.injector.module.CourseModule_ProvideCreateCoursePresenterFactory;

import dagger.internal.Preconditions;

public final class DaggerCourseComponent implements CourseComponent {
  private CourseModule courseModule;

  private DaggerCourseComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Only the module is kept; presenters are unscoped, so none is cached and every injection
    // receives a new instance.
    this.courseModule = builder.courseModule;
  }

  @Override
  public void inject(MyCourseActivity activity) {
    injectMyCourseActivity(activity);
  }

  @Override
  public void inject(CreateCourseActivity activity) {
    injectCreateCourseActivity(activity);
  }

  private MyCourseActivity injectMyCourseActivity(MyCourseActivity instance) {
    // Each call creates a new CoursePresenterImpl through CourseModule; a null result throws
    // NullPointerException before it reaches the activity.
    MyCourseActivity_MembersInjector.injectCoursePresenter(instance, CourseModule_ProvideCoursePresenterFactory.proxyProvideCoursePresenter(courseModule));
    return instance;
  }

  private CreateCourseActivity injectCreateCourseActivity(CreateCourseActivity instance) {
    CreateCourseActivity_MembersInjector.injectPresenter(instance, CourseModule_ProvideCreateCoursePresenterFactory.proxyProvideCreateCoursePresenter(courseModule));
    return instance;
  }

  public static final class Builder {
    private CourseModule courseModule;

    private AppComponent appComponent;

    private Builder() {}

    public CourseComponent build() {
      // An unset CourseModule gets a default instance, while a missing AppComponent raises
      // IllegalStateException.
      if (courseModule == null) {
        this.courseModule = new CourseModule();
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerCourseComponent(this);
    }

    public Builder courseModule(CourseModule courseModule) {
      // Preconditions rejects null here, so build() only sees fields left unset.
      this.courseModule = Preconditions.checkNotNull(courseModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
