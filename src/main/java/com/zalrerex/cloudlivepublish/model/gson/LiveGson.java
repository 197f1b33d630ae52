/*
 * Maps a live-room JSON response onto public fields via Gson: a result code and message, a room
 * id, and a data block describing push servers. Servers come either as a list of
 * NewRtmpServerData, each with host, app, path, query and optional proxy settings, or as one
 * RtmpServerData holding ready-made push and play addresses. Two static helpers assemble RTMP URLs
 * from the pieces.
 */
package com.zalrerex.cloudlivepublish.model.gson;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.List;

public class LiveGson {


    public int              code;
    public String           msg;
    public LiveData         data;
    public String           roomid;
    public static LiveGson objectFromData(String str) {
        return new Gson().fromJson(str, LiveGson.class);
    }

    public static class LiveData {
        public List<NewRtmpServerData> rtmpServers;
        public String                  rtmpPath;
        public String                  roomUrl;
        public String                     liveid;
        public String                  rtmpMode;
        public RtmpServerData          rtmpServer;

        @Deprecated
        public static String getOriginallyUrl(String host, String path, String app, String query) {
            return "rtmp://" + host + "/" + path + "/" + app + (TextUtils.isEmpty(query) ? "" : "?" + query);
        }

        @Deprecated
        public static String getNGBUrl(String host, String path, String app, String query, String mode) {
            return "rtmp://" + host + "/" + path + "/" + app + "/" + query + (TextUtils.isEmpty(mode) ? "" : "?" + mode);
        }

        public static class NewRtmpServerData {

            public String host;
            public String ip;
            public String app;
            public String path;
            public String query;
            public int    type;
            public int    v;
            public String hostGet;
            public String pushMode;
            public int pushProxy;
            public RtmpProxy rtmpProxy;
        }

        /**
         * Proxy settings for one server entry; port is kept as a string exactly as it appears in
         * the JSON.
         */
        public static class RtmpProxy {
            public String ip;
            public String port;
            public String crypt;
            public String key;
            public int nocomp;
        }

        public static class RtmpServerData {

            public String push;
            public String pushMode;
            public String hdl;
            public String hls;
            public String get;
            public String ngbpush;  //NGB推流地址
            public String nbgippush;    //NGB IP推流地址
            public String ip;
            public int server;
        }
    }
}
