/*
 * Exposes RepositoryModule.provideUserBase as a Provider whose UserManager argument comes from a
 * second provider. get() first resolves that provider, then the static proxy calls the module and
 * checks the result for null.
 */
package com.zalrerex.cloudliveapp.injector.module;

import com.zalrerex.cloudlivepublish.model.bean.UserBean;
import com.zalrerex.cloudlivepublish.presenter.UserManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoryModule_ProvideUserBaseFactory implements Factory<UserBean> {
  private final RepositoryModule module;

  private final Provider<UserManager> userManagerProvider;

  public RepositoryModule_ProvideUserBaseFactory(
      RepositoryModule module, Provider<UserManager> userManagerProvider) {
    this.module = module;
    this.userManagerProvider = userManagerProvider;
  }

  @Override
  public UserBean get() {
    return provideInstance(module, userManagerProvider);
  }

  public static UserBean provideInstance(
      RepositoryModule module, Provider<UserManager> userManagerProvider) {
    // The UserManager is fetched on each call, not at construction, so every get() uses whatever
    // manager the provider returns at that moment.
    return proxyProvideUserBase(module, userManagerProvider.get());
  }

  public static RepositoryModule_ProvideUserBaseFactory create(
      RepositoryModule module, Provider<UserManager> userManagerProvider) {
    return new RepositoryModule_ProvideUserBaseFactory(module, userManagerProvider);
  }

  /**
   * If getUserInfo() returns null, this throws NullPointerException with the message below, so
   * callers of user() never receive null.
   */
  public static UserBean proxyProvideUserBase(RepositoryModule instance, UserManager userManager) {
    return Preconditions.checkNotNull(
        instance.provideUserBase(userManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
