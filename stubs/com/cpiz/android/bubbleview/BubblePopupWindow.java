// Stand-in for the BubbleView library (com.cpiz.android.bubbleview), which no Maven registry
// serves. A PopupWindow that shows a content view holding a BubbleFrameLayout next to an anchor
// view, places it by a RelativePos, and points the bubble's arrow at the anchor. Touching
// outside the popup or tapping the bubble's background dismisses it.
package com.cpiz.android.bubbleview;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class BubblePopupWindow extends PopupWindow {

    private final BubbleFrameLayout bubbleView;
    /** Arrow centre distance from the bubble edge the popup is aligned with; 0 = default. */
    private int arrowPosDelta;
    /** Closest the popup comes to the window edge, in px. */
    private final int edgePadding;

    public BubblePopupWindow(View contentView, BubbleFrameLayout bubbleView) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (bubbleView == null) {
            throw new NullPointerException("Bubble can not be null");
        }
        this.bubbleView = bubbleView;
        edgePadding = (int) (2 * contentView.getResources().getDisplayMetrics().density);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * When the popup is aligned with an edge of the anchor (ALIGN_TOP/BOTTOM beside it,
     * ALIGN_LEFT/RIGHT above or below it), puts the arrow's centre delta px from that edge of
     * the bubble. Otherwise the arrow points at the anchor's centre.
     */
    public void setArrowPosDelta(int delta) {
        arrowPosDelta = delta;
    }

    /**
     * Shows the popup beside anchor as relativePos says, marginH/marginV px further away from
     * (or in from) the anchor, kept inside the window.
     */
    public void showArrowTo(View anchor, RelativePos relativePos, int marginH, int marginV) {
        dismiss();
        int arrowSide = relativePos.getArrowSide();
        bubbleView.setArrowSide(arrowSide);

        DisplayMetrics metrics = anchor.getResources().getDisplayMetrics();
        View window = anchor.getRootView();
        int windowWidth = window.getWidth() > 0 ? window.getWidth() : metrics.widthPixels;
        int windowHeight = window.getHeight() > 0 ? window.getHeight() : metrics.heightPixels;
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int anchorLeft = location[0];
        int anchorTop = location[1];
        int anchorRight = anchorLeft + anchor.getWidth();
        int anchorBottom = anchorTop + anchor.getHeight();

        View content = getContentView();
        content.measure(
                View.MeasureSpec.makeMeasureSpec(windowWidth - 2 * edgePadding, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(windowHeight - 2 * edgePadding, View.MeasureSpec.AT_MOST));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();

        int x;
        switch (relativePos.getHorizontalRelate()) {
            case RelativePos.TO_LEFT_OF:
                x = anchorLeft - width - marginH;
                break;
            case RelativePos.TO_RIGHT_OF:
                x = anchorRight + marginH;
                break;
            case RelativePos.ALIGN_LEFT:
                x = anchorLeft + marginH;
                break;
            case RelativePos.ALIGN_RIGHT:
                x = anchorRight - width - marginH;
                break;
            default:
                x = (anchorLeft + anchorRight - width) / 2;
                break;
        }
        int y;
        switch (relativePos.getVerticalRelate()) {
            case RelativePos.ABOVE:
                y = anchorTop - height - marginV;
                break;
            case RelativePos.BELOW:
                y = anchorBottom + marginV;
                break;
            case RelativePos.ALIGN_TOP:
                y = anchorTop + marginV;
                break;
            case RelativePos.ALIGN_BOTTOM:
                y = anchorBottom - height - marginV;
                break;
            default:
                y = (anchorTop + anchorBottom - height) / 2;
                break;
        }
        x = Math.max(edgePadding, Math.min(windowWidth - width - edgePadding, x));
        y = Math.max(edgePadding, Math.min(windowHeight - height - edgePadding, y));

        // Lay the content out now to learn where the bubble sits inside it.
        content.layout(0, 0, width, height);
        int bubbleX = 0;
        int bubbleY = 0;
        for (View v = bubbleView; v != content && v != null; v = (View) v.getParent()) {
            bubbleX += v.getLeft();
            bubbleY += v.getTop();
            if (!(v.getParent() instanceof View)) {
                break;
            }
        }
        bubbleView.setArrowPos(arrowPos(arrowSide, relativePos, x + bubbleX, y + bubbleY,
                bubbleView.getWidth(), bubbleView.getHeight(), anchorLeft, anchorTop, anchorRight, anchorBottom));
        setWidth(width);
        setHeight(height);
        showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, x, y);
    }

    /**
     * The arrow centre along its side of the bubble, in bubble coordinates; x, y, width and
     * height are the bubble's place in the window.
     */
    private float arrowPos(int arrowSide, RelativePos pos, int x, int y, int width, int height,
                           int anchorLeft, int anchorTop, int anchorRight, int anchorBottom) {
        boolean vertical = arrowSide == BubbleFrameLayout.ARROW_LEFT || arrowSide == BubbleFrameLayout.ARROW_RIGHT;
        if (vertical) {
            if (arrowPosDelta > 0 && pos.getVerticalRelate() == RelativePos.ALIGN_TOP) {
                return arrowPosDelta;
            }
            if (arrowPosDelta > 0 && pos.getVerticalRelate() == RelativePos.ALIGN_BOTTOM) {
                return height - arrowPosDelta;
            }
            return (anchorTop + anchorBottom) / 2f - y;
        }
        if (arrowPosDelta > 0 && pos.getHorizontalRelate() == RelativePos.ALIGN_LEFT) {
            return arrowPosDelta;
        }
        if (arrowPosDelta > 0 && pos.getHorizontalRelate() == RelativePos.ALIGN_RIGHT) {
            return width - arrowPosDelta;
        }
        return (anchorLeft + anchorRight) / 2f - x;
    }
}
