/*
 * Provides the UserManager from UserManager.getInstance() and the UserBean that manager's
 * getUserInfo() returns; neither binding is scoped, so each request repeats both lookups.
 */
package com.zalrerex.cloudliveapp.injector.module;

import com.zalrerex.cloudlivepublish.model.bean.UserBean;
import com.zalrerex.cloudlivepublish.presenter.UserManager;

import dagger.Provides;

@dagger.Module
public class RepositoryModule {
    @Provides
    public UserManager provideUserManager() {
        return UserManager.getInstance();
    }

    @Provides
    public UserBean provideUserBase(UserManager userManager) {
        return userManager.getUserInfo();
    }
}
