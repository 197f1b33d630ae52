package com.zalrerex.whiteboard.presenter.watch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the board's pictures with Glide. A URL that names no host is tried on each host of the
 * group in turn until one answers.
 */
public class ImageLoader {

    /**
     * Loads url as a bitmap at its own size; the listener hears on the main thread.
     *
     * @param hostGroup hosts for a URL that names none; may be null or empty
     */
    public static void loadImage(Context context, String url, String[] hostGroup, OnImageLoaderListener listener) {
        load(context.getApplicationContext(), url, getCandidateUrls(url, hostGroup), 0, listener);
    }

    /**
     * The addresses to try for url: url itself when it has a scheme or is a file path, otherwise
     * url on each host (url alone when there are none).
     */
    public static List<String> getCandidateUrls(String url, String[] hostGroup) {
        List<String> urls = new ArrayList<>();
        if (Uri.parse(url).getScheme() != null || url.startsWith("/") || hostGroup == null || hostGroup.length == 0) {
            urls.add(url);
            return urls;
        }
        for (String host : hostGroup) {
            urls.add(host.replaceAll("/+$", "") + "/" + url.replaceAll("^/+", ""));
        }
        return urls;
    }

    private static void load(final Context context, final String url, final List<String> urls, final int index,
                             final OnImageLoaderListener listener) {
        final String tried = urls.get(index);
        CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                listener.onLoadSuccess(resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                listener.onLoadItemFail(tried, String.valueOf(index));
                if (index + 1 < urls.size()) {
                    load(context, url, urls, index + 1, listener);
                } else {
                    listener.onLoadFail(url, String.valueOf(index), errorDrawable);
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        };
        Glide.with(context).asBitmap().load(tried).into(target);
        listener.onLoad(target);
    }

    /**
     * Hears how a load goes. The tag is the index of the address tried.
     */
    public interface OnImageLoaderListener {
        void onLoadSuccess(Bitmap bitmap);

        /**
         * A load has started; the target can cancel it.
         */
        void onLoad(Target target);

        /**
         * One address failed; the next is tried if there is one.
         */
        void onLoadItemFail(String url, String tag);

        /**
         * Every address failed.
         */
        void onLoadFail(String url, String tag, Drawable errorDrawable);
    }
}
