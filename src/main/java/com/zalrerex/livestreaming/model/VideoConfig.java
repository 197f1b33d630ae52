/*
 * A mutable holder of the encoder's bitrate, frame rate and picture size. Nothing is validated,
 * and until they are set the numbers are 0 and the size is null, so readers must handle an unset
 * size.
 */
package com.zalrerex.livestreaming.model;

/**
 * The encoder's video settings: bitrate (kbps), frame rate and picture size.
 */
public class VideoConfig {
    private int bitrate;
    private int fps;
    private Size size;

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public Size getSize() {
        return size;
    }

    public void setSize(Size size) {
        this.size = size;
    }
}
