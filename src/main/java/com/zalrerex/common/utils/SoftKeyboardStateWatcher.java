package com.zalrerex.common.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * Watches the window that holds a view and reports when the soft keyboard closes. The keyboard
 * counts as open while the visible frame is more than a quarter of the root view shorter than
 * the root view.
 */
public class SoftKeyboardStateWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Listener with empty defaults; override what is needed.
     */
    public static class BaseSoftKeyboardStateListener {
        public void onSoftKeyboardClosed() {
        }
    }

    private final View activityRootView;
    private final List<BaseSoftKeyboardStateListener> listeners = new LinkedList<>();
    private boolean isSoftKeyboardOpened;

    public SoftKeyboardStateWatcher(View activityRootView) {
        this.activityRootView = activityRootView;
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        View root = activityRootView.getRootView();
        int rootHeight = root.getHeight();
        if (rootHeight <= 0) return;
        Rect r = new Rect();
        activityRootView.getWindowVisibleDisplayFrame(r);
        int heightDiff = rootHeight - (r.bottom - r.top);
        boolean opened = heightDiff > rootHeight / 4;
        if (isSoftKeyboardOpened && !opened) {
            isSoftKeyboardOpened = false;
            for (BaseSoftKeyboardStateListener listener : listeners.toArray(new BaseSoftKeyboardStateListener[0])) {
                listener.onSoftKeyboardClosed();
            }
        } else if (opened) {
            isSoftKeyboardOpened = true;
        }
    }

    public void addSoftKeyboardStateListener(BaseSoftKeyboardStateListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }
}
