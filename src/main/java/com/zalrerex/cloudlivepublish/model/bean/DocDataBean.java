package com.zalrerex.cloudlivepublish.model.bean;

import com.google.gson.Gson;

/**
 * A document of the user's library as the list gives it: its id, name and first page's thumbnail.
 */
public class DocDataBean {
    public String docId;
    public String name;
    public String thumbnail;

    public static DocDataBean objectFromData(String str) {
        return new Gson().fromJson(str, DocDataBean.class);
    }
}
