/*
 * Declares the drawing control panel binding: eight views from the panel layout, plus the draw
 * type and event handler that a subclass stores and binds through the two setters.
 */
package com.zalrerex.cloudliveapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrerex.cloudliveapp.view.DrawControllPanel;

/**
 * Binding of the drawing control panel (layout_draw_controll_panel): variables handlers (BR 2)
 * and drawType (BR 3).
 */
public abstract class LayoutDrawControllPanelBinding extends ViewDataBinding {
    /**
     * Each view field is final and assigned only in the constructor, so its reference stays the
     * same for the binding's life.
     */
    public final ImageView ivAddBoradCmd;
    public final ImageView ivHidePanel;
    public final ImageView ivRedoCmd;
    public final ImageView ivUndoCmd;
    public final LinearLayout llColor;
    public final LinearLayout llDrawType;
    public final LinearLayout llStrokeSize;
    public final LinearLayout llTextSize;

    /**
     * Holds 0 until setDrawType is called, since an int field has no unset state.
     */
    protected int mDrawType;
    protected DrawControllPanel.EventHandler mHandlers;

    /**
     * The subclass must pass the views in this parameter order; swapping two of the same type
     * still compiles but binds the wrong view.
     */
    protected LayoutDrawControllPanelBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
                                             ImageView ivAddBoradCmd, ImageView ivHidePanel, ImageView ivRedoCmd,
                                             ImageView ivUndoCmd, LinearLayout llColor, LinearLayout llDrawType,
                                             LinearLayout llStrokeSize, LinearLayout llTextSize) {
        super(bindingComponent, root, localFieldCount);
        this.ivAddBoradCmd = ivAddBoradCmd;
        this.ivHidePanel = ivHidePanel;
        this.ivRedoCmd = ivRedoCmd;
        this.ivUndoCmd = ivUndoCmd;
        this.llColor = llColor;
        this.llDrawType = llDrawType;
        this.llStrokeSize = llStrokeSize;
        this.llTextSize = llTextSize;
    }

    public abstract void setDrawType(int drawType);

    public abstract void setHandlers(DrawControllPanel.EventHandler handlers);
}
