package com.zalrerex.cloudlivepublish.http;

import com.zalrerex.cloudlivepublish.model.DataRepository;
import com.zalrerex.cloudlivepublish.model.bean.UserBean;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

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

    /**
     * Starts a live of the course: the live's id and push servers (LiveGson).
     */
    public static Call<ResponseBody> startLive(String cid, int scenesType) {
        return api.startLive(userToken(), cid, scenesType);
    }

    /**
     * Authorises an RTMP push URL: {code, msg, data: {url, query}}.
     */
    public static Call<ResponseBody> liveStreamAuth(String url) {
        return api.liveStreamAuth(userToken(), url);
    }

    public static Call<ResponseBody> commonGetRequest(String url) {
        return api.commonGet(url);
    }

    public static Call<ResponseBody> commonGetRequest(String url, Map<String, String> headers) {
        return api.commonGet(url, headers);
    }

    private static String userToken() {
        UserBean user = DataRepository.getUser();
        return user == null ? null : user.accessToken;
    }

    interface Api {
        @GET("api/live/start")
        Call<ResponseBody> startLive(@Query("access_token") String accessToken, @Query("cid") String cid, @Query("scenesType") int scenesType);

        @GET("api/live/auth")
        Call<ResponseBody> liveStreamAuth(@Query("access_token") String accessToken, @Query("url") String url);

        @GET
        Call<ResponseBody> commonGet(@Url String url);

        @GET
        Call<ResponseBody> commonGet(@Url String url, @HeaderMap Map<String, String> headers);

        @FormUrlEncoded
        @POST("api/login")
        Observable<ResponseBody> login(@Field("token") String token, @Field("sid") String sid, @Field("mac") String mac);
    }
}
