package com.zalrerex.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A pop-up built in steps (content, focus, input mode, then createPopup) and shown beside an
 * anchor view. Vertical gravity: 0 centre, 1 above, 2 below, 3 top edges aligned, 4 bottom edges
 * aligned; horizontal gravity: 0 centre, 1 left of, 2 right of, 3 left edges aligned, 4 right
 * edges aligned. Offsets x and y are in pixels and move it right and down.
 */
public class PopView {
    private View contentView;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean focusable = true;
    private boolean focusAndOutsideEnable = true;
    private int softInputMode = -1;
    private PopupWindow popupWindow;

    public PopView(Context context) {
    }

    public PopView setContentView(View view) {
        contentView = view;
        return this;
    }

    public PopView setContentView(View view, int width, int height) {
        contentView = view;
        this.width = width;
        this.height = height;
        return this;
    }

    public PopView setFocusable(boolean focusable) {
        this.focusable = focusable;
        return this;
    }

    public PopView setSoftInputMode(int mode) {
        softInputMode = mode;
        return this;
    }

    /**
     * Whether a touch outside the pop-up dismisses it.
     */
    public PopView setFocusAndOutsideEnable(boolean enable) {
        focusAndOutsideEnable = enable;
        return this;
    }

    public PopView createPopup() {
        popupWindow = new PopupWindow(contentView, width, height, focusable);
        if (softInputMode != -1) {
            popupWindow.setSoftInputMode(softInputMode);
        }
        // Outside touches reach the window only when it has a background.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(focusAndOutsideEnable);
        return this;
    }

    public void showAtAnchorView(View anchor, int vGravity, int hGravity) {
        showAtAnchorView(anchor, vGravity, hGravity, 0, 0);
    }

    public void showAtAnchorView(View anchor, int vGravity, int hGravity, int x, int y) {
        if (popupWindow == null) {
            createPopup();
        }
        contentView.measure(measureSpec(width), measureSpec(height));
        int popWidth = width >= 0 ? width : contentView.getMeasuredWidth();
        int popHeight = height >= 0 ? height : contentView.getMeasuredHeight();
        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();
        // showAsDropDown places the pop-up's top left at the anchor's bottom left plus the offsets.
        int[] xOffsets = {(anchorWidth - popWidth) / 2, -popWidth, anchorWidth, 0, anchorWidth - popWidth};
        int[] yOffsets = {-(anchorHeight + popHeight) / 2, -(anchorHeight + popHeight), 0, -anchorHeight, -popHeight};
        popupWindow.showAsDropDown(anchor, xOffsets[hGravity] + x, yOffsets[vGravity] + y, Gravity.NO_GRAVITY);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    private static int measureSpec(int size) {
        return size >= 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }
}
