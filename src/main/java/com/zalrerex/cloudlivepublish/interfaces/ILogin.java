/*
 * Login result callback: the user on success, or an error code and message.
 */
package com.zalrerex.cloudlivepublish.interfaces;

import com.zalrerex.cloudlivepublish.model.bean.UserBean;

public interface ILogin {
    interface LoginCallback {
        void onLoginSuccess(UserBean userBean);

        void onLoginFail(int code, String msg);
    }
}
