/*
 * Fetches the log configuration on the shared single worker thread and reports one outcome per
 * call through the Callback. A missing server URL, a request or parse error, or a reply with a
 * non-zero code or null data ends in failed. Anything else ends in success with the parsed data.
 */
package com.zalrerex.liblog;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalrerex.common.utils.SingleThreadPool;
import com.zalrerex.liblog.consts.LogConsts;
import com.zalrerex.liblog.interfaces.Callback;
import com.zalrerex.liblog.net.LogApiService;

import java.net.URLEncoder;

/**
 * 从服务器加载日志配置：GET LogConsts.serverUrl + "api/log/config?access_token=..."，
 * 回复 {"code":0,"msg":"","data":{LogConfig}}
 */
public class LogConfigLoader {

    /**
     * Runs on the SingleThreadPool thread, and calls back there.
     */
    public void loadLogConfig(final String accessToken, final Callback<LogConfig> callback) {
        SingleThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(LogConsts.serverUrl)) {
                    callback.failed("LogConsts.serverUrl is empty");
                    return;
                }
                Result result;
                try {
                    // A null token is sent as empty. Encoding keeps characters such as & or + from
                    // breaking the query string.
                    String url = LogConsts.serverUrl + "api/log/config?access_token="
                            + URLEncoder.encode(accessToken == null ? "" : accessToken, "UTF-8");
                    result = new Gson().fromJson(LogApiService.getRequestIgnoreProxy(url), Result.class);
                } catch (Exception e) {
                    // Covers I/O and non-2xx failures from the request as well as gson parse
                    // errors, and the message may be null.
                    callback.failed(e.getMessage());
                    return;
                }
                if (result == null || result.code != 0 || result.data == null) {
                    // For a non-zero code the server's msg is passed on as it is, even when it is
                    // empty or null.
                    callback.failed(result == null ? "empty reply" : result.msg);
                    return;
                }
                callback.success(result.data);
            }
        });
    }

    private static class Result {
        /**
         * If the reply has no code field, code stays 0 and the reply counts as success as long as
         * data is present.
         */
        int code;
        String msg;
        LogConfig data;
    }
}
