/*
 * Checks whether a newer app build is available and reports the outcome through an
 * OnUpdateCheckListener. checkUpdate reads the installed version code, then downloadUpdateFile
 * fetches the configured URL through HttpUtils.doGetAsyn. The response is parsed as JSON and its
 * verCode is compared with the installed one. The context and the listener are held only through
 * weak references, so the caller must keep its own strong reference to the listener or results are
 * silently dropped. setUpdateConfig must come before checkUpdate, and checkUpdate must not be
 * called after destroy, because destroy sets wrContext to null.
 */
package com.zalrerex.update.update;

import android.content.Context;
import android.text.TextUtils;

import com.zalrerex.common.utils.AppInfoUtils;
import com.zalrerex.common.utils.HttpUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查App更新类
 */
public class UpdateChecker {
    /**
     * Holds the application context, not the caller's, so an Activity passed in is not kept alive
     * by this object.
     */
    private WeakReference<Context> wrContext;

    /**
     * Weak, so a listener that nobody else references can be collected before the asynchronous
     * response arrives, and that result is then dropped.
     */
    private WeakReference<OnUpdateCheckListener> wrListener;
    private UpdateConfig updateConfig;

    /**
     * Stays -1 until checkUpdate succeeds in reading it; parseUpdateContent compares the remote
     * verCode against this value.
     */
    private int currentVersionCode = -1; //当前版本号

    public UpdateChecker(Context context) {
        this.wrContext = new WeakReference<>(context.getApplicationContext());
    }

    /**
     * Any previously set listener reference is cleared and replaced, so only the latest listener
     * receives results.
     */
    public UpdateChecker setOnUpdateListener(OnUpdateCheckListener listener) {
        if (wrListener != null) {
            wrListener.clear();
        }
        this.wrListener = new WeakReference<>(listener);
        return this;
    }

    public OnUpdateCheckListener getOnUpdateCheckListener() {
        return wrListener != null ? wrListener.get() : null;
    }

    public UpdateChecker setUpdateConfig(UpdateConfig updateConfig) {
        this.updateConfig = updateConfig;
        return this;
    }

    /**
     * Fails early, through onCheckFailed, when the context has been collected or the version code
     * is negative; otherwise it hands off to the network request.
     */
    public void checkUpdate() {
        Context context = wrContext.get();
        OnUpdateCheckListener listener = getOnUpdateCheckListener();
        if (context == null) {
            if (listener != null) {
                listener.onCheckFailed("context is null");
            }
            return;
        }
        currentVersionCode = AppInfoUtils.getVerCode(context);
        if (currentVersionCode < 0) {
            if (listener != null) {
                listener.onCheckFailed("version code is less than 0");
            }
            return;
        }
        downloadUpdateFile();
    }

    private void downloadUpdateFile() {
        // A missing config and an empty URL both report the same "UpdateConfig is null" message.
        if (updateConfig == null || TextUtils.isEmpty(updateConfig.appUpdateUrl)) {
            OnUpdateCheckListener listener = getOnUpdateCheckListener();
            if (listener != null) {
                listener.onCheckFailed("UpdateConfig is null");
            }
            return;
        }
        HttpUtils.doGetAsyn(updateConfig.appUpdateUrl, new HttpUtils.IHttpRequestCallBack() {
            @Override
            public void onRequestCompleted(String result) {
                // The listener is fetched again inside the callback because it may have been
                // collected or replaced while the request was running.
                OnUpdateCheckListener listener = getOnUpdateCheckListener();
                // An empty response body counts as "no update" rather than as a failure.
                if (TextUtils.isEmpty(result)) {
                    if (listener != null)
                        listener.onCheckFinish(null); //返回Null代表不需要更新
                    return;
                }
                // Malformed JSON reaches the listener as onCheckFailed carrying the exception
                // message.
                try {
                    parseUpdateContent(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onCheckFailed(e.getMessage());
                    }
                }
            }
        });
    }

    private void parseUpdateContent(String content) throws JSONException {
        parseUpdateContent(new JSONObject(content));
    }

    /**
     * With no listener nothing is parsed, because there is nobody to report to.
     */
    private void parseUpdateContent(JSONObject object) {
        OnUpdateCheckListener listener = getOnUpdateCheckListener();
        if (listener == null) return;

        // A missing or non-numeric verCode becomes -1 and is treated as "no update".
        int verCode = object.optInt("verCode", -1);
        String verName = object.optString("verName");
        String url = object.optString("url");

        if (verCode <= 0) {
            listener.onCheckFinish(null); //返回Null代表不需要更新
            return;
        }

        // The comparison is strict: with an installed version of 12, a remote 12 yields no update,
        // while a remote 13 passes its url on.
        if (verCode > currentVersionCode) {
            url = object.optString("url");
        } else {
            url = "";
        }

        // A newer version with an empty or missing url is still reported as no update.
        if (TextUtils.isEmpty(url)) {
            listener.onCheckFinish(null); //返回Null代表不需要更新
        } else {
            listener.onCheckFinish(url);
        }
    }

    /**
     * Afterwards getOnUpdateCheckListener returns null, so pending responses are ignored;
     * checkUpdate would throw, because wrContext is null.
     */
    public void destroy() {
        if (wrListener != null) {
            wrListener.clear();
        }
        wrListener = null;

        wrContext.clear();
        wrContext = null;
    }
}
