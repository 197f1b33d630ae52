package com.zalrerex.whiteboard.listener;

import com.zalrerex.whiteboard.drawable.CDrawable;

/**
 * Told when a tool has finished a new drawable on the current page.
 */
public interface OnDrawListener {
    void onDrawableAdded(CDrawable drawable);
}
