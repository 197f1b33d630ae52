// Stand-in for the BadgeView library (q.rorbin.badgeview), which no Maven registry serves.
// A view that draws a red badge with a count (or a plain dot) at a corner of its target view.
// It lives in the overlay of the target's parent, laid over the target with some room around
// it, so the target keeps its place, id and listeners. Being in an overlay it gets no touches,
// so the library's drag-to-dismiss is not offered: the drag listener is kept but never called.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class QBadgeView extends View implements Badge {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect targetRect = new Rect();
    private final Rect badgeRect = new Rect();
    private final RectF badgeRectF = new RectF();
    private final float density;
    /** Room around the target inside this view, so badges pushed past its edges still show. */
    private final int margin;
    private View targetView;
    private int badgeNumber;
    private int badgeGravity = Gravity.END | Gravity.TOP;
    private float gravityOffsetX;
    private float gravityOffsetY;
    private OnDragStateChangedListener dragStateChangedListener;

    private final OnLayoutChangeListener targetLayoutListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            followTarget();
        }
    };

    public QBadgeView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        margin = (int) (24 * density);
        gravityOffsetX = gravityOffsetY = density;
        backgroundPaint.setColor(0xFFE84E40);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                context.getResources().getDisplayMetrics()));
    }

    @Override
    public Badge bindTarget(View target) {
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            throw new IllegalStateException("targetView must be in a ViewGroup");
        }
        if (targetView != null) {
            targetView.removeOnLayoutChangeListener(targetLayoutListener);
            ((ViewGroup) targetView.getParent()).getOverlay().remove(this);
        }
        targetView = target;
        ((ViewGroup) target.getParent()).getOverlay().add(this);
        target.addOnLayoutChangeListener(targetLayoutListener);
        followTarget();
        return this;
    }

    @Override
    public Badge setBadgeNumber(int number) {
        badgeNumber = number;
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offset, boolean isDpValue) {
        gravityOffsetX = gravityOffsetY = isDpValue ? offset * density : offset;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        badgeGravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge setOnDragStateChangedListener(OnDragStateChangedListener l) {
        dragStateChangedListener = l;
        return this;
    }

    @Override
    public void hide(boolean animate) {
        setBadgeNumber(0);
    }

    /** Lays this view over the target, margin px bigger on every side. */
    private void followTarget() {
        if (targetView == null) {
            return;
        }
        layout(targetView.getLeft() - margin, targetView.getTop() - margin,
                targetView.getRight() + margin, targetView.getBottom() + margin);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (targetView == null || badgeNumber == 0 || targetView.getVisibility() != VISIBLE) {
            return;
        }
        String text = badgeNumber < 0 ? "" : (badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber));
        int height;
        int width;
        if (text.isEmpty()) {
            height = width = (int) (8 * density);
        } else {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            height = (int) (fm.descent - fm.ascent + 4 * density);
            width = Math.max(height, (int) (textPaint.measureText(text) + 10 * density));
        }
        targetRect.set(margin, margin, margin + targetView.getWidth(), margin + targetView.getHeight());
        Gravity.apply(badgeGravity, width, height, targetRect, (int) gravityOffsetX, (int) gravityOffsetY,
                badgeRect, getLayoutDirection());
        badgeRectF.set(badgeRect);
        float radius = height / 2f;
        canvas.drawRoundRect(badgeRectF, radius, radius, backgroundPaint);
        if (!text.isEmpty()) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float baseline = badgeRectF.centerY() - (fm.ascent + fm.descent) / 2;
            canvas.drawText(text, badgeRectF.centerX(), baseline, textPaint);
        }
    }
}
