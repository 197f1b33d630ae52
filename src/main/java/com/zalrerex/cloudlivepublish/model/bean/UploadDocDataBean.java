package com.zalrerex.cloudlivepublish.model.bean;

import com.google.gson.Gson;

/**
 * A picture the server holds for the board: its name, its picture (origin) and thumbnail URLs,
 * and the local file it was uploaded from (set on this side).
 */
public class UploadDocDataBean {
    public String name;
    public String origin;
    public String thumb;
    public String localPath;
    public int color;

    public static UploadDocDataBean objectFromData(String str) {
        return new Gson().fromJson(str, UploadDocDataBean.class);
    }
}
