package com.zalrerex.cloudlivepublish.model.gson;

import com.google.gson.Gson;

/**
 * Gson model of the push authorisation's reply: code 0 with the push URL and its query.
 */
public class LiveStreamAuthGson {
    public int code;
    public String msg;
    public Data data;

    /**
     * Null or empty input gives null.
     */
    public static LiveStreamAuthGson objectFromData(String str) {
        return new Gson().fromJson(str, LiveStreamAuthGson.class);
    }

    public static class Data {
        public String url;
        public String query;
    }
}
