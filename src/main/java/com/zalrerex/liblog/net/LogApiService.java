package com.zalrerex.liblog.net;

import java.io.IOException;
import java.net.Proxy;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 日志网络请求，不走系统代理
 */
public class LogApiService {
    private static final OkHttpClient client = new OkHttpClient.Builder().proxy(Proxy.NO_PROXY).build();

    /**
     * Returns the response body, or throws on an I/O error or a non-2xx status.
     */
    public static String getRequestIgnoreProxy(String url) throws IOException {
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }

    /**
     * The reply is not read. With a null cb the post runs synchronously and errors are dropped.
     */
    public static void postRequestIgnoreProxyAndNoBody(String url, RequestBody body, Callback cb) {
        Request request = new Request.Builder().url(url).post(body).build();
        if (cb != null) {
            client.newCall(request).enqueue(cb);
            return;
        }
        try (Response response = client.newCall(request).execute()) {
            // ignore
        } catch (IOException e) {
            //ignore
        }
    }
}
