/*
 * Sets the activity's coursePresenter field from a provider: injectMembers takes one instance from
 * coursePresenterProvider on each call and passes it to the static injectCoursePresenter, which
 * writes the package-private field directly.
 */
package com.zalrerex.cloudliveapp.activity;

import com.zalrerex.cloudlivepublish.interfaces.ICourse;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MyCourseActivity_MembersInjector implements MembersInjector<MyCourseActivity> {
  private final Provider<ICourse.CoursePresenter> coursePresenterProvider;

  public MyCourseActivity_MembersInjector(Provider<ICourse.CoursePresenter> coursePresenterProvider) {  
    this.coursePresenterProvider = coursePresenterProvider;
  }

  public static MembersInjector<MyCourseActivity> create(Provider<ICourse.CoursePresenter> coursePresenterProvider) {  
      return new MyCourseActivity_MembersInjector(coursePresenterProvider);
  }

  @Override
  public void injectMembers(MyCourseActivity instance) {
    // get() runs on every injection, so whether the same presenter is reused depends on the
    // provider's scope.
    injectCoursePresenter(instance, coursePresenterProvider.get());
  }

  public static void injectCoursePresenter(
      MyCourseActivity instance, ICourse.CoursePresenter coursePresenter) {  
    instance.coursePresenter = coursePresenter;
  }
}
