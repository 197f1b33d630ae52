/*
 * Shows and hides two guide popups anchored to views passed in by the caller, each inflated from
 * its own layout with a transparent background. A single shared instance holds the latest window
 * of each kind, so a hide call dismisses only the most recently created popup of that kind. Each
 * create call builds a new window, shows it at once as a drop-down of the anchor and then calls
 * update. The hide methods do nothing if no popup of that kind was created.
 */
package com.zalrerex.cloudliveapp.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zalrerex.cloudliveapp.R;
import com.zalrerex.common.utils.DensityUtils;

public class CustomPopupWindow {

    private static CustomPopupWindow customPopupWindow;
    private PopupWindow startLivePw;
    private PopupWindow pagerGuidePw;

    private CustomPopupWindow(){}

    /**
     * Created lazily on the first call, so every caller after that gets the same object and shares
     * its two popup fields.
     */
    public static CustomPopupWindow getInstance(){
        if(customPopupWindow==null)
            customPopupWindow = new CustomPopupWindow();
        return customPopupWindow;
    }

    /**
     * Returns silently on a null anchor or context, leaving any earlier popup reference untouched.
     */
    public void createStartLivePop(Context context, View v){
        if(v==null||context==null)
            return;
        View rootView = View.inflate(context, R.layout.guide_start_live, null);
        // The final true makes the window focusable.
        startLivePw = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        startLivePw.setBackgroundDrawable(new ColorDrawable(0));
        startLivePw.setOutsideTouchable(false);
        // Places the guide 5dp below the anchor's bottom edge.
        int yOffset = (int) DensityUtils.dip2px(context, 5);
        startLivePw.showAsDropDown(v,0, yOffset);
        startLivePw.update();
    }

    public void hideStartLivePop(){
        if(startLivePw!=null)
            startLivePw.dismiss();
    }

    /**
     * Uses the anchor's current width and measured height, so the anchor must already be laid out
     * or both offsets drop to their dp parts only.
     */
    public void createPagerGuidePop(Context context, View v){
        if(v==null||context==null)
            return;
        int measuredHeight = v.getMeasuredHeight();
        int width = v.getWidth();
        View rootView = View.inflate(context,R.layout.guide_pager_change,null);
        pagerGuidePw = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        pagerGuidePw.setBackgroundDrawable(new ColorDrawable(0));
        pagerGuidePw.setOutsideTouchable(true);
        // Example: a 300px-wide anchor at density 2 gives xOffset = 300 - 24 = 276. Passed
        // negated, this moves the popup 276px left of the anchor's left edge.
        int xOffset = width-(int)DensityUtils.dip2px(context, 12);
        // Negated, this lifts the popup above the anchor's bottom edge by the anchor height plus
        // 45dp, placing it over or above the anchor instead of below it.
        int yOffset = measuredHeight+(int)DensityUtils.dip2px(context, 45);
        pagerGuidePw.showAsDropDown(v, -xOffset, -yOffset);
        pagerGuidePw.update();
    }

    public void hidePagerGuidePop(){
        if(pagerGuidePw!=null)
            pagerGuidePw.dismiss();
    }

}
