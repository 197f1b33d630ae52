/*
 * Shape tool whose letter "l" makes CShape draw a plain line, type 1.
 */
package com.zalrerex.whiteboard.tool;

import android.graphics.Paint;

/**
 * Draws a straight line.
 */
public class LineTool extends ShapeTool {

    public LineTool(Paint paint) {
        super(paint);
    }

    @Override
    protected String getDrawType() {
        return "l";
    }
}
