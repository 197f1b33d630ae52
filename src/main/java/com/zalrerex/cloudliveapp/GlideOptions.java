package com.zalrerex.cloudliveapp;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options GlideRequests keeps.
 */
public final class GlideOptions extends RequestOptions {
    public GlideOptions() {
    }
}
