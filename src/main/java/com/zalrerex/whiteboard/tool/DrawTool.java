package com.zalrerex.whiteboard.tool;

import android.content.res.Resources;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.zalrerex.whiteboard.config.WBConfig;
import com.zalrerex.whiteboard.drawable.CDrawable;

import java.util.List;

/**
 * A drawing tool: it turns the board view's touches (view px) into a drawable in board
 * coordinates on the current page's list.
 */
public abstract class DrawTool {
    /**
     * Moves closer than this (px) to the start point count as a tap.
     */
    private static final float TOUCH_SLOP = 3 * Resources.getSystem().getDisplayMetrics().density;
    private static int sequence;

    /**
     * The pen: shared with the board, so colour and size changes apply to the next drawable.
     */
    protected final Paint mPaint;
    protected float startX;
    protected float startY;
    protected float endX;
    protected float endY;
    protected float lastX;
    protected float lastY;
    protected boolean needRedraw;

    public DrawTool(Paint paint) {
        mPaint = paint;
    }

    protected abstract void startPath(MotionEvent event);

    protected abstract void finishPath();

    /**
     * The command letter of what this tool draws (see CDrawable.TYPE_LETTERS).
     */
    protected abstract String getDrawType();

    /**
     * Handles one touch event on the page's drawables.
     *
     * @return true when the board must be redrawn
     */
    public abstract boolean handleTouch(List<CDrawable> commandList, MotionEvent event);

    /**
     * Starts the drawable at the event's point with a copy of the pen, this tool's type and a new
     * id.
     */
    protected void initDrawable(CDrawable drawable, MotionEvent event) {
        startX = lastX = endX = event.getX();
        startY = lastY = endY = event.getY();
        drawable.setPaint(mPaint);
        drawable.setDrawType(CDrawable.TYPE_LETTERS.indexOf(getDrawType()));
        drawable.setId(Long.toString(System.currentTimeMillis(), 36) + (++sequence));
    }

    /**
     * View px to board coordinates.
     */
    protected float toDrawCoordinate(float value) {
        return value * WBConfig.BOARD_WIDTH / WBConfig.fabricViewWidth;
    }

    protected boolean isWithinTouchSlop(float startX, float startY, float x, float y) {
        return Math.abs(x - startX) < TOUCH_SLOP && Math.abs(y - startY) < TOUCH_SLOP;
    }

    /**
     * Adds the drawable to the list unless it is there already, so it can be called on every move.
     */
    protected void addDrawable(List<CDrawable> commandList, CDrawable drawable) {
        if (!commandList.contains(drawable)) {
            commandList.add(drawable);
        }
    }

    /**
     * Sets endX/endY to where the move from the last point to the event's point leaves the board.
     */
    protected void computeEdgePoint(MotionEvent event) {
        float dx = event.getX() - lastX;
        float dy = event.getY() - lastY;
        float t = 1;
        t = Math.min(t, crossing(lastX, dx, WBConfig.fabricViewWidth));
        t = Math.min(t, crossing(lastY, dy, WBConfig.fabricViewHeight));
        endX = lastX + dx * t;
        endY = lastY + dy * t;
    }

    /**
     * The share of the step d from p at which p leaves [0, max], or 1 if it stays inside.
     */
    private static float crossing(float p, float d, float max) {
        if (p + d < 0 && d != 0) {
            return -p / d;
        }
        if (p + d > max && d != 0) {
            return (max - p) / d;
        }
        return 1;
    }

    /**
     * The point kept on the board.
     */
    protected static float clamp(float value, float max) {
        return Math.max(0, Math.min(value, max));
    }
}
