package com.zalrerex.whiteboard.tool;

import android.graphics.Paint;

/**
 * Draws an arrow pointing where the drag ends.
 */
public class ArrowTool extends ShapeTool {

    public ArrowTool(Paint paint) {
        super(paint);
    }

    @Override
    protected String getDrawType() {
        return "a";
    }
}
