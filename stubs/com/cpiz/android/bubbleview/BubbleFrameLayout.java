// Stand-in for the BubbleView library (com.cpiz.android.bubbleview), which no Maven registry
// serves. A FrameLayout drawn as a rounded, filled speech bubble with a triangular arrow on one
// side; its padding grows by the arrow height on that side so children stay inside the body.
// BubblePopupWindow sets the arrow side and position. XML attributes are not read.
package com.cpiz.android.bubbleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Fills a round rectangle inset by the arrow height on the arrow side, plus a triangle whose
 * centre is clamped clear of the corners: at density 1, a 100 px side with radius 4 and arrow
 * width 10 keeps the centre between 9 and 91, and a side shorter than 18 puts it in the middle.
 * The corner radius, arrow size and fill colour are fixed here, while the BubbleView library's own
 * class has setters for them.
 */
public class BubbleFrameLayout extends FrameLayout {

    static final int ARROW_NONE = 0;
    static final int ARROW_LEFT = 1;
    static final int ARROW_UP = 2;
    static final int ARROW_RIGHT = 3;
    static final int ARROW_DOWN = 4;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF body = new RectF();
    private final float cornerRadius;
    private final int arrowHeight;
    private final int arrowWidth;
    /** Padding given in XML or code, without the room for the arrow. */
    private final int[] basePadding = new int[4];
    private int arrowSide = ARROW_NONE;
    /** Arrow centre, measured along its side from the side's start; negative means the middle. */
    private float arrowPos = -1;

    public BubbleFrameLayout(Context context) {
        this(context, null);
    }

    public BubbleFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        cornerRadius = 4 * density;
        arrowHeight = (int) (6 * density);
        arrowWidth = (int) (10 * density);
        fillPaint.setColor(0xCC000000);
        setWillNotDraw(false);
        basePadding[0] = getPaddingLeft();
        basePadding[1] = getPaddingTop();
        basePadding[2] = getPaddingRight();
        basePadding[3] = getPaddingBottom();
    }

    void setArrowSide(int side) {
        arrowSide = side;
        super.setPadding(basePadding[0] + (side == ARROW_LEFT ? arrowHeight : 0),
                basePadding[1] + (side == ARROW_UP ? arrowHeight : 0),
                basePadding[2] + (side == ARROW_RIGHT ? arrowHeight : 0),
                basePadding[3] + (side == ARROW_DOWN ? arrowHeight : 0));
        invalidate();
    }

    void setArrowPos(float pos) {
        arrowPos = pos;
        invalidate();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        basePadding[0] = left;
        basePadding[1] = top;
        basePadding[2] = right;
        basePadding[3] = bottom;
        super.setPadding(left + (arrowSide == ARROW_LEFT ? arrowHeight : 0),
                top + (arrowSide == ARROW_UP ? arrowHeight : 0),
                right + (arrowSide == ARROW_RIGHT ? arrowHeight : 0),
                bottom + (arrowSide == ARROW_DOWN ? arrowHeight : 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        body.set(arrowSide == ARROW_LEFT ? arrowHeight : 0, arrowSide == ARROW_UP ? arrowHeight : 0,
                w - (arrowSide == ARROW_RIGHT ? arrowHeight : 0), h - (arrowSide == ARROW_DOWN ? arrowHeight : 0));
        path.reset();
        path.addRoundRect(body, cornerRadius, cornerRadius, Path.Direction.CW);
        if (arrowSide != ARROW_NONE) {
            boolean vertical = arrowSide == ARROW_LEFT || arrowSide == ARROW_RIGHT;
            float length = vertical ? body.height() : body.width();
            float half = arrowWidth / 2f;
            float min = cornerRadius + half;
            float pos = arrowPos < 0 ? length / 2 : arrowPos;
            pos = length < 2 * min ? length / 2 : Math.max(min, Math.min(length - min, pos));
            switch (arrowSide) {
                case ARROW_LEFT:
                    triangle(body.left, body.top + pos - half, 0, body.top + pos, body.left, body.top + pos + half);
                    break;
                case ARROW_RIGHT:
                    triangle(body.right, body.top + pos - half, w, body.top + pos, body.right, body.top + pos + half);
                    break;
                case ARROW_UP:
                    triangle(body.left + pos - half, body.top, body.left + pos, 0, body.left + pos + half, body.top);
                    break;
                default:
                    triangle(body.left + pos - half, body.bottom, body.left + pos, h, body.left + pos + half, body.bottom);
                    break;
            }
        }
        canvas.drawPath(path, fillPaint);
        super.onDraw(canvas);
    }

    private void triangle(float x1, float y1, float x2, float y2, float x3, float y3) {
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.close();
    }
}
