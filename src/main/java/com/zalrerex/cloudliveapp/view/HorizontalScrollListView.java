/*
 * Shows one child view per adapter item, laid out left to right at their measured widths from x 0,
 * and scrolls them sideways with the view's own scroll offset. fillItems rebuilds the children
 * whenever the adapter is set or reports a change, reusing the old view at each index. Every touch
 * goes to a GestureDetector: drags move the scroll offset through the clamping scrollTo, and a tap
 * is hit-tested against the children and reported to the OnItemSelectedListener.
 */
package com.zalrerex.cloudliveapp.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the adapter's items, side by side at their own widths, that scrolls sideways. Tapping
 * an item tells the OnItemSelectedListener.
 */
public class HorizontalScrollListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private final GestureDetector gestureDetector;
    /**
     * Both a change and an invalidation rebuild every child from the adapter.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }

        @Override
        public void onInvalidated() {
            fillItems();
        }
    };

    public HorizontalScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the drag since the previous event and is positive when the finger
                // moves left, which raises the offset and shows items further right.
                scrollTo(getScrollX() + (int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Children sit at content coordinates, so the tap is shifted by the scroll offset.
                // Example: a tap at 50 with scroll 120 hits the child spanning 100 to 200.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight() && getOnItemSelectedListener() != null) {
                        // The child index serves as the adapter position, because fillItems adds
                        // exactly one child per item, in order.
                        getOnItemSelectedListener().onItemSelected(HorizontalScrollListView.this, child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter loses the observer, so its changes no longer rebuild this row.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // The old adapter's views are dropped here, so fillItems never offers them to the new
        // adapter for reuse.
        removeAllViewsInLayout();
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillItems();
    }

    @Override
    public View getSelectedView() {
        // No selection is tracked.
        return null;
    }

    /**
     * Scrolls the item to the left edge.
     */
    @Override
    public void setSelection(int position) {
        // Positions without a child are ignored.
        if (position >= 0 && position < getChildCount()) {
            scrollTo(getChildAt(position).getLeft());
        }
    }

    /**
     * Scrolls to x, kept between the start and the end of the row.
     */
    public void scrollTo(int x) {
        // The last child's right edge is the row's width. The offset can reach that width minus
        // the view's width, and max(0, …) keeps rows narrower than the view at 0. Example: a row
        // of 900 in a view of 400 clamps x to 0..500.
        int last = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight();
        scrollTo(Math.max(0, Math.min(x, last - getWidth())), 0);
    }

    /**
     * Takes each item's view from the adapter, handing it the old view at that place to reuse.
     */
    private void fillItems() {
        // The current children are kept by index so getView can reuse them.
        List<View> old = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Reuse goes by index only, so the view handed back may come from a different kind of
            // item.
            View child = adapter.getView(i, i < old.size() ? old.get(i) : null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            // Children are added without requesting a layout each time; one requestLayout follows
            // the loop.
            addViewInLayout(child, -1, params, true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Children may be as tall as the view allows, or any height when the parent sets no limit.
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        int width = 0;
        int tallest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // A fixed layout width or height is used exactly. Otherwise the width is left
            // unbounded, because the row scrolls rather than fits.
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width),
                    params.height >= 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY) : childHeightSpec);
            width += child.getMeasuredWidth();
            tallest = Math.max(tallest, child.getMeasuredHeight());
        }
        // The measured width may be smaller than the sum of the children; scrolling reaches the
        // rest.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(tallest, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children start at x 0 and y 0; the view's padding is not applied.
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // super is never called, so children never receive touches themselves; taps reach items
        // only through onSingleTapUp.
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
