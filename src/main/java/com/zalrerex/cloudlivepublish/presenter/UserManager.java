/*
 * Holds the login state, which lives in DataRepository and not in this class. login builds a
 * Basic-style token and passes it to LoginModel, and only the newest attempt may store the user
 * and call back. The rights checks read flags from the stored user and are false when nobody is
 * logged in.
 */
package com.zalrerex.cloudlivepublish.presenter;

import android.content.Context;
import android.util.Base64;

import com.zalrerex.cloudlivepublish.interfaces.ILogin;
import com.zalrerex.cloudlivepublish.model.DataRepository;
import com.zalrerex.cloudlivepublish.model.LoginModel;
import com.zalrerex.cloudlivepublish.model.bean.UserBean;

/**
 * The logged-in user: login, logout and the user's rights.
 */
public class UserManager {
    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final UserManager instance = new UserManager();

    /**
     * The login attempt under way; a cancelled or earlier attempt's late result finds it changed,
     * whatever callback each attempt was given.
     */
    private Object loginAttempt;

    public static UserManager getInstance() {
        return instance;
    }

    public boolean isLogin(Context context) {
        // The context is not used; the answer is whether DataRepository holds a user.
        return getUserInfo() != null;
    }

    public UserBean getUserInfo() {
        return DataRepository.getUser();
    }

    public void login(Context context, String id, String pwd, final ILogin.LoginCallback callback) {
        final Object attempt = new Object();
        loginAttempt = attempt;
        // Encodes "id:pwd" as Base64 without line breaks, e.g. id "a" and password "b" encode
        // "a:b".
        String token = Base64.encodeToString((id + ":" + pwd).getBytes(), Base64.NO_WRAP);
        new LoginModel().login(token, new LoginModel.LoginCallback() {
            @Override
            public void loginSuccess(UserBean user) {
                // A result for an attempt that was replaced or cancelled is dropped, and that
                // attempt's callback never runs.
                if (loginAttempt != attempt) {
                    return;
                }
                // Cleared before the callback, so a later cancelLogin has nothing to cancel.
                loginAttempt = null;
                DataRepository.setUser(user);
                callback.onLoginSuccess(user);
            }

            @Override
            public void loginFail(int code, String msg) {
                if (loginAttempt != attempt) {
                    return;
                }
                loginAttempt = null;
                callback.onLoginFail(code, msg);
            }
        });
    }

    public void cancelLogin() {
        // Any pending result then finds the token changed and is ignored.
        loginAttempt = null;
    }

    public void logout(Context context) {
        // Clears the stored user; afterwards isLogin and every rights check return false.
        DataRepository.clear();
    }

    public void appExit() {
        cancelLogin();
    }

    public boolean hasCreateCoursePower() {
        UserBean user = getUserInfo();
        // False with no user, the same as when the right is not granted.
        return user != null && user.createCourse;
    }

    public boolean hasPowerForRtc() {
        UserBean user = getUserInfo();
        return user != null && user.rtc;
    }

    public boolean hasPowerForLife() {
        UserBean user = getUserInfo();
        return user != null && user.life;
    }
}
