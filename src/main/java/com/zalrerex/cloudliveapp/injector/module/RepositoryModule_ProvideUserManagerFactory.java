/*
 * Exposes RepositoryModule.provideUserManager as a Provider: get() delegates through
 * provideInstance to the static proxy, which asks the module for the manager on every call.
 */
package com.zalrerex.cloudliveapp.injector.module;

import com.zalrerex.cloudlivepublish.presenter.UserManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RepositoryModule_ProvideUserManagerFactory implements Factory<UserManager> {
  private final RepositoryModule module;

  public RepositoryModule_ProvideUserManagerFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public UserManager get() {
    return provideInstance(module);
  }

  public static UserManager provideInstance(RepositoryModule module) {
    return proxyProvideUserManager(module);
  }

  public static RepositoryModule_ProvideUserManagerFactory create(RepositoryModule module) {
    return new RepositoryModule_ProvideUserManagerFactory(module);
  }

  /**
   * DaggerAppComponent calls this for both userManager() and user(); a null from
   * UserManager.getInstance() throws NullPointerException here rather than propagating.
   */
  public static UserManager proxyProvideUserManager(RepositoryModule instance) {
    return Preconditions.checkNotNull(
        instance.provideUserManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
