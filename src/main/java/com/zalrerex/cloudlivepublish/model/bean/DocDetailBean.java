package com.zalrerex.cloudlivepublish.model.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * A converted document: one picture per page.
 */
public class DocDetailBean {
    public List<PicturesBean> pictures;

    public static DocDetailBean objectFromData(String str) {
        return new Gson().fromJson(str, DocDetailBean.class);
    }
}
