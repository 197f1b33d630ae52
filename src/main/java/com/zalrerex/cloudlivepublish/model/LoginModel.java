/*
 * Logs in with a token, optionally scoped by sid, sending the device MAC address, and delivers the
 * parsed UserBean or an error to LoginCallback on the main thread. Both login overloads share
 * subscribeLogin, which does the network and parsing work on an IO thread.
 */
package com.zalrerex.cloudlivepublish.model;

import com.zalrerex.cloudlivepublish.http.ApiService;
import com.zalrerex.cloudlivepublish.model.bean.UserBean;
import com.zalrerex.common.utils.AppInfoUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Description: 登录接口
 */
public class LoginModel extends BaseModel {
    private static final String TAG = LoginModel.class.getName();

    public LoginModel() {

    }

    public void login(String token, final LoginCallback callback) {
        subscribeLogin(ApiService.login(token, AppInfoUtils.getMacAddress()), callback);
    }

    public void login(String token, String sid, final LoginCallback callback) {
        subscribeLogin(ApiService.login(token, sid, AppInfoUtils.getMacAddress()), callback);
    }


    private void subscribeLogin(Observable<ResponseBody> observable, final LoginCallback callback) {
        observable.subscribeOn(Schedulers.io())
                .map(new Function<ResponseBody, UserBean>() {
                    @Override
                    public UserBean apply(ResponseBody responseBody) throws Exception {
                        String data = responseBody.string();
                        JSONObject jsonObject = new JSONObject(data);
                        // A missing code reads as -1. Any non-zero code becomes an error carrying
                        // the server's msg, or an empty message when there is none.
                        int code = jsonObject.optInt("code", -1);
                        if(code == 0){
                            JSONObject obj = jsonObject.optJSONObject("data");
                            // A code-0 reply without a data object makes obj null here, so this
                            // line throws and the login ends in loginFail.
                            return UserBean.objectFromData(obj.toString());
                        }
                        throw new RuntimeException(jsonObject.optString("msg", ""));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserBean>() {
                    @Override
                    public void accept(UserBean userBean) throws Exception {
                        if(callback != null){
                            callback.loginSuccess(userBean);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if(callback != null){
                            // Every failure, whether reported by the server or raised locally,
                            // reaches the caller as -10002, and the server's own code is not
                            // passed on.
                            callback.loginFail(-10002, throwable.getMessage());
                        }
                    }
                });
    }

    public interface LoginCallback {
        void loginSuccess(UserBean user);

        void loginFail(int code, String msg);
    }
}
