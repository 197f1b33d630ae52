/*
 * Starts a KCP client by reflection on one background thread. start turns the server's RTMP proxy
 * settings into a JSON config, passes it to the loaded class's setConfigJson and then calls its
 * run, and cancel stops the last submitted task.
 */
package com.zalrerex.cloudlivepublish.kcp;

import com.google.gson.Gson;
import com.zalrerex.cloudlivepublish.model.gson.LiveGson;
import com.zalrerex.liblog.ZalreRexLogger;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class KcpClientProxy {
    public static final String localAddress = "127.0.0.1:9527";

    private static ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Holds only the latest submission, so cancel reaches the task from the last start call. With
     * a single-thread executor, a second start waits until the first task's run returns.
     */
    private static Future<?> future;

    public static void cancel() {
        if (future == null) {
            return;
        }
        if (!future.isDone() && !future.isCancelled()) {
            future.cancel(true);
        }
    }

    /**
     * Returns an empty string for a null proxy. Otherwise, for example, ip "h" and port 8000
     * become remoteaddr "h:8000", and nocomp is true only when the proxy's value is exactly 1.
     */
    static String conver(LiveGson.LiveData.RtmpProxy rtmpProxy) {
        if (rtmpProxy == null) return "";

        RcpConfig rcpConfig = new RcpConfig();
        rcpConfig.remoteaddr = rtmpProxy.ip + ":" + rtmpProxy.port;
        rcpConfig.key = rtmpProxy.key;
        rcpConfig.crypt = rtmpProxy.crypt;
        rcpConfig.nocomp = rtmpProxy.nocomp == 1;

        return rcpConfig.converToString();
    }

    public static void start(final LiveGson.LiveData.RtmpProxy rtmpProxy) {
        if (rtmpProxy == null) return;

        future = executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing class or method, or an exception from the invoked code, is caught
                    // below and logged by its message, which ends the task.
                    Class<?> aClass = Class.forName(KCP_CLASS_PATH);
                    if (aClass != null) {
                        Method method = aClass.getMethod(KCP_METHOD_SETCONFIGJSON, String.class);
                        if (method != null) {
                            method.invoke(null, conver(rtmpProxy));
                        }
                        method = aClass.getMethod(KCP_METHOD_RUN);
                        if (method != null) {
                            method.invoke(null);
                        }
                    }
                } catch (Exception e) {
                    ZalreRexLogger.e(e.getMessage());
                }
            }
        });
    }

    private static final String KCP_CLASS_PATH = "kcpclient.Kcpclient";
    private static final String KCP_METHOD_SETCONFIGJSON = "setConfigJson";
    private static final String KCP_METHOD_RUN = "run";

    /**
     * Gson writes these fields under their own names, so renaming a field changes the JSON keys
     * handed to setConfigJson. localaddr is always the fixed local address above.
     */
    static class RcpConfig {
        private String remoteaddr;
        private String key;

        private String localaddr = KcpClientProxy.localAddress;
        private String crypt = "aes";
        private boolean nocomp = true;

        private RcpConfig() {
        }

        public String converToString() {
            return new Gson().toJson(this);
        }
    }
}
