/*
 * Fills CreateCourseActivity's presenter field from a Provider. injectMembers asks the provider
 * for a value on each call and assigns it through the static injectPresenter, which can also be
 * called directly. The direct assignment requires the field to be non-private.
 */
package com.zalrerex.cloudliveapp.activity;

import com.zalrerex.cloudlivepublish.interfaces.ICourse;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CreateCourseActivity_MembersInjector implements MembersInjector<CreateCourseActivity> {
  private final Provider<ICourse.CreateCoursePresenter> presenterProvider;

  public CreateCourseActivity_MembersInjector(Provider<ICourse.CreateCoursePresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<CreateCourseActivity> create(Provider<ICourse.CreateCoursePresenter> presenterProvider) {
    return new CreateCourseActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(CreateCourseActivity instance) {
    // The provider is queried again for every injection, not cached here.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(CreateCourseActivity instance, ICourse.CreateCoursePresenter presenter) {
    instance.presenter = presenter;
  }
}
