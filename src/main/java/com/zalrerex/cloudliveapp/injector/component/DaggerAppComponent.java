/*
 * Implements AppComponent. A Builder collects the modules, build() checks them, and initialize()
 * wires the providers once. The two application objects come from caching providers, so each is
 * computed once per component. The UserManager and UserBean are instead fetched anew on every call
 * by calling RepositoryModule directly.
 */
package com.zalrerex.cloudliveapp.injector.component;

import android.app.Application;

import com.zalrerex.cloudliveapp.app.CloudLiveApplication;
import com.zalrerex.cloudliveapp.injector.module.ApplicationModule;
import com.zalrerex.cloudliveapp.injector.module.ApplicationModule_ProvideApplicationFactory;
import com.zalrerex.cloudliveapp.injector.module.ApplicationModule_ProvideCloudLiveApplicationFactory;
import com.zalrerex.cloudliveapp.injector.module.RepositoryModule;
import com.zalrerex.cloudliveapp.injector.module.RepositoryModule_ProvideUserBaseFactory;
import com.zalrerex.cloudliveapp.injector.module.RepositoryModule_ProvideUserManagerFactory;
import com.zalrerex.cloudlivepublish.model.bean.UserBean;
import com.zalrerex.cloudlivepublish.presenter.UserManager;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  private Provider<Application> provideApplicationProvider;

  private Provider<CloudLiveApplication> provideCloudLiveApplicationProvider;

  private RepositoryModule repositoryModule;

  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // DoubleCheck caches the first get() result for the life of this component, matching the
    // @Singleton methods of ApplicationModule.
    this.provideApplicationProvider =
        DoubleCheck.provider(ApplicationModule_ProvideApplicationFactory.create(builder.applicationModule));
    this.provideCloudLiveApplicationProvider =
        DoubleCheck.provider(ApplicationModule_ProvideCloudLiveApplicationFactory.create(builder.applicationModule));
    // RepositoryModule bindings are unscoped, so only the module is kept and nothing is cached.
    this.repositoryModule = builder.repositoryModule;
  }

  @Override
  public CloudLiveApplication coudLiveApplication() {
    return provideCloudLiveApplicationProvider.get();
  }

  @Override
  public Application application() {
    return provideApplicationProvider.get();
  }

  @Override
  public UserManager userManager() {
    return RepositoryModule_ProvideUserManagerFactory.proxyProvideUserManager(repositoryModule);
  }

  @Override
  public UserBean user() {
    // A fresh UserManager is obtained first because provideUserBase takes it as its argument; each
    // result passes a non-null check that throws NullPointerException.
    return RepositoryModule_ProvideUserBaseFactory.proxyProvideUserBase(repositoryModule, RepositoryModule_ProvideUserManagerFactory.proxyProvideUserManager(repositoryModule));
  }

  public static final class Builder {
    private ApplicationModule applicationModule;

    private RepositoryModule repositoryModule;

    private Builder() {}

    public AppComponent build() {
      // ApplicationModule needs a constructor argument, so it cannot be defaulted; leaving it
      // unset fails here with IllegalStateException.
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      // RepositoryModule has a no-argument constructor, so a default instance is made when none
      // was set.
      if (repositoryModule == null) {
        this.repositoryModule = new RepositoryModule();
      }
      return new DaggerAppComponent(this);
    }

    public Builder applicationModule(ApplicationModule applicationModule) {
      // Null modules are rejected when set, so build() only has to handle modules that were never
      // set.
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    public Builder repositoryModule(RepositoryModule repositoryModule) {
      this.repositoryModule = Preconditions.checkNotNull(repositoryModule);
      return this;
    }
  }
}
