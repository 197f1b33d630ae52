package com.zalrerex.cloudlivepublish.model.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * A converted document: one picture per page.
 */
public class DocDetailBean {
    public List<PicturesBean> pictures;
    /**
     * The address it was loaded from, which the board's document step names; not in the JSON.
     */
    public transient String url;

    public static DocDetailBean objectFromData(String str) {
        return new Gson().fromJson(str, DocDetailBean.class);
    }
}
