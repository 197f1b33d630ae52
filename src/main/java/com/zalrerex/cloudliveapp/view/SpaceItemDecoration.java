/*
 * Adds spacing between the cells of a grid-style RecyclerView with the given column count. Only
 * items after the first column get a left gap and only items after the first row get a top gap, so
 * the outer edges stay flush.
 */
package com.zalrerex.cloudliveapp.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int horizontalSpace, verticalSpace;
    private int column;

    public SpaceItemDecoration(int horizontalSpace, int verticalSpace, int column) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
        this.column = column;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        // Example with column 3: positions 1, 2, 4 and 5 get a left gap and 0 and 3 do not; column
        // must be non-zero.
        if (position % column != 0) {
            outRect.left = horizontalSpace;
        }

        // Positions 0 to column - 1 form the first row and get no top gap.
        if (position >= column) {
            outRect.top = verticalSpace;
        }
    }
}
