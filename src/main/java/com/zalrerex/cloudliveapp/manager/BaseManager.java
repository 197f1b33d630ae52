/*
 * Holds the state that popup managers share: a popup view, its size, a weakly held context and a
 * visibility flag. show toggles the flag, and dismiss clears it. Subclasses build basePopView and
 * set the size, and release drops the context.
 */
package com.zalrerex.cloudliveapp.manager;

import android.content.Context;
import android.view.View;

import com.zalrerex.widget.PopView;

import java.lang.ref.WeakReference;

public class BaseManager {
    public boolean isShow;
    protected PopView basePopView;
    protected int popWidth, popHeight;
    protected WeakReference<Context> contextWeakReference;

    /**
     * Toggles the popup, so a second call on the same manager closes it. Nothing happens until a
     * subclass has built basePopView.
     */
    public void show(View view) {
        if (basePopView == null) return;
        if (isShow) {
            isShow = false;
            basePopView.dismiss();
        } else {
            isShow = true;
            basePopView.showAtAnchorView(view, 0, 4, -170, 0);
        }
    }

    protected Context getContext() {
        return contextWeakReference != null ? contextWeakReference.get() : null;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }

    public void dismiss() {
        if (basePopView != null) {
            isShow = false;
            basePopView.dismiss();
        }
    }

    public void release() {
        contextWeakReference = null;
    }
}
