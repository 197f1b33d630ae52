/*
 * Wraps ApplicationModule.provideCloudLiveApplication as a Provider: get() and provideInstance
 * delegate to the static proxy, which calls the module and rejects a null result.
 */
package com.zalrerex.cloudliveapp.injector.module;

import com.zalrerex.cloudliveapp.app.CloudLiveApplication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideCloudLiveApplicationFactory implements Factory<CloudLiveApplication> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideCloudLiveApplicationFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public CloudLiveApplication get() {
    return provideInstance(module);
  }

  public static CloudLiveApplication provideInstance(ApplicationModule module) {
    return proxyProvideCloudLiveApplication(module);
  }

  public static ApplicationModule_ProvideCloudLiveApplicationFactory create(
      ApplicationModule module) {
    return new ApplicationModule_ProvideCloudLiveApplicationFactory(module);
  }

  /**
   * Static, so a component can call the module without holding a factory object; a null from
   * provideCloudLiveApplication, for example from a module built with null, throws
   * NullPointerException with the message given.
   */
  public static CloudLiveApplication proxyProvideCloudLiveApplication(ApplicationModule instance) {
    return Preconditions.checkNotNull(
        instance.provideCloudLiveApplication(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
