/*
 * Base for layouts that place transcoding users inside a fixed canvas; subclasses use the width
 * and height given at construction to set each user's position and size.
 */
package com.zalrerex.cloudlivepublish.rtc.layout;

import io.agora.rtc.live.LiveTranscoding;

import java.util.ArrayList;

public abstract class BaseLayout implements LayoutStrategy<ArrayList<LiveTranscoding.TranscodingUser>> {
    protected int width;
    protected int height;

    public BaseLayout(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public abstract ArrayList<LiveTranscoding.TranscodingUser> layout(ArrayList<LiveTranscoding.TranscodingUser> users);
}
