package com.zalrerex.whiteboard.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.zalrerex.whiteboard.util.StringUtil;

/**
 * Something drawn on a board page. It keeps board coordinates (800x600) and draws them scaled by
 * scaleRatio. For the room it encodes itself as one command: the type letter, then
 * "id|colour|stroke width|" and its own fields; decode reads the same text without the letter.
 */
public abstract class CDrawable {
    /**
     * Command letter of each draw type: 0 freehand, 1 line, 2 rectangle, 3 oval, 4 arrow, 5 text,
     * 7 picture (6 is not used). Eraser strokes are freehand strokes in a transparent colour.
     */
    public static final String TYPE_LETTERS = "dlroat_p";

    protected Paint mPaint;
    protected String id;
    protected float scaleRatio = 1;
    private int drawType;
    private boolean isShow = true;

    public abstract void draw(Canvas canvas);

    public abstract String encode();

    public abstract void decode(String inst) throws IllegalArgumentException;

    public int getDrawType() {
        return drawType;
    }

    public void setDrawType(int drawType) {
        this.drawType = drawType;
    }

    /**
     * Takes a copy of the paint, so later changes to the tool's paint leave this drawable as it
     * was drawn. A null paint keeps the current one.
     */
    public void setPaint(Paint paint) {
        if (paint != null) {
            mPaint = new Paint(paint);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }

    public void setScaleRatio(float scaleRatio) {
        this.scaleRatio = scaleRatio;
    }

    /**
     * The command text: letter, id, colour, stroke width, then fields.
     */
    protected String encode(String fields) {
        return TYPE_LETTERS.charAt(drawType) + id + "|" + String.format("#%08x", mPaint.getColor())
                + "|" + mPaint.getStrokeWidth() + "|" + fields;
    }

    /**
     * Reads "id|colour|stroke width|fields" into this drawable and returns the fields. A
     * transparent colour is the eraser's, which clears what is under it.
     */
    protected String decodeHeader(String inst) {
        String[] parts = inst.split("\\|", 4);
        if (parts.length < 4) {
            throw new IllegalArgumentException("bad command: " + inst);
        }
        id = parts[0];
        mPaint.setColor(Color.parseColor(parts[1]));
        mPaint.setStrokeWidth(StringUtil.getFloat(parts[2]));
        if (Color.alpha(mPaint.getColor()) == 0) {
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        return parts[3];
    }

    /**
     * A stroke paint as the tools use it.
     */
    protected static Paint strokePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        return paint;
    }
}
