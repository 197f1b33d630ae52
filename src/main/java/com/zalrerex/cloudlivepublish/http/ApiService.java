package com.zalrerex.cloudlivepublish.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrerex.cloudlivepublish.model.DataRepository;
import com.zalrerex.cloudlivepublish.model.HttpResultModel;
import com.zalrerex.cloudlivepublish.model.bean.CourseBean;
import com.zalrerex.cloudlivepublish.model.bean.UserBean;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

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
    private static final OkHttpClient client = new OkHttpClient();

    public static void init(String url) {
        baseUrl = url;
        api = new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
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

    public static Observable<HttpResultModel<List<CourseBean>>> loadCourseList() {
        return api.loadCourseList(accessToken()).map(result(new TypeToken<HttpResultModel<List<CourseBean>>>() {
        }.getType()));
    }

    public static Observable<HttpResultModel<Object>> checkAllowedToLive() {
        return api.checkAllowedToLive(accessToken()).map(result(new TypeToken<HttpResultModel<Object>>() {
        }.getType()));
    }

    /**
     * The result's data is the whole reply as a JSONObject; its own code, msg and data are read
     * from there.
     */
    public static Observable<HttpResultModel<Object>> initCourse(String cid) {
        return api.initCourse(accessToken(), cid).map(new Function<ResponseBody, HttpResultModel<Object>>() {
            @Override
            public HttpResultModel<Object> apply(ResponseBody body) throws Exception {
                JSONObject reply = new JSONObject(body.string());
                HttpResultModel<Object> result = new HttpResultModel<>();
                result.code = reply.optInt("code", -1);
                result.msg = reply.optString("msg");
                result.data = reply;
                return result;
            }
        });
    }

    public static Observable<HttpResultModel<Object>> createCourse(String title, String startTime, String endTime, int modeType, int scenesType) {
        return api.createCourse(accessToken(), title, startTime, endTime, modeType, scenesType)
                .map(result(new TypeToken<HttpResultModel<Object>>() {
                }.getType()));
    }

    public static Call sendHeartbeat(String accessToken, float zoomPercent) {
        HttpUrl url = HttpUrl.get(baseUrl).newBuilder("api/course/heartbeat")
                .addQueryParameter("access_token", accessToken)
                .addQueryParameter("zoom", String.valueOf(zoomPercent))
                .build();
        return client.newCall(new Request.Builder().url(url).build());
    }

    /**
     * Starts a live of the course: the live's id and push servers (LiveGson).
     */
    public static retrofit2.Call<ResponseBody> startLive(String cid, int scenesType) {
        return api.startLive(accessToken(), cid, scenesType);
    }

    /**
     * Authorises an RTMP push URL: {code, msg, data: {url, query}}.
     */
    public static retrofit2.Call<ResponseBody> liveStreamAuth(String url) {
        return api.liveStreamAuth(accessToken(), url);
    }

    public static retrofit2.Call<ResponseBody> commonGetRequest(String url) {
        return api.commonGet(url);
    }

    public static retrofit2.Call<ResponseBody> commonGetRequest(String url, Map<String, String> headers) {
        return api.commonGet(url, headers);
    }

    /**
     * The documents of a folder of the user's library (the root is "0") of a type (2: converted).
     */
    public static Call loadDocumentList(String pid, int type) {
        return client.newCall(new Request.Builder().url(docUrl("api/doc/list").addQueryParameter("pid", pid)
                .addQueryParameter("type", String.valueOf(type)).build()).build());
    }

    /**
     * A document's pages; cid is its id.
     */
    public static Call loadDocument(String cid) {
        return client.newCall(new Request.Builder().url(docUrl("api/doc/detail").addQueryParameter("docId", cid).build()).build());
    }

    public static void loadDocumentByUrl(String url, Callback callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    /**
     * Whether the library holds a document with this md5, and how far its conversion is.
     */
    public static Call checkDocument(String md5) {
        return client.newCall(new Request.Builder().url(docUrl("api/doc/check").addQueryParameter("md5", md5).build()).build());
    }

    /**
     * Puts the document into the library; the server checks it against md5 and converts it.
     */
    public static Call uploadDocument(String name, String md5, RequestBody body) {
        HttpUrl url = docUrl("api/doc/upload").addQueryParameter("name", name).addQueryParameter("md5", md5).build();
        return client.newCall(new Request.Builder().url(url).post(body).build());
    }

    /**
     * How far a document's conversion is.
     */
    public static Call documentStatus(String docId) {
        return client.newCall(new Request.Builder().url(docUrl("api/doc/status").addQueryParameter("docId", docId).build()).build());
    }

    /**
     * Which of the pictures (by md5) the server holds already, and the uploader id for the rest.
     */
    public static Observable<ResponseBody> getUploadFileUrl(String sids, List<String> md5s) {
        return api.getUploadFileUrl(accessToken(), sids, TextUtils.join(",", md5s));
    }

    /**
     * Uploads one picture for the board under the uploader id.
     */
    public static Call uploadPicture(String uid, File file) {
        HttpUrl url = HttpUrl.get(baseUrl).newBuilder("api/doc/pic/upload").addQueryParameter("uid", uid)
                .addQueryParameter("name", file.getName()).build();
        return client.newCall(new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/octet-stream"), file)).build());
    }

    private static HttpUrl.Builder docUrl(String path) {
        return HttpUrl.get(baseUrl).newBuilder(path).addQueryParameter("access_token", accessToken());
    }

    private static String accessToken() {
        UserBean user = DataRepository.getUser();
        return user == null ? null : user.accessToken;
    }

    private static <T> Function<ResponseBody, T> result(final Type type) {
        return new Function<ResponseBody, T>() {
            @Override
            public T apply(ResponseBody body) throws Exception {
                return new Gson().fromJson(body.string(), type);
            }
        };
    }

    interface Api {
        @GET("api/live/start")
        retrofit2.Call<ResponseBody> startLive(@Query("access_token") String accessToken, @Query("cid") String cid, @Query("scenesType") int scenesType);

        @GET("api/live/auth")
        retrofit2.Call<ResponseBody> liveStreamAuth(@Query("access_token") String accessToken, @Query("url") String url);

        @GET
        retrofit2.Call<ResponseBody> commonGet(@Url String url);

        @GET
        retrofit2.Call<ResponseBody> commonGet(@Url String url, @HeaderMap Map<String, String> headers);

        @GET("api/course/list")
        Observable<ResponseBody> loadCourseList(@Query("access_token") String accessToken);

        @GET("api/course/allowed")
        Observable<ResponseBody> checkAllowedToLive(@Query("access_token") String accessToken);

        @GET("api/course/init")
        Observable<ResponseBody> initCourse(@Query("access_token") String accessToken, @Query("cid") String cid);

        @FormUrlEncoded
        @POST("api/course/create")
        Observable<ResponseBody> createCourse(@Query("access_token") String accessToken, @Field("title") String title,
                                              @Field("startTime") String startTime, @Field("endTime") String endTime,
                                              @Field("modeType") int modeType, @Field("scenesType") int scenesType);

        @FormUrlEncoded
        @POST("api/doc/pic/check")
        Observable<ResponseBody> getUploadFileUrl(@Query("access_token") String accessToken, @Field("sids") String sids,
                                                  @Field("md5s") String md5s);

        @FormUrlEncoded
        @POST("api/login")
        Observable<ResponseBody> login(@Field("token") String token, @Field("sid") String sid, @Field("mac") String mac);
    }
}
