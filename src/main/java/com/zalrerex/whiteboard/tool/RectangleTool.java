/*
 * Shape tool whose letter "r" makes CShape draw the dragged box as a rectangle, type 2.
 */
package com.zalrerex.whiteboard.tool;

import android.graphics.Paint;

/**
 * Draws a rectangle.
 */
public class RectangleTool extends ShapeTool {

    public RectangleTool(Paint paint) {
        super(paint);
    }

    @Override
    protected String getDrawType() {
        return "r";
    }
}
