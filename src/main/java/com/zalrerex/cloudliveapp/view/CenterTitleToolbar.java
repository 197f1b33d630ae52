/*
 * A support Toolbar that replaces the built-in title with its own single-line TextView centered in
 * the bar, and can host a second ActionMenuView at the start edge. Title appearance is read from
 * the Toolbar style at construction and stored, so the text view, which setTitle creates lazily,
 * picks up any appearance and color set earlier. Clicks on left-menu items go through one listener
 * field that setOnMenuItemClickListener also passes to the super class, so both menus report to
 * the same listener.
 */
package com.zalrerex.cloudliveapp.view;

import android.content.Context;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.TintTypedArray;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import com.zalrerex.cloudliveapp.R;

public class CenterTitleToolbar extends Toolbar {
    private TextView mTitleTextView;
    private ActionMenuView mLeftMenuView;
    private CharSequence mTitleText;
    private int mTitleTextAppearance;
    private int mTitleTextColor;
    private MenuInflater menuInflater;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    /**
     * Forwards left-menu clicks to the listener current at click time, returning false when none
     * is set.
     */
    private final ActionMenuView.OnMenuItemClickListener mMenuViewItemClickListener =
            new ActionMenuView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (mOnMenuItemClickListener != null) {
                        return mOnMenuItemClickListener.onMenuItemClick(item);
                    }
                    return false;
                }
            };

    public CenterTitleToolbar(Context context) {
        this(context, null);
    }

    public CenterTitleToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
    }

    public CenterTitleToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        resolveAtrrs(context, attrs, defStyleAttr);
    }

    private void resolveAtrrs(Context context, AttributeSet attrs, int defStyleAttr) {
        // Reads the appcompat Toolbar styleable with the same default style so XML and theme
        // appearances apply to the centered title.
        TintTypedArray tintTypedArray = TintTypedArray.obtainStyledAttributes(context,attrs,android.support.v7.appcompat.R.styleable.Toolbar,defStyleAttr,0);
        // 27: Toolbar的titleTextAppearance属性
        setTitleTextAppearance(context,tintTypedArray.getResourceId(27,0));
        tintTypedArray.recycle();
    }

    @Override
    public CharSequence getTitle() {
        // Returns the stored text rather than the super class title, which setTitle never updates.
        return mTitleText;
    }

    @Override
    public void setTitle(CharSequence title) {
        if(!TextUtils.isEmpty(title)) {
            if(mTitleTextView == null) {
                mTitleTextView = new AppCompatTextView(getContext());
                mTitleTextView.setSingleLine();
                mTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                // Appearance is applied before the stored color, so an explicit color set earlier
                // wins over the appearance's color.
                if(mTitleTextAppearance != 0) {
                    mTitleTextView.setTextAppearance(getContext(),mTitleTextAppearance);
                }
                if(mTitleTextColor != 0) {
                    mTitleTextView.setTextColor(mTitleTextColor);
                }
                LayoutParams layoutParams = generateDefaultLayoutParams();
                layoutParams.gravity = Gravity.CENTER;
                mTitleTextView.setLayoutParams(layoutParams);
            }
            // The check keeps the view from being added twice when a title is set again after a
            // non-empty one.
            if(mTitleTextView.getParent() != this) {
                addView(mTitleTextView);
            }
        }else {
            // An empty or null title detaches the view but keeps it for reuse; the text is still
            // updated below.
            if(mTitleTextView!=null && mTitleTextView.getParent() == this){
                removeView(mTitleTextView);
            }
        }
        if(mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
        mTitleText = title;
    }

    @Override
    public void setTitleTextColor(int color) {
        // Stored so a title view created later gets the color; zero counts as unset.
        mTitleTextColor = color;
        if(mTitleTextView!=null) {
            mTitleTextView.setTextColor(color);
        }
    }

    @Override
    public void setTitleTextAppearance(Context context, int resId) {
        mTitleTextAppearance = resId;
        if(mTitleTextView!=null) {
            mTitleTextView.setTextAppearance(context,resId);
        }
    }

    /**
     * Items are inflated into the start-side menu, which is created and added on first use;
     * repeated calls add to the same menu.
     */
    public void inflateLeftMenu(int menuRes) {
        getMenuInflater().inflate(menuRes,getLeftMenu());
    }

    private Menu getLeftMenu() {
        ensureLeftMenuView();
        return mLeftMenuView.getMenu();
    }

    private void ensureLeftMenuView() {
        if(mLeftMenuView == null) {
            mLeftMenuView = new ActionMenuView(getContext());
            mLeftMenuView.setPopupTheme(getPopupTheme());
            mLeftMenuView.setOnMenuItemClickListener(mMenuViewItemClickListener);
            LayoutParams layoutParams = generateDefaultLayoutParams();
            layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            mLeftMenuView.setLayoutParams(layoutParams);
            addView(mLeftMenuView);
        }
    }

    @Override
    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        super.setOnMenuItemClickListener(onMenuItemClickListener);
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    private MenuInflater getMenuInflater() {
        if(menuInflater == null) {
            // Created once and cached for later inflations.
            menuInflater = new SupportMenuInflater(getContext());
        }
        return menuInflater;
    }
}
