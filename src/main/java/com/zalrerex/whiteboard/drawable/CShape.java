/*
 * Holds the two board-coordinate points of a dragged shape and draws it scaled, choosing line,
 * rectangle, oval or arrow from the draw type. encode and decode carry the two points after the
 * common header.
 */
package com.zalrerex.whiteboard.drawable;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.zalrerex.whiteboard.util.StringUtil;

/**
 * A shape dragged from a start point to an end point: a line (type 1), a rectangle (2), an oval
 * (3) or an arrow (4), whose head is at the end. Its fields are "x1,y1,x2,y2".
 */
public class CShape extends CDrawable {
    private float startX;
    private float startY;
    private float endX;
    private float endY;

    public CShape() {
        mPaint = strokePaint();
    }

    public void setStart(float x, float y) {
        startX = x;
        startY = y;
    }

    public void setEnd(float x, float y) {
        endX = x;
        endY = y;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.scale(scaleRatio, scaleRatio);
        // Ordering the corners gives a positive rectangle whichever way the drag went. For
        // example, start (50,40) and end (10,20) give left 10, top 20, right 50, bottom 40.
        RectF rect = new RectF(Math.min(startX, endX), Math.min(startY, endY), Math.max(startX, endX), Math.max(startY, endY));
        switch (getDrawType()) {
            case 2:
                canvas.drawRect(rect, mPaint);
                break;
            case 3:
                canvas.drawOval(rect, mPaint);
                break;
            case 4:
                canvas.drawLine(startX, startY, endX, endY, mPaint);
                // The head's sides are 30 degrees off the shaft, longer for a thicker pen.
                double angle = Math.atan2(endY - startY, endX - startX);
                // With stroke width 2 the sides are 16 long. For a drag to the right (angle 0)
                // they end near (endX-13.9, endY+8) and (endX-13.9, endY-8).
                float length = 10 + 3 * mPaint.getStrokeWidth();
                for (double side : new double[]{angle + Math.PI * 5 / 6, angle - Math.PI * 5 / 6}) {
                    canvas.drawLine(endX, endY, endX + (float) (length * Math.cos(side)),
                            endY + (float) (length * Math.sin(side)), mPaint);
                }
                break;
            // Type 1, and any other type, is drawn as a plain line.
            default:
                canvas.drawLine(startX, startY, endX, endY, mPaint);
        }
        canvas.restore();
    }

    @Override
    public String encode() {
        return encode(startX + "," + startY + "," + endX + "," + endY);
    }

    @Override
    public void decode(String inst) throws IllegalArgumentException {
        String[] points = decodeHeader(inst).split(",");
        // Values past the fourth are ignored, and values that are not numbers read as 0 through
        // StringUtil.
        if (points.length < 4) {
            throw new IllegalArgumentException("bad shape: " + inst);
        }
        setStart(StringUtil.getFloat(points[0]), StringUtil.getFloat(points[1]));
        setEnd(StringUtil.getFloat(points[2]), StringUtil.getFloat(points[3]));
    }
}
