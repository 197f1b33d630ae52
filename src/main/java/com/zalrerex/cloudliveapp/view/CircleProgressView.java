/*
 * Custom view drawing a circular progress indicator: a background ring, a progress arc starting at
 * the top, and in the middle either a percentage or a bitmap chosen by the current state. Colors,
 * widths, text style, progress, max and the per-state bitmaps are read from XML attributes once in
 * init. onSizeChanged sizes the drawing oval, and onDraw picks what to paint from state, progress
 * and which bitmaps exist. Callers drive it through setProgress, setMax and setState, each of
 * which requests a redraw.
 */
package com.zalrerex.cloudliveapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.IntDef;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zalrerex.cloudliveapp.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 圆形进度条
 */

public class CircleProgressView extends View {
    //设置默认样式
    private int backgroudCircleColor = Color.parseColor("#eeeeee");
    private int progressArcColor = Color.BLACK;
    private int progress = 0;
    private int max = 100;
    private int tipTextSize;
    private int tipTextColor;
    private int progressArcWidth;
    private int backgroudCirCleWidth;

    private RectF rectF;
    private Paint backgroudCirclePaint;
    private Paint progressArcPaint;
    private Paint textPaint;
    private Paint bmpPaint;

    public static final int STATE_IDLE = 0;//空闲
    public static final int STATE_WAIT = 1;//等待
    public static final int STATE_RUNNING = 2;//正在运行
    public static final int STATE_PAUSE = 3;//暂停
    public static final int STATE_COMPLETED = 4;//完成
    public static final int STATE_ERROR = 5;//错误

