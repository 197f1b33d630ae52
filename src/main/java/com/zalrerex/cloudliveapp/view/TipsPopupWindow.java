/*
 * Subclasses PopupWindow to show a tip text: the constructor inflates the tips layout, sizes the
 * window to wrap its content and keeps the text view that setTips updates.
 */
package com.zalrerex.cloudliveapp.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrerex.cloudliveapp.R;

public class TipsPopupWindow extends PopupWindow{
    private TextView tvTips;

    public TipsPopupWindow(Context context) {
        super(context);
        init(context);
    }

    /**
     * 初始化 PopWindow
     *
     * @param context
     */
    private void init(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_tips, null);
        setContentView(contentView);

        tvTips = contentView.findViewById(R.id.tv_tips);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Color 0 is fully transparent, so only the layout's own drawing shows.
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(false);
        setOutsideTouchable(true);
        // Returning true marks every touch dispatched to the window as handled.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Measuring with zero (unspecified) specs gives the content a measured size before the
        // window is shown, for example to position it.
        getContentView().measure(0, 0);
    }

    public void setTips(String s) {
        tvTips.setText(s);
    }
}
