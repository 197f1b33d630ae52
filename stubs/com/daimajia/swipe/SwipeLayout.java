// Stand-in for the AndroidSwipeLayout library (com.daimajia.swipe), which no Maven registry
// serves. A FrameLayout whose last child (the surface) can be dragged or flung to the left to
// reveal its first child (the bottom view, kept at the right edge underneath), and closed again
// by dragging back or tapping the surface. Only this right-edge, lay-down arrangement exists;
// XML attributes are not read.
package com.daimajia.swipe;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    public enum Status {
        Middle,
        Open,
        Close
    }

    /** Told about each step between closed and open. */
    public interface SwipeListener {
        /**
         * This interface has only these four callbacks, while the library's SwipeListener also
         * declares onUpdate and onHandRelease, so listeners of this stub hear nothing about each
         * drag step or about the moment the finger lifts.
         */
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private final ViewDragHelper dragHelper;
    private final int touchSlop;
    private final float minFlingVelocity;

    private Status status = Status.Close;
    /** Surface offset from its resting place: 0 when closed, -bottom width when open. */
    private int surfaceOffset;
    private int surfaceHomeLeft;
    private float downX;
    private float downY;
    /** A touch that began on the surface of an opened layout and has not moved yet. */
    private boolean tapCandidate;
    private boolean releaseIsTap;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, dragCallback);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    /**
     * This stub returns the status field, which open(false) or close(false) sets even before
     * layout, whereas the library works the status out from where the surface view currently sits
     * relative to its drag distance.
     */
    public Status getOpenStatus() {
        return status;
    }

    public void open() {
        open(true);
    }

    public void open(boolean smooth) {
        moveSurface(Status.Open, smooth);
    }

    public void close() {
        close(true);
    }

    public void close(boolean smooth) {
        moveSurface(Status.Close, smooth);
    }

    private View getSurfaceView() {
        return getChildCount() >= 2 ? getChildAt(getChildCount() - 1) : null;
    }

    private View getBottomView() {
        return getChildCount() >= 2 ? getChildAt(0) : null;
    }

    private int getDragDistance() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getMeasuredWidth();
    }

    private void moveSurface(Status target, boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        int offset = target == Status.Open ? -getDragDistance() : 0;
        if (smooth && ViewCompat.isLaidOut(this)) {
            if (dragHelper.smoothSlideViewTo(surface, surfaceHomeLeft + offset, surface.getTop())) {
                ViewCompat.postInvalidateOnAnimation(this);
            } else {
                setStatus(target);
            }
            return;
        }
        // Unlaid-out layouts keep the wanted status; onLayout then places the surface for it.
        dragHelper.abort();
        if (ViewCompat.isLaidOut(this)) {
            surface.offsetLeftAndRight(surfaceHomeLeft + offset - surface.getLeft());
        }
        surfaceOffset = offset;
        updateBottomVisibility();
        setStatus(target);
        invalidate();
    }

    /** Moves to a new status and tells the listeners about the steps it took. */
    private void setStatus(Status newStatus) {
        if (newStatus == status) {
            return;
        }
        Status previous = status;
        status = newStatus;
        List<SwipeListener> listeners = new ArrayList<>(swipeListeners);
        if (previous == Status.Close) {
            for (SwipeListener l : listeners) {
                l.onStartOpen(this);
            }
        } else if (previous == Status.Open) {
            for (SwipeListener l : listeners) {
                l.onStartClose(this);
            }
        }
        if (newStatus == Status.Open) {
            for (SwipeListener l : listeners) {
                l.onOpen(this);
            }
        } else if (newStatus == Status.Close) {
            for (SwipeListener l : listeners) {
                l.onClose(this);
            }
        }
    }

    private void updateBottomVisibility() {
        View bottom = getBottomView();
        if (bottom == null) {
            return;
        }
        int visibility = surfaceOffset == 0 ? INVISIBLE : VISIBLE;
        if (bottom.getVisibility() != visibility && bottom.getVisibility() != GONE) {
            bottom.setVisibility(visibility);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View surface = getSurfaceView();
        View bottomView = getBottomView();
        if (surface == null) {
            return;
        }
        int dragDistance = getDragDistance();
        surfaceHomeLeft = surface.getLeft();
        if (status == Status.Open) {
            surfaceOffset = -dragDistance;
        } else if (status == Status.Close) {
            surfaceOffset = 0;
        } else {
            surfaceOffset = Math.max(-dragDistance, Math.min(0, surfaceOffset));
        }
        bottomView.offsetLeftAndRight(getWidth() - getPaddingRight() - dragDistance - bottomView.getLeft());
        surface.offsetLeftAndRight(surfaceOffset);
        updateBottomVisibility();
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private boolean canSwipe() {
        return isEnabled() && getSurfaceView() != null;
    }

    private boolean isOnSurface(MotionEvent ev) {
        View surface = getSurfaceView();
        return surface != null && ev.getX() >= surface.getLeft() && ev.getX() < surface.getRight()
                && ev.getY() >= surface.getTop() && ev.getY() < surface.getBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            tapCandidate = status != Status.Close && isOnSurface(ev);
        }
        boolean intercept = dragHelper.shouldInterceptTouchEvent(ev);
        // An opened layout keeps taps on its surface for itself: they close it.
        return intercept || (ev.getActionMasked() == MotionEvent.ACTION_DOWN && tapCandidate);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                tapCandidate = status != Status.Close && isOnSurface(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                if (dx > touchSlop || dy > touchSlop) {
                    tapCandidate = false;
                }
                // A mainly horizontal drag belongs to this layout, not to a scrolling parent.
                if (dx > touchSlop && dx > dy && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                releaseIsTap = tapCandidate;
                break;
            default:
                break;
        }
        dragHelper.processTouchEvent(ev);
        releaseIsTap = false;
        return true;
    }

    private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getSurfaceView();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getDragDistance();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(surfaceHomeLeft - getDragDistance(), Math.min(surfaceHomeLeft, left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            int dragDistance = getDragDistance();
            surfaceOffset = left - surfaceHomeLeft;
            updateBottomVisibility();
            if (surfaceOffset == 0) {
                setStatus(Status.Close);
            } else if (surfaceOffset == -dragDistance) {
                setStatus(Status.Open);
            } else {
                setStatus(Status.Middle);
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int dragDistance = getDragDistance();
            boolean open;
            if (releaseIsTap) {
                open = false;
            } else if (xvel < -minFlingVelocity) {
                open = true;
            } else if (xvel > minFlingVelocity) {
                open = false;
            } else {
                open = surfaceOffset < -dragDistance / 2;
            }
            int finalLeft = surfaceHomeLeft + (open ? -dragDistance : 0);
            if (dragHelper.settleCapturedViewAt(finalLeft, releasedChild.getTop())) {
                ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
            }
        }
    };
}
