package com.zalrerex.livepublish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The camera preview the publisher draws into. Not opaque, so the screen's background shows
 * until the camera draws.
 */
public class AspectTextureView extends TextureView {

    public AspectTextureView(Context context) {
        this(context, null);
    }

    public AspectTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOpaque(false);
    }
}
