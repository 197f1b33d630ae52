/*
 * Lets a top view be dragged left over a bottom view to reveal it by at most the bottom view's
 * width, then snaps it fully open or closed when the finger lifts. The constructor records the
 * bottom view's width after its first layout, and addTouchEvent must be called to install the drag
 * handling. The isOpen flag is shared by the touch handler, hideBottomView and switchShowStatus.
 * switchShowStatus animates translationX to -width when open or to 0 when closed, over 100 ms.
 */
package com.zalrerex.cloudliveapp.view;

import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;

public class SlideToDelete {
    /**
     * Fling threshold in pixels per second, compared with a velocity computed over a 1000 ms unit.
     */
    private static final int VELOCITY = 500;
    private View mTopView;
    private View mBottomView;
    /**
     * Stays 0 until the first layout pass; while it is 0 both MOVE range checks fail, so the top
     * view cannot be dragged.
     */
    private int width;
    private boolean isOpen = false;
    private float downX;
    /**
     * Kept across events and returned from onTouch, so a DOWN returns whatever the previous
     * gesture left here.
     */
    private boolean result;
    private VelocityTracker mVelocityTracker;
    private int mMaximumVelocity;

    public SlideToDelete(View mTopView, View mBottomView) {
        this.mTopView = mTopView;
        this.mBottomView = mBottomView;
        mMaximumVelocity = ViewConfiguration.get(mTopView.getContext()).getScaledMaximumFlingVelocity();
        //为保证能获取到控件宽度，一般用于自定义View,监听ViewTreeObserver添加
        mBottomView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself after this, so the width is read once and later
                // resizes are not picked up.
                width = SlideToDelete.this.mBottomView.getWidth();
                //显示完视图后，将监听器移除
                SlideToDelete.this.mBottomView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    public void addTouchEvent() {
        mTopView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Obtained lazily per gesture, because UP and CANCEL recycle it and set it to
                // null.
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                }
                //将当前事件加入事件队列
                mVelocityTracker.addMovement(motionEvent);
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates keep the reference point fixed while the view
                        // under the finger is being translated.
                        downX = (int) motionEvent.getRawX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example with width 200: closed and finger moved from 300 to 220 gives
                        // moveX -80 and translation -80; open and moved right by 50 gives
                        // translation 50 - 200 = -150.
                        int moveX = (int) (motionEvent.getRawX() - downX);
                        if (isOpen) {
                            if (moveX >= 0 && moveX < width) {
                                view.setTranslationX(moveX - width);
                                result = true;
                            }
                        } else {
                            if (moveX <= 0 && Math.abs(moveX) < width) {
                                view.setTranslationX(moveX);
                                result = true;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP: //这两个事件的处理方式是一样的，所以都进入UP分支
                    case MotionEvent.ACTION_CANCEL:
                        float x = view.getTranslationX();
                        //计算预估x轴方向速度
                        mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                        float velocityX = mVelocityTracker.getXVelocity();
                        // Velocity is checked before position, so a quick flick wins even when the
                        // view has barely moved.
                        if(velocityX > VELOCITY){
                            //向右快滑，关闭
                            isOpen = false;
                            result = false;
                        } else if(velocityX < -VELOCITY) {
                            //向左快滑，打开
                            isOpen = true;
                            result = true;
                        } else if (x <= 0 && x > -(width / 2)) {
                            //滑动未超过宽度一半，关闭
                            isOpen = false;
                            result = false;
                        } else if (x <= -(width / 2) && x > -width) {
                            //向左缓慢滑动超过宽度一半，打开
                            isOpen = true;
                            result = true;
                        }
                        // Animates from the current translation to the resting place chosen by the
                        // isOpen value set just above.
                        switchShowStatus(x);
                        if (mVelocityTracker != null) {
                            mVelocityTracker.recycle();
                            mVelocityTracker = null;
                        }
                        break;
                }
                return result;
            }
        });
    }

    public void hideBottomView() {
        if (isOpen) {
            // isOpen is flipped before animating so switchShowStatus takes its closed branch and
            // moves from -width to 0.
            isOpen = !isOpen;
            switchShowStatus(-width);
        }
    }

    /**
     * Callers must set isOpen first; x is only the animation's start value.
     */
    public void switchShowStatus(float x) {
        if (isOpen) {
            ObjectAnimator.ofFloat(mTopView, "translationX", new float[]{x, -width})
                    .setDuration(100)
                    .start();
        } else {
            ObjectAnimator.ofFloat(mTopView, "translationX", new float[]{x, 0})
                    .setDuration(100)
                    .start();

        }
    }
}
