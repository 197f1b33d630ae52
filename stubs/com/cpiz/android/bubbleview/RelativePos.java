// Stand-in for the BubbleView library (com.cpiz.android.bubbleview), which no Maven registry
// serves. Where a bubble popup sits relative to its anchor view, horizontally and vertically,
// with the library's numbering.
package com.cpiz.android.bubbleview;

public class RelativePos {

    public static final int CENTER_HORIZONTAL = 0;
    public static final int TO_LEFT_OF = 1;
    public static final int TO_RIGHT_OF = 2;
    public static final int ALIGN_LEFT = 3;
    public static final int ALIGN_RIGHT = 4;

    public static final int CENTER_VERTICAL = 0;
    public static final int ABOVE = 1;
    public static final int BELOW = 2;
    public static final int ALIGN_TOP = 3;
    public static final int ALIGN_BOTTOM = 4;

    private final int horizontalRelate;
    private final int verticalRelate;

    public RelativePos(int horizontalRelate, int verticalRelate) {
        this.horizontalRelate = horizontalRelate;
        this.verticalRelate = verticalRelate;
    }

    int getHorizontalRelate() {
        return horizontalRelate;
    }

    int getVerticalRelate() {
        return verticalRelate;
    }

    /**
     * The bubble side that carries the arrow: the side facing the anchor when the bubble is
     * beside it on exactly one axis, otherwise none.
     */
    int getArrowSide() {
        boolean besideH = horizontalRelate == TO_LEFT_OF || horizontalRelate == TO_RIGHT_OF;
        boolean besideV = verticalRelate == ABOVE || verticalRelate == BELOW;
        if (besideH && !besideV) {
            return horizontalRelate == TO_RIGHT_OF ? BubbleFrameLayout.ARROW_LEFT : BubbleFrameLayout.ARROW_RIGHT;
        }
        if (besideV && !besideH) {
            return verticalRelate == BELOW ? BubbleFrameLayout.ARROW_UP : BubbleFrameLayout.ARROW_DOWN;
        }
        return BubbleFrameLayout.ARROW_NONE;
    }
}
