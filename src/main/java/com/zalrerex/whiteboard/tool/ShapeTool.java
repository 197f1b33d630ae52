/*
 * Builds a CShape from one touch sequence: down records the start, and each later move or up moves
 * the end. The shape joins the page's list only once the finger first leaves the touch slop.
 */
package com.zalrerex.whiteboard.tool;

import android.graphics.Paint;
import android.view.MotionEvent;

import com.zalrerex.whiteboard.config.WBConfig;
import com.zalrerex.whiteboard.drawable.CDrawable;
import com.zalrerex.whiteboard.drawable.CShape;

import java.util.List;

/**
 * Drags a shape from the down point to the finger, kept on the board; a tap draws nothing.
 */
public abstract class ShapeTool extends DrawTool {
    private CShape shape;

    public ShapeTool(Paint paint) {
        super(paint);
    }

    @Override
    protected void startPath(MotionEvent event) {
        shape = new CShape();
        initDrawable(shape, event);
        shape.setStart(toDrawCoordinate(startX), toDrawCoordinate(startY));
        shape.setEnd(toDrawCoordinate(startX), toDrawCoordinate(startY));
    }

    @Override
    protected void finishPath() {
        shape.setEnd(toDrawCoordinate(endX), toDrawCoordinate(endY));
    }

    @Override
    public boolean handleTouch(List<CDrawable> commandList, MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        needRedraw = false;
        if (action == MotionEvent.ACTION_DOWN) {
            startPath(event);
        } else if (shape != null && (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)) {
            // Once the shape is on the list, every move updates it, even a move back within the
            // slop of the start.
            boolean started = commandList.contains(shape);
            if (started || !isWithinTouchSlop(startX, startY, event.getX(), event.getY())) {
                // The end is clamped to the view's width and the page's height in px, then
                // converted to board units in finishPath.
                endX = clamp(event.getX(), WBConfig.fabricViewWidth);
                endY = clamp(event.getY(), WBConfig.fabricViewHeight);
                finishPath();
                addDrawable(commandList, shape);
                needRedraw = true;
            }
            if (action == MotionEvent.ACTION_UP) {
                // Dropping the shape makes any later move before the next down do nothing.
                shape = null;
            }
        }
        return needRedraw;
    }
}
