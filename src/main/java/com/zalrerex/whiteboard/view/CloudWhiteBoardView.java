package com.zalrerex.whiteboard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.bumptech.glide.request.target.Target;
import com.zalrerex.whiteboard.config.WBConfig;
import com.zalrerex.whiteboard.drawable.CDrawable;
import com.zalrerex.whiteboard.listener.OnDrawListener;
import com.zalrerex.whiteboard.model.PageBean;
import com.zalrerex.whiteboard.presenter.watch.ImageLoader;
import com.zalrerex.whiteboard.tool.DrawTool;

import java.util.List;

/**
 * Shows one board page: its colour, its picture fitted to the view's width, and its drawables,
 * all scaled from the 800x600 board to the view's width. While drawing, touches go to the
 * current tool; while scrollable, a drag scrolls a picture taller than the view. A tap that
 * draws nothing is a click.
 */
public class CloudWhiteBoardView extends View {
    private final Paint picturePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int touchSlop;
    private PageBean page;
    private List<CDrawable> drawables;
    private Bitmap picture;
    private DrawTool drawTool;
    private OnDrawListener onDrawListener;
    private boolean scrollable;
    /**
     * How far the page is scrolled, in board units.
     */
    private float scrollOffset;
    private float downX;
    private float downY;
    private float lastY;
    private boolean moved;
    private int countAtDown;

    public CloudWhiteBoardView(Context context) {
        this(context, null);
    }

    public CloudWhiteBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Shows the page with its drawables, which tools then add to; the picture loads in the
     * background. Scrolls back to the top.
     */
    public void setPage(final PageBean page, List<CDrawable> drawables) {
        this.page = page;
        this.drawables = drawables;
        picture = null;
        scrollOffset = 0;
        updateBounds();
        invalidate();
        if (page == null || page.getPictureUrl() == null) {
            return;
        }
        ImageLoader.loadImage(getContext(), page.getPictureUrl(), WBConfig.hostGroup, new ImageLoader.OnImageLoaderListener() {
            @Override
            public void onLoadSuccess(Bitmap bitmap) {
                if (CloudWhiteBoardView.this.page == page) {
                    picture = bitmap;
                    updateBounds();
                    invalidate();
                }
            }

            @Override
            public void onLoad(Target target) {
            }

            @Override
            public void onLoadItemFail(String url, String tag) {
            }

            @Override
            public void onLoadFail(String url, String tag, Drawable errorDrawable) {
            }
        });
    }

    public void setDrawTool(DrawTool drawTool) {
        this.drawTool = drawTool;
    }

    public void setOnDrawListener(OnDrawListener onDrawListener) {
        this.onDrawListener = onDrawListener;
    }

    /**
     * True: drags scroll the page; false: touches draw with the current tool.
     */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    /**
     * Moves the page's content up by half the view, showing more of its lower part.
     */
    public void scrollUp() {
        scrollContent(visibleHeight() / 2);
    }

    /**
     * Moves the page's content down by half the view.
     */
    public void scrollDown() {
        scrollContent(-visibleHeight() / 2);
    }

    private float scaleRatio() {
        return getWidth() / (float) WBConfig.BOARD_WIDTH;
    }

    private float visibleHeight() {
        return getWidth() == 0 ? WBConfig.BOARD_HEIGHT : getHeight() / scaleRatio();
    }

    /**
     * The page's height in board units: the board, or a taller picture at the board's width.
     */
    private float contentHeight() {
        float height = picture == null ? 0 : picture.getHeight() * WBConfig.BOARD_WIDTH / (float) picture.getWidth();
        return Math.max(Math.max(WBConfig.BOARD_HEIGHT, visibleHeight()), height);
    }

    private void scrollContent(float delta) {
        scrollOffset = Math.max(0, Math.min(scrollOffset + delta, contentHeight() - visibleHeight()));
        invalidate();
    }

    /**
     * Tools keep strokes within the view's width and the page's height (in px).
     */
    private void updateBounds() {
        if (getWidth() > 0) {
            WBConfig.fabricViewWidth = getWidth();
            WBConfig.fabricViewHeight = (int) (contentHeight() * scaleRatio());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (page == null) {
            return;
        }
        float scale = scaleRatio();
        canvas.drawColor(page.getColor());
        canvas.save();
        canvas.translate(0, -scrollOffset * scale);
        if (picture != null) {
            canvas.drawBitmap(picture, null, new RectF(0, 0, getWidth(),
                    picture.getHeight() * getWidth() / (float) picture.getWidth()), picturePaint);
        }
        // Drawables go on their own layer, so the eraser clears strokes but not the picture.
        int layer = canvas.saveLayer(0, 0, getWidth(), contentHeight() * scale, null);
        for (CDrawable drawable : drawables) {
            if (drawable.isShow()) {
                drawable.setScaleRatio(scale);
                drawable.draw(canvas);
            }
        }
        canvas.restoreToCount(layer);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            lastY = downY;
            moved = false;
            countAtDown = drawables == null ? 0 : drawables.size();
        }
        moved |= Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop;
        boolean drawn = false;
        if (!scrollable && drawTool != null && drawables != null) {
            MotionEvent boardEvent = MotionEvent.obtain(event);
            boardEvent.offsetLocation(0, scrollOffset * scaleRatio());
            drawn = drawTool.handleTouch(drawables, boardEvent);
            boardEvent.recycle();
            if (drawn) {
                invalidate();
            }
            if (action == MotionEvent.ACTION_UP && drawables.size() > countAtDown && onDrawListener != null) {
                onDrawListener.onDrawableAdded(drawables.get(drawables.size() - 1));
            }
        } else if (scrollable && moved && action == MotionEvent.ACTION_MOVE) {
            scrollContent((lastY - event.getY()) / scaleRatio());
        }
        lastY = event.getY();
        if (action == MotionEvent.ACTION_UP && !moved && !drawn) {
            performClick();
        }
        return true;
    }
}
