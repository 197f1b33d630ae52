/*
 * Draws a colour swatch with one reused Paint and, when checked, a ring around a smaller swatch.
 * The setters only store a value and call invalidate, so changes show on the next onDraw. onDraw
 * shrinks one RectF layer by layer (ring, fill, then a one-dp border), and drawShape draws each
 * layer.
 */
package com.zalrerex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A colour swatch: a circle (shape type 0) or a rounded rectangle (1) filled with its colour and
 * edged with its border colour. When checked, a ring in the ring colour surrounds a smaller
 * swatch. In a layout, android:checked sets the starting state.
 */
public class ColorView extends View {
    public static final int SHAPE_CIRCLE = 0;
    public static final int SHAPE_RECT = 1;

    /**
     * Style, colour and width are set before each drawShape call, so no layer inherits another's
     * settings.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private int color = Color.WHITE;
    private int borderColor = Color.GRAY;
    private int checkedBorderColor = Color.GRAY;
    private int checkedRingColor = Color.LTGRAY;
    /**
     * Truncated to whole pixels: at density 1.5 the default is 3.
     */
    private int checkedRingWidth = (int) (2 * density);
    /**
     * The ring's width as a share of the swatch's half size; below 0 the px width is used.
     */
    private float checkedRingWidthPercent = -1;
    private int shapeType = SHAPE_CIRCLE;
    private boolean checked;

    public ColorView(Context context) {
        this(context, null);
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Only a literal boolean android:checked counts; when it is absent, checked stays
            // false.
            checked = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "checked", false);
        }
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    public void setCheckedBorderColor(int checkedBorderColor) {
        this.checkedBorderColor = checkedBorderColor;
        invalidate();
    }

    public void setCheckedRingColor(int checkedRingColor) {
        this.checkedRingColor = checkedRingColor;
        invalidate();
    }

    public void setCheckedRingWidth(int checkedRingWidth) {
        this.checkedRingWidth = checkedRingWidth;
        // Returns to pixel mode, since onDraw uses the percent whenever it is 0 or more.
        checkedRingWidthPercent = -1;
        invalidate();
    }

    /**
     * Sets the ring's width as a share (0 to 1) of the swatch's half size; the swatch inside
     * shrinks to match.
     */
    public void setCheckedRingWidthPercent(float percent) {
        // 1.5 becomes 1 and -0.2 becomes 0; at 0 the ring is 0 wide and onDraw skips it.
        checkedRingWidthPercent = Math.max(0, Math.min(percent, 1));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF bounds = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        if (shapeType == SHAPE_CIRCLE) {
            float half = Math.min(bounds.width(), bounds.height()) / 2;
            bounds.set(bounds.centerX() - half, bounds.centerY() - half, bounds.centerX() + half, bounds.centerY() + half);
        }
        float border = density;
        if (checked) {
            float half = Math.min(bounds.width(), bounds.height()) / 2;
            // Half the shorter side. For a 48 px circle at density 2, half is 24 and the default
            // ring is 4; a percent of 0.25 gives 6.
            float ring = checkedRingWidthPercent < 0 ? checkedRingWidth : half * checkedRingWidthPercent;
            if (ring > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(ring);
                paint.setColor(checkedRingColor);
                // A stroke is centred on its path, so this keeps the ring's outer edge on the
                // bounds.
                bounds.inset(ring / 2, ring / 2);
                drawShape(canvas, bounds);
                // Pixel mode leaves a gap one ring wide and percent mode leaves none; the cap
                // stops the rect inverting. For the 48 px circle, 4 px leaves a 32 px swatch, 0.25
                // leaves 36, and 1 leaves no swatch at all.
                float inner = Math.min(ring / 2 + (checkedRingWidthPercent < 0 ? ring : 0), half - ring / 2);
                bounds.inset(inner, inner);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        drawShape(canvas, bounds);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(border);
        paint.setColor(checked ? checkedBorderColor : borderColor);
        // Keeps the whole border inside the filled shape.
        bounds.inset(border / 2, border / 2);
        drawShape(canvas, bounds);
    }

    private void drawShape(Canvas canvas, RectF bounds) {
        if (shapeType == SHAPE_CIRCLE) {
            canvas.drawOval(bounds, paint);
        } else {
            // Recomputed for each layer: an 80 by 40 rect gets 10 px corners, and smaller inner
            // layers get smaller ones.
            float corner = Math.min(bounds.width(), bounds.height()) / 4;
            canvas.drawRoundRect(bounds, corner, corner, paint);
        }
    }
}
