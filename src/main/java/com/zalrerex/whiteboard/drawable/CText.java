/*
 * Holds a text drawable at a board point and draws it scaled in a fill-style paint. Its fields put
 * the text last, so decode splits into at most three parts and the text may itself contain '|'.
 */
package com.zalrerex.whiteboard.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zalrerex.whiteboard.util.StringUtil;

/**
 * A line of text whose top left corner is at (x, y), in the pen's colour and text size. Its
 * fields are "text size|x,y|text".
 */
public class CText extends CDrawable {
    private float x;
    private float y;
    private String text;

    public CText() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setDrawType(5);
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void setPaint(Paint paint) {
        super.setPaint(paint);
        // Text is always drawn filled, whatever style the copied pen has.
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.scale(scaleRatio, scaleRatio);
        // ascent is negative, so the baseline lies below y. With y 100 and ascent -18 the baseline
        // is at 118, which puts the text's top at y.
        canvas.drawText(text, x, y - mPaint.ascent(), mPaint);
        canvas.restore();
    }

    @Override
    public String encode() {
        return encode(mPaint.getTextSize() + "|" + x + "," + y + "|" + text);
    }

    @Override
    public void decode(String inst) throws IllegalArgumentException {
        String[] fields = decodeHeader(inst).split("\\|", 3);
        // A missing position or text part leaves no point, so such commands fail below instead of
        // indexing past the array.
        String[] point = fields.length == 3 ? fields[1].split(",") : new String[0];
        if (point.length < 2) {
            throw new IllegalArgumentException("bad text: " + inst);
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(StringUtil.getFloat(fields[0]));
        setPosition(StringUtil.getFloat(point[0]), StringUtil.getFloat(point[1]));
        text = fields[2];
    }
}
