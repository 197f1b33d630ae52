package com.zalrerex.cloudlivepublish.http;

import io.reactivex.Observable;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The platform's REST calls. init points it at the server before the first call.
 */
public class ApiService {
    private static String baseUrl;
    private static Api api;

    public static void init(String url) {
        baseUrl = url;
        api = new Retrofit.Builder()
                .baseUrl(url)
                .client(new OkHttpClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(Api.class);
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static Observable<ResponseBody> login(String token, String mac) {
        return api.login(token, null, mac);
    }

    public static Observable<ResponseBody> login(String token, String sid, String mac) {
        return api.login(token, sid, mac);
    }

    interface Api {
        @FormUrlEncoded
        @POST("api/login")
        Observable<ResponseBody> login(@Field("token") String token, @Field("sid") String sid, @Field("mac") String mac);
    }
}
