/*
 * A RelativeLayout that keeps any touch stream with more than one finger down for its own
 * onTouchEvent instead of its children, while single-finger events follow the normal interception
 * rules.
 */
package com.zalrerex.cloudliveapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 功能：布局
 */
public class CustomLayout extends RelativeLayout {
    public CustomLayout(Context context) {
        super(context);
    }

    public CustomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A second pointer arriving mid-gesture triggers interception from that event on.
        if(ev.getPointerCount()>1){
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
