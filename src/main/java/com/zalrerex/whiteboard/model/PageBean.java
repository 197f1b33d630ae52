package com.zalrerex.whiteboard.model;

import com.zalrerex.whiteboard.config.WBConfig;
import com.zalrerex.whiteboard.presenter.watch.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * One board page: a document picture (PPT) or a blank board of one colour.
 */
public class PageBean {

    public enum Type {
        PPT, WHITEBOARD
    }

    private final List<String> pictureUrls = new ArrayList<>();
    private final String thumbUri;
    private final String title;
    private final int color;

    /**
     * @param pictureUrls the page's pictures, the first shown; null or empty for a blank board
     * @param thumbUri    the thumbnail's URL
     * @param title       the page's name
     * @param color       the background colour, behind the picture if there is one
     */
    public PageBean(List<String> pictureUrls, String thumbUri, String title, int color) {
        if (pictureUrls != null) {
            this.pictureUrls.addAll(pictureUrls);
        }
        this.thumbUri = thumbUri;
        this.title = title;
        this.color = color;
    }

    public void addPictureUrlList(ArrayList<String> urls) {
        pictureUrls.addAll(urls);
    }

    public Type getType() {
        return pictureUrls.isEmpty() ? Type.WHITEBOARD : Type.PPT;
    }

    /**
     * The picture the board shows, or null for a blank board.
     */
    public String getPictureUrl() {
        return pictureUrls.isEmpty() ? null : pictureUrls.get(0);
    }

    public String getThumbUri() {
        return thumbUri;
    }

    /**
     * The thumbnail's address to load from the network: a URL naming no host gets the first of
     * WBConfig.hostGroup.
     */
    public String getUrl() {
        return thumbUri == null ? null : ImageLoader.getCandidateUrls(thumbUri, WBConfig.hostGroup).get(0);
    }

    public String getTitle() {
        return title;
    }

    public int getColor() {
        return color;
    }
}
