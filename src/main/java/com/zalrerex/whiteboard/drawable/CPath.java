/*
 * Records a freehand stroke as an Android Path in board coordinates and draws it scaled by
 * scaleRatio. A tool builds it live through moveTo, quadTo and lineTo, and each call is also
 * logged in originalDrawList. The finished token list is handed in through setDrawList, and encode
 * sends that list. decode rebuilds both the path and the log from received tokens through the same
 * three methods.
 */
package com.zalrerex.whiteboard.drawable;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;

import com.zalrerex.whiteboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A freehand stroke. While it is drawn each operation is kept as one comma-joined entry
 * (moveTo "x,y", quadTo "cx,cy,x,y", lineTo "x,y"); the finished stroke keeps its command tokens
 * "M,x,y,C,cx,cy,x,y,...,L,x,y", which encode sends.
 */
public class CPath extends CDrawable {
    private final Path path = new Path();
    private final List<String> originalDrawList = new ArrayList<>();
    /**
     * Null until setDrawList or decode sets it; until then encode sends no fields.
     */
    private List<String> drawList;

    public CPath() {
        mPaint = strokePaint();
    }

    /**
     * With true the stroke starts over empty.
     */
    public void setIsClear(boolean isClear) {
        if (isClear) {
            path.reset();
            originalDrawList.clear();
            drawList = null;
        }
    }

    public void moveTo(float x, float y) {
        path.moveTo(x, y);
        originalDrawList.add(x + "," + y);
    }

    public void lineTo(float x, float y) {
        path.lineTo(x, y);
        originalDrawList.add(x + "," + y);
    }

    public void quadTo(float x1, float y1, float x2, float y2) {
        path.quadTo(x1, y1, x2, y2);
        originalDrawList.add(x1 + "," + y1 + "," + x2 + "," + y2);
    }

    public List<String> getOriginalDrawList() {
        return originalDrawList;
    }

    public void setDrawList(List<String> drawList) {
        this.drawList = drawList;
    }

    /**
     * True when the stroke's bounds fit within the pen's width both ways: a dot, not a line.
     */
    public boolean rectIsLessTouch() {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        // A pen under 1 px still needs bounds under 1 px both ways. With width 4, a stroke
        // spanning 3 by 2 is a dot, and one spanning 5 by 2 is not.
        float width = Math.max(mPaint.getStrokeWidth(), 1);
        return bounds.width() < width && bounds.height() < width;
    }

    @Override
    public void draw(Canvas canvas) {
        // Saving and restoring keeps the scale from reaching the next drawable drawn on the same
        // canvas.
        canvas.save();
        canvas.scale(scaleRatio, scaleRatio);
        canvas.drawPath(path, mPaint);
        canvas.restore();
    }

    @Override
    public String encode() {
        return encode(drawList == null ? "" : TextUtils.join(",", drawList));
    }

    @Override
    public void decode(String inst) throws IllegalArgumentException {
        String[] t = decodeHeader(inst).split(",");
        // Clears the earlier path and log, so decoding into a reused stroke does not append to it.
        setIsClear(true);
        // Each letter says how many numbers follow: M and L take two, C takes four, and i steps
        // past the letter and its numbers. For example, "M,1,2,L,3,4" is read at i 0, then at i 3.
        for (int i = 0; i < t.length; ) {
            switch (t[i]) {
                case "M":
                    moveTo(StringUtil.getFloat(t[i + 1]), StringUtil.getFloat(t[i + 2]));
                    i += 3;
                    break;
                case "L":
                    lineTo(StringUtil.getFloat(t[i + 1]), StringUtil.getFloat(t[i + 2]));
                    i += 3;
                    break;
                case "C":
                    quadTo(StringUtil.getFloat(t[i + 1]), StringUtil.getFloat(t[i + 2]),
                            StringUtil.getFloat(t[i + 3]), StringUtil.getFloat(t[i + 4]));
                    i += 5;
                    break;
                default:
                    // Any token found where a letter is expected, such as a stray number, rejects
                    // the whole command.
                    throw new IllegalArgumentException("bad path: " + inst);
            }
        }
        // Keeps the received tokens as they came, so encode re-sends the same text.
        drawList = Arrays.asList(t);
    }
}
