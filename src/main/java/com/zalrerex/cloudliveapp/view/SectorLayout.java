/*
 * A fan menu built around its first child, the pen, which is placed at the bottom right; the other
 * children sit on a quarter circle of radius 96 dp, from straight above the pen to its left. A tap
 * on the pen toggles open and close. These animate progress between 0 and 1 and call the draw
 * listener right away, not when the animation ends. applyProgress turns progress into each item's
 * offset from the pen, alpha and visibility, and it runs again after every layout so items follow
 * their new places.
 */
package com.zalrerex.cloudliveapp.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fan menu for the pen: the first child is the pen button in the bottom right corner, the
 * others fan out on a quarter circle from above it to its left. Tapping the pen opens the fan
 * and turns drawing on, or folds it and turns drawing off.
 */
public class SectorLayout extends ViewGroup {
    private static final long DURATION = 300;
    /**
     * Fan radius in pixels: 96 dp, or 288 px at density 3.
     */
    private final int radius;
    private boolean opened;
    /**
     * 0 means folded into the pen and 1 means fully fanned out; values in between occur while
     * animating.
     */
    private float progress;
    private ValueAnimator animator;
    private OnDrawEnableListener onDrawEnableListener;

    public SectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = (int) (96 * getResources().getDisplayMetrics().density);
    }

    public void setOnDrawEnableListener(OnDrawEnableListener listener) {
        onDrawEnableListener = listener;
    }

    /**
     * Fans the items out and turns drawing on.
     */
    public void open() {
        // opened flips at once, so a second tap during the animation reverses it.
        opened = true;
        animateTo(1);
        if (onDrawEnableListener != null) onDrawEnableListener.enable();
    }

    /**
     * Folds the items into the pen and turns drawing off.
     */
    public void close() {
        opened = false;
        animateTo(0);
        if (onDrawEnableListener != null) onDrawEnableListener.disable();
    }

    public void cancelAnimator() {
        if (animator != null) animator.cancel();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout needs at least one child from XML: child 0 is the pen.
        getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opened) {
                    close();
                } else {
                    open();
                }
            }
        });
        // progress is still 0 here, so the items start invisible.
        applyProgress();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int pen = Math.max(getChildAt(0).getMeasuredWidth(), getChildAt(0).getMeasuredHeight());
        int item = 0;
        for (int i = 1; i < getChildCount(); i++) {
            item = Math.max(item, Math.max(getChildAt(i).getMeasuredWidth(), getChildAt(i).getMeasuredHeight()));
        }
        // The view has room for the radius plus half the pen and half the largest item. Example:
        // 288 + 150/2 + 120/2 = 423 px square.
        int size = radius + pen / 2 + item / 2;
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View pen = getChildAt(0);
        // The pen's centre sits in the bottom right corner, its edges touching the view's edges.
        int centerX = getWidth() - pen.getMeasuredWidth() / 2;
        int centerY = getHeight() - pen.getMeasuredHeight() / 2;
        place(pen, centerX, centerY);
        int items = getChildCount() - 1;
        for (int i = 0; i < items; i++) {
            // A single item goes at 135°. Otherwise the items are spread evenly from 90° to 180°;
            // with three items the angles are 90°, 135° and 180°, which is above, diagonal and
            // left. The y value is subtracted because screen y grows downward.
            double angle = Math.toRadians(items == 1 ? 135 : 90 + 90.0 * i / (items - 1));
            place(getChildAt(i + 1), centerX + (int) (radius * Math.cos(angle)), centerY - (int) (radius * Math.sin(angle)));
        }
        // Item positions changed, so the offsets back to the pen are computed again.
        applyProgress();
    }

    private static void place(View child, int centerX, int centerY) {
        int w = child.getMeasuredWidth();
        int h = child.getMeasuredHeight();
        child.layout(centerX - w / 2, centerY - h / 2, centerX - w / 2 + w, centerY - h / 2 + h);
    }

    private void animateTo(float target) {
        cancelAnimator();
        // The animation starts from the current progress, so reversing midway continues smoothly
        // instead of jumping.
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                applyProgress();
            }
        });
        animator.start();
    }

    /**
     * Moves each item from the pen (progress 0) to its place on the fan (1).
     */
    private void applyProgress() {
        View pen = getChildAt(0);
        float penX = pen.getLeft() + pen.getWidth() / 2f;
        float penY = pen.getTop() + pen.getHeight() / 2f;
        for (int i = 1; i < getChildCount(); i++) {
            View item = getChildAt(i);
            // The offset pulls the item's centre back toward the pen's centre, scaled by 1 -
            // progress: the full distance at 0, none at 1.
            item.setTranslationX((1 - progress) * (penX - item.getLeft() - item.getWidth() / 2f));
            item.setTranslationY((1 - progress) * (penY - item.getTop() - item.getHeight() / 2f));
            item.setAlpha(progress);
            // At 0 the items are INVISIBLE, so folded items take no taps.
            item.setVisibility(progress > 0 ? VISIBLE : INVISIBLE);
        }
    }

    public interface OnDrawEnableListener {
        void enable();

        void disable();
    }
}
