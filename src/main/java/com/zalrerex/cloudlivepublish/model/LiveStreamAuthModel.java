/*
 * Sends a request to the auth URL for the push address and turns the reply into a URL or an error
 * code through Callback. liveStreamAuth keeps the Retrofit call so cancel() can stop it. The call
 * runs asynchronously, and its handlers clear the handle if it still points to that call.
 */
package com.zalrerex.cloudlivepublish.model;

import android.text.TextUtils;

import com.zalrerex.cloudlivepublish.http.ApiService;
import com.zalrerex.cloudlivepublish.model.gson.LiveStreamAuthGson;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class LiveStreamAuthModel {
    Call<ResponseBody> call;
    /**
     * Cancels a pending call and drops the handle; a call that is already cancelled is left as it
     * is.
     */
    public void cancel(){
        if(call != null && !call.isCanceled()){
            call.cancel();
            call = null;
        }
    }

    public void liveStreamAuth(String auth_url, final Callback callback) {
        call = ApiService.liveStreamAuth(auth_url);

        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if(callback == null) return;
                // The handle is cleared only when a callback exists; with a null callback it stays
                // set after completion. A newer call's handle is left for cancel().
                if (LiveStreamAuthModel.this.call == call) LiveStreamAuthModel.this.call = null;
                callback.onFailure(-10002, "认证失败");
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(callback == null) return;
                if (LiveStreamAuthModel.this.call == call) LiveStreamAuthModel.this.call = null;
                try {
                    // An HTTP error status leaves the body null, which counts as unparsable.
                    ResponseBody body = response.body();
                    // objectFromData reads the body text, and an IOException raised there is
                    // handled by the catch below.
                    LiveStreamAuthGson authGson = body == null ? null : LiveStreamAuthGson.objectFromData(body.string());
                    if(authGson != null){
                        if(authGson.code == 0) {
                            StringBuilder builder = new StringBuilder(authGson.data.url);
                            if(!TextUtils.isEmpty(authGson.data.query)){
                                builder.append("?");
                                builder.append(authGson.data.query);
                            }
                            callback.onSuccess(builder.toString());
                        }else{
                            callback.onFailure(authGson.code, authGson.msg);
                        }
                    }else{
                        // An unparsable or missing body gives -10001. A transport failure or read
                        // error gives -10002.
                        callback.onFailure(-10001, "认证失败");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailure(-10002, "认证失败");
                }
            }
        });
    }

    public interface Callback {
        void onSuccess(String url);
        void onFailure(int code, String msg);
    }
}
