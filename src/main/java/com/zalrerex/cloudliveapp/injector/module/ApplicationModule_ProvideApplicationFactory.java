/*
 * Adapts the module's provideApplication to Dagger's Factory: create wraps a module, and get goes
 * through provideInstance to proxyProvideApplication.
 */
package com.zalrerex.cloudliveapp.injector.module;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * get() calls the module every time; caching comes only from the DoubleCheck wrapper in
 * DaggerAppComponent.
 */
public final class ApplicationModule_ProvideApplicationFactory implements Factory<Application> {
  /**
   * The single module instance that every get call asks.
   */
  private final ApplicationModule module;

  public ApplicationModule_ProvideApplicationFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    return provideInstance(module);
  }

  public static Application provideInstance(ApplicationModule module) {
    return proxyProvideApplication(module);
  }

  public static ApplicationModule_ProvideApplicationFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideApplicationFactory(module);
  }

  public static Application proxyProvideApplication(ApplicationModule instance) {
    // checkNotNull throws a NullPointerException with this message if the module returns null, so
    // get never hands out null.
    return Preconditions.checkNotNull(
        instance.provideApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
