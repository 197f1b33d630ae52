/*
 * Sends each JSON batch built by CacheLogPrinter to a server by HTTP POST, on a shared
 * single-thread pool so the caller does not wait. The URL is read when the task runs, so
 * handlerConfig.serverUrl, when set, takes the place of the built-in address. Entries passed one
 * at a time to commitLog(LogInfo) are dropped.
 */
package com.zalrerex.liblog;

import android.text.TextUtils;

import com.zalrerex.common.utils.SingleThreadPool;
import com.zalrerex.liblog.net.LogApiService;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 网络输出的实现类，默认采用OkHttp实现
 * 添加了默认的上传地址，若需另配置地址，设置handlerConfig.serverUrl
 */
public class ServerPrinter extends CacheLogPrinter {

    private static final String URL = "https://log.service.example/stats/app.html";//服务器url地址
    private static final String KEY_QUEUE_LIST = "queueList";

    private volatile int num = 1;

    public ServerPrinter(LogConfig logConfig) {
        super(logConfig);
    }

    @Override
    protected void commitLog(final String log) {
        if(TextUtils.isEmpty(log)) {
            return;
        }
        SingleThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                // Read on the worker thread; if the config or handlerConfig is null by then, or
                // serverUrl is empty, the built-in URL is used.
                String url = logConfig != null && logConfig.handlerConfig != null && !TextUtils.isEmpty(logConfig.handlerConfig.serverUrl) ? logConfig.handlerConfig.serverUrl : URL;
                post(url, log);
            }
        });
    }

    private void post(String url, String log) {
        // The batch is posted as a UTF-8 JSON body.
        LogApiService.postRequestIgnoreProxyAndNoBody(url, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), log), null);
    }

    @Override
    protected void commitLog(LogInfo logInfo) {

    }
}
