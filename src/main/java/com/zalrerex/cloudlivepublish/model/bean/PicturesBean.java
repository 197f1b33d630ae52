package com.zalrerex.cloudlivepublish.model.bean;

import java.util.List;

/**
 * One page of a converted document: its picture URLs, its thumbnails (the last is shown) and its
 * title.
 */
public class PicturesBean {
    public List<String> urls;
    public List<String> thumbnailUrls;
    public String title;
}
