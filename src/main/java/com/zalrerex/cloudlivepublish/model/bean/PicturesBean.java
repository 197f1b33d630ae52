package com.zalrerex.cloudlivepublish.model.bean;

import com.zalrerex.cloudlivepublish.configs.VODConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One page of a converted document: its picture URLs, its thumbnails (the last is shown) and its
 * title.
 */
public class PicturesBean {
    public List<String> urls;
    public List<String> thumbnailUrls;
    public String title;

    /**
     * One entry per file of the page to cache, pictures and thumbnails, each with that file's URL
     * alone.
     */
    public List<PicturesBean> getPicturesData() {
        List<String> files = new ArrayList<>();
        if (urls != null) {
            files.addAll(urls);
        }
        if (thumbnailUrls != null) {
            files.addAll(thumbnailUrls);
        }
        List<PicturesBean> list = new ArrayList<>();
        for (String url : files) {
            PicturesBean file = new PicturesBean();
            file.urls = Collections.singletonList(url);
            list.add(file);
        }
        return list;
    }

    /**
     * The first picture's URL, or null.
     */
    public String getPictureUrl() {
        return urls == null || urls.isEmpty() ? null : urls.get(0);
    }

    /**
     * Where the first picture is cached.
     */
    public String getPicturePath() {
        return VODConfig.getLocalCacheFile(getPictureUrl()).getPath();
    }
}
