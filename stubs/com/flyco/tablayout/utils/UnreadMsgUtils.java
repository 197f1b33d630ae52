// Stand-in for the FlycoTabLayout library (com.flyco.tablayout), which no Maven registry serves.
// Sizes and fills a MsgView: a plain dot for no count, a round badge for one digit, a pill for
// more, "99+" above 99.
package com.flyco.tablayout.utils;

import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.widget.MsgView;

public class UnreadMsgUtils {

    /** Shows msgView with num, or as a small dot when num is 0 or less. */
    public static void show(MsgView msgView, int num) {
        if (msgView == null) {
            return;
        }
        float density = msgView.getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams lp = msgView.getLayoutParams();
        msgView.setVisibility(View.VISIBLE);
        if (num <= 0) {
            msgView.setText("");
            msgView.setPadding(0, 0, 0, 0);
            lp.width = lp.height = (int) (5 * density);
        } else {
            lp.height = (int) (18 * density);
            if (num < 10) {
                msgView.setPadding(0, 0, 0, 0);
                lp.width = lp.height;
            } else {
                int padding = (int) (6 * density);
                msgView.setPadding(padding, 0, padding, 0);
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            msgView.setText(num > 99 ? "99+" : String.valueOf(num));
        }
        msgView.setLayoutParams(lp);
    }

    /** Makes msgView a size x size px square (a round dot once the corners follow). */
    public static void setSize(MsgView msgView, int size) {
        if (msgView == null) {
            return;
        }
        ViewGroup.LayoutParams lp = msgView.getLayoutParams();
        lp.width = size;
        lp.height = size;
        msgView.setLayoutParams(lp);
    }
}