    @IntDef({STATE_IDLE, STATE_WAIT, STATE_RUNNING, STATE_PAUSE,
            STATE_COMPLETED, STATE_ERROR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface StateType {
    }

    /**
     * Starts idle; changed by setState, or set to completed by setMax when progress has reached
     * the new max.
     */
    int state = STATE_IDLE;

    private Bitmap startBmp;
    private Bitmap pauseBmp;
    private Bitmap waitBmp;
    private Bitmap completedBmp;
    private Bitmap errorBmp;

    OnStateChangeListener onStateChangeListener;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView,
                defStyleAttr, 0);
        try {
            backgroudCircleColor = ta.getColor(R.styleable.CircleProgressView_cpv_backgroud_color, backgroudCircleColor);
            progressArcColor = ta.getColor(R.styleable.CircleProgressView_cpv_progress_arc_color, progressArcColor);
            // Ring and arc widths default to 2dp and the text size to 12sp, converted to pixels
            // for the current display.
            backgroudCirCleWidth = ta.getDimensionPixelOffset(R.styleable.CircleProgressView_cpv_barWidth,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()));
            progressArcWidth = ta.getDimensionPixelOffset(R.styleable.CircleProgressView_cpv_progress_arc_width,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()));
            tipTextSize = ta.getDimensionPixelOffset(R.styleable.CircleProgressView_cpv_text_size,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics()));
            tipTextColor = ta.getColor(R.styleable.CircleProgressView_cpv_text_color, Color.BLACK);
            progress = ta.getInteger(R.styleable.CircleProgressView_cpv_progress, 0);
            max = ta.getInteger(R.styleable.CircleProgressView_cpv_max, 100);

            // A missing drawable attribute yields -1, which leaves that state's bitmap null so
            // onDraw falls back to text or nothing.
            int startId = ta.getResourceId(R.styleable.CircleProgressView_cpv_start, -1);
            int pauseId = ta.getResourceId(R.styleable.CircleProgressView_cpv_pause, -1);
            int waitId = ta.getResourceId(R.styleable.CircleProgressView_cpv_wait, -1);
            int completedId = ta.getResourceId(R.styleable.CircleProgressView_cpv_completed, -1);
            int errorId = ta.getResourceId(R.styleable.CircleProgressView_cpv_error, -1);

            // Bitmaps are decoded at full resource size; drawIcon scales them to the view bounds
            // at draw time.
            startBmp = (startId != -1) ? BitmapFactory.decodeResource(getResources(), startId) : null;
            pauseBmp = (pauseId != -1) ? BitmapFactory.decodeResource(getResources(), pauseId) : null;
            waitBmp = (waitId != -1) ? BitmapFactory.decodeResource(getResources(), waitId) : null;
            completedBmp = (completedId != -1) ? BitmapFactory.decodeResource(getResources(), completedId) : null;
            errorBmp = (errorId != -1) ? BitmapFactory.decodeResource(getResources(), errorId) : null;

        } finally {
            ta.recycle();
        }

        // The oval stays empty until onSizeChanged sets it from the view size.
        rectF = new RectF();

        backgroudCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG); //ANTI_ALIAS_FLAG:抗锯齿
        backgroudCirclePaint.setColor(backgroudCircleColor);
        backgroudCirclePaint.setStyle(Paint.Style.STROKE);
        backgroudCirclePaint.setStrokeWidth(backgroudCirCleWidth);

        progressArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressArcPaint.setColor(progressArcColor);
        progressArcPaint.setStyle(Paint.Style.STROKE);
        progressArcPaint.setStrokeWidth(progressArcWidth);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(tipTextSize);
        textPaint.setColor(tipTextColor);

        bmpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bmpPaint.setAntiAlias(true);
        bmpPaint.setFilterBitmap(true);
        bmpPaint.setDither(true);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is forced square using the smaller side, e.g. 300 by 200 available gives 200 by
        // 200.
        int defaultHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int defaultWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int defaultSize = Math.min(defaultWidth, defaultHeight);
        setMeasuredDimension(defaultSize, defaultSize);
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldw, int oldh) {
        super.onSizeChanged(newWidth, newHeight, oldw, oldh);

        //圆环的宽度
        final int wt = Math.max(progressArcWidth, backgroudCirCleWidth);

        // Insetting by half the wider stroke keeps both strokes inside the view, since a stroke is
        // centered on the oval edge; with widths 4 and 6 on a 100px view, the oval is (3, 3, 97,
        // 97).
        rectF.set(wt / 2 + 0, wt / 2 + 0, newWidth - wt / 2, newHeight - wt / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawBackgroudCircle(canvas);

        //如果没有设置图标就显示百分比
        if (state == STATE_RUNNING
                || (state == STATE_IDLE && startBmp == null)
                || (state == STATE_WAIT && waitBmp == null)
                || (state == STATE_COMPLETED && completedBmp == null)) {
            // Running always shows text; idle, wait and completed show text only when their bitmap
            // is missing, while pause and error always go to drawIcon, which paints nothing if
            // their bitmap is null.
            drawText(canvas);
        } else {
            drawIcon(canvas);
        }
        if (state == STATE_RUNNING
                || state == STATE_PAUSE
                || state == STATE_COMPLETED
                || (state == STATE_WAIT && waitBmp == null)) {
            // The arc is drawn while running, paused or completed, and while waiting only if no
            // wait bitmap covers the center; idle and error show just the background ring.
            drawProgressArc(canvas);
        }

    }

    //画背景圈
    private void drawBackgroudCircle(Canvas canvas) {
        canvas.drawOval(rectF, backgroudCirclePaint);
    }

    //画百分比
    private void drawText(Canvas canvas) {
        // Integer math truncates, so progress 37 of max 200 gives 3700 / 200 = 18, shown as 18%;
        // max must be nonzero.
        int percent = (progress * 100) / max;

        // Completed always reads 100% regardless of progress.
        String text = ((state != STATE_COMPLETED) ? percent : 100) + "%";
        float textWidth = textPaint.measureText(text);
        // Offset from the vertical center to the baseline that centers the glyph box; with ascent
        // -28 and descent 7 it is 35 / 2 - 7 = 10.5.
        float baseline = (textPaint.descent() - textPaint.ascent()) / 2 - textPaint.descent();

        canvas.drawText(text, (getWidth() - textWidth) / 2, getHeight() / 2 + baseline, textPaint);
    }

    //画进度弧
    private void drawProgressArc(Canvas canvas) {
        // Float math gives a proportional sweep, e.g. 25 of 100 is 90 degrees, drawn clockwise
        // from -90, the top of the circle.
        float sweepAngle = 360f * progress / max;

        // Completed draws a full ring even if progress is below max.
        sweepAngle = state == STATE_COMPLETED ? 360f : sweepAngle;
        canvas.drawArc(rectF, -90, sweepAngle, false, progressArcPaint);
    }

    //画图标
    private void drawIcon(Canvas canvas) {
        Bitmap drawBmp = null;
        switch (state) {
            case STATE_IDLE:
                drawBmp = startBmp;
                break;
            case STATE_WAIT:
                drawBmp = waitBmp;
                break;
            case STATE_PAUSE:
                drawBmp = pauseBmp;
                break;
            case STATE_COMPLETED:
                drawBmp = completedBmp;
                break;
            case STATE_ERROR:
                drawBmp = errorBmp;
                break;
        }

        Rect oldRect;
        Rect newRect;

        // States without a bitmap, including running which has no case above, leave nothing to
        // draw.
        if (drawBmp == null) {
            return;
        }

        oldRect = new Rect(0, 0, drawBmp.getWidth(), drawBmp.getHeight());
        // The whole bitmap is stretched to the full view bounds, ignoring its aspect ratio and the
        // ring.
        newRect = new Rect(0, 0, getWidth(), getHeight());

        //缩放画bitmap
        canvas.drawBitmap(drawBmp, oldRect, newRect, bmpPaint);
    }

    /**
     * 获取当前进度
     *
     * @return int
     */
    public int getProgress() {
        return progress;
    }

    /**
     * 获取最大值
     *
     * @return int
     */
    public int getMax() {
        return max;
    }

    /**
     * 获取当前状态
     *
     * @return int
     */
    public int getState() {
        return state;
    }

    public OnStateChangeListener getOnStateChangeListener() {
        return onStateChangeListener;
    }

    /**
     * 设置当前进度
     *
     * @param progress
     */
    public void setProgress(int progress) {
        this.progress = progress;
        // Only the progress changes; state is left as is, so reaching max here does not mark
        // completion.
        invalidate();
    }

    /**
     * 设置最大值
     *
     * @param max
     */
    public void setMax(int max) {
        this.max = max;
        // Completion is assigned directly, so the state listener is not notified of this change.
        if (progress >= max) {
            state = STATE_COMPLETED;
        }
        invalidate();
    }

    /**
     * 设置当前状态
     *
     * @param state
     */
    public void setState(@StateType int state) {
        int oldState = this.state;
        this.state = state;
        // The listener is called with old and new state even when they are equal, before the
        // redraw is requested.
        if (onStateChangeListener != null) {
            onStateChangeListener.onStateChange(oldState, state);
        }
        invalidate();
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    public interface OnStateChangeListener {
        /**
         * Receives the previous and new state on each setState call.
         */
        void onStateChange(int oldState, int newState);
    }

}
