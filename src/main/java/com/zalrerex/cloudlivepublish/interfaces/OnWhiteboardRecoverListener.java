package com.zalrerex.cloudlivepublish.interfaces;

/**
 * The board was restored from the room's saved steps; hasData tells whether a document came
 * back onto it.
 */
public interface OnWhiteboardRecoverListener {
    void onRecoverSuccess(boolean hasData);
}
