/*
 * Shape tool whose letter "o" makes CShape draw an oval in the dragged box, type 3.
 */
package com.zalrerex.whiteboard.tool;

import android.graphics.Paint;

/**
 * Draws an oval.
 */
public class OvalTool extends ShapeTool {

    public OvalTool(Paint paint) {
        super(paint);
    }

    @Override
    protected String getDrawType() {
        return "o";
    }
}
