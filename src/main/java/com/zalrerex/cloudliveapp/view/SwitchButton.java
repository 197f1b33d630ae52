/*
 * Draws a two-state toggle from three bitmaps: closed and open backgrounds and a knob, with the
 * view sized to the closed background. A tap flips the state, while a drag decides it on release
 * by how far the finger moved. currentState is shared by touch handling, onDraw and
 * setToggleState, and the listener hears of tap and drag changes.
 */
package com.zalrerex.cloudliveapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalrerex.cloudliveapp.R;

public class SwitchButton extends View {

    private Bitmap switchButtonCloseBG;
    private Bitmap switchButtonOpenBG;
    private boolean currentState = false;
    private Bitmap switchButtonBG;
    private boolean isSliding = false;
    /**
     * Horizontal offset from the DOWN position, as updated by the last MOVE; it is read on UP.
     */
    private int moveX = 0;
    int downX = 0;
    private Bitmap currentSwithcBG;
    private OnToggleStateChangeListener mListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBitmap();
    }

    private void initBitmap() {
        switchButtonBG = BitmapFactory.decodeResource(getResources(), R.mipmap.switch_button);
        switchButtonCloseBG = BitmapFactory.decodeResource(getResources(), R.mipmap.close_button_bg);
        switchButtonOpenBG = BitmapFactory.decodeResource(getResources(), R.mipmap.open_button_bg);
        currentSwithcBG = switchButtonCloseBG;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                // onDraw paints only while this is false, so it is true from DOWN until UP.
                isSliding = true;
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getX() - downX;
                break;
            case MotionEvent.ACTION_UP:
                isSliding = false;
                //表示当前为点击事件
                if (Math.abs(event.getX() - downX) < 3.0f) {
                    clickToChangeStatus();
                } else {
                    boolean newState = false;//当前新的状态
                    // Example with a 100 px closed background: moveX 60 is at least 50, so it
                    // becomes on; moveX -40 makes it off.
                    if (moveX >= (switchButtonCloseBG.getWidth() / 2)) {
                        newState = true;
                    }
                    //与上次状态不一致时触发说明状态发生改变
                    if (newState != currentState) {
                        // After a drag the listener fires only on a real change, but a tap always
                        // notifies it.
                        if (mListener != null) {
                            mListener.onToggleStateChange(newState);
                        }
                    }
                    currentState = newState;//将状态赋值给当前状态
                }
                invalidate();
                break;
        }
        // Consuming every event keeps MOVE and UP coming to this view after DOWN.
        return true;
    }

    public void clickToChangeStatus() {
        // UP clears isSliding before calling this, so taps get through; a call made during a
        // gesture does nothing.
        if (!isSliding) {
            currentState = !currentState;
            if (mListener != null) {
                mListener.onToggleStateChange(currentState);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's measure specs and always takes the closed background's size.
        setMeasuredDimension(switchButtonCloseBG.getWidth(), switchButtonCloseBG.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isSliding) {
            //由于手指没有有效移动,所以需要显示固定的状态
            if (currentState) {
                currentSwithcBG = switchButtonOpenBG;
                canvas.drawBitmap(currentSwithcBG, 0, 0, null);
                // Puts the knob flush right, for example at 100 - 40 = 60 for a 100 px background
                // and 40 px knob.
                canvas.drawBitmap(switchButtonBG, switchButtonCloseBG.getWidth() - switchButtonBG.getWidth(), 0, null);
            } else {
                currentSwithcBG = switchButtonCloseBG;
                canvas.drawBitmap(currentSwithcBG, 0, 0, null);
                canvas.drawBitmap(switchButtonBG, 0, 0, null);
            }
        }
    }

    public void setToggleState(boolean currentState) {
        // Redraws the view without notifying the listener.
        this.currentState = currentState;
        invalidate();
    }

    public interface OnToggleStateChangeListener {
        void onToggleStateChange(boolean toggleOpen);
    }

    public void setOnToggleStateChangeListener(OnToggleStateChangeListener listener) {
        this.mListener = listener;
    }

}
