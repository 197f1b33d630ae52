/*
 * Binds the draw-control panel layout to a draw type and an event handler. Each change is recorded
 * as a bit in mDirtyFlags and applied to the views on the next rebind. The constructor maps nine
 * views, creates four click callbacks with source ids 1 to 4, and marks everything dirty.
 * executeBindings takes a snapshot of the flags, clears them under the lock, then sets the
 * visibility of two rows from the draw type. Clicks return through _internalCallbackOnClick, which
 * routes each one by source id to whichever handler is current at that moment.
 */
package com.zalrerex.cloudliveapp.databinding;

import android.view.View;

import com.zalrerex.cloudliveapp.BR;
import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.generated.callback.OnClickListener;
import com.zalrerex.cloudliveapp.view.DrawControllPanel;

public class LayoutDrawControllPanelBindingImpl extends LayoutDrawControllPanelBinding implements com.zalrerex.cloudliveapp.generated.callback.OnClickListener.Listener {

    /**
     * Null because the layout has no included sub-layouts.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps two view ids to slots 7 and 8 of the bindings array; the other slots are filled
        // from the layout's binding tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ll_draw_type, 7);
        sViewsWithIds.put(R.id.ll_color, 8);
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    // listeners
    private OnClickListener mCallback5;
    private OnClickListener mCallback3;
    private OnClickListener mCallback4;
    private OnClickListener mCallback2;

    public LayoutDrawControllPanelBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Nine is the size of the bindings array, so view slots run from 0 to 8.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private LayoutDrawControllPanelBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observable local fields, which is why onFieldChange has nothing
        // to handle.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[5]
            );
        // Clears the tags that mapBindings used to locate these views.
        this.ivAddBoradCmd.setTag(null);
        this.ivHidePanel.setTag(null);
        this.ivRedoCmd.setTag(null);
        this.ivUndoCmd.setTag(null);
        this.llStrokeSize.setTag(null);
        this.llTextSize.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback5 = new com.zalrerex.cloudliveapp.generated.callback.OnClickListener(this, 4);
        // Field names and source ids are offset by one; for example, mCallback5 carries id 4,
        // which routes to onDissmiss.
        mCallback3 = new com.zalrerex.cloudliveapp.generated.callback.OnClickListener(this, 2);
        mCallback4 = new com.zalrerex.cloudliveapp.generated.callback.OnClickListener(this, 3);
        mCallback2 = new com.zalrerex.cloudliveapp.generated.callback.OnClickListener(this, 1);
        // Sets flag 0x4 so the first executeBindings attaches the click listeners and computes
        // both visibilities.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing, so 0x4 replaces any pending bits; 0x4 is inside the
                // 0x5 mask, so visibility is refreshed as well.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * Returns true while any bit is pending, including the all-ones starting value before the
     * constructor runs.
     */
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for an unknown id. A null or non-Integer value for drawType fails on the
     * unboxing cast.
     */
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (BR.drawType == variableId) {
            setDrawType((int) variable);
        }
        else if (BR.handlers == variableId) {
            setHandlers((DrawControllPanel.EventHandler) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Only marks bit 0x1 and schedules a rebind; the views change later, in executeBindings.
     */
    public void setDrawType(int DrawType) {
        this.mDrawType = DrawType;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.drawType);
        super.requestRebind();
    }
    /**
     * Bit 0x2 is never tested on its own; the click callbacks read mHandlers at click time, so a
     * new handler takes effect without rebinding.
     */
    public void setHandlers(DrawControllPanel.EventHandler Handlers) {
        this.mHandlers = Handlers;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.handlers);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observable fields, so a field change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking the snapshot and clearing the flags together means a setter called during
            // binding sets fresh bits for the next pass, so its change is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int drawType = mDrawType;
        DrawControllPanel.EventHandler handlers = mHandlers;
        boolean drawTypeBoolean = false;
        int drawTypeViewVISIBLEViewGONE = 0;
        boolean drawTypeIntCOLORDlgDrawControllPanel = false;
        int drawTypeViewVISIBLEViewGONE1 = 0;

        // Mask 0x5 matches either a drawType change (0x1) or a full invalidation (0x4).
        if ((dirtyFlags & 0x5L) != 0) {



                // For example, drawType 5 makes this false and the next test true, so the
                // stroke-size row is hidden and the text-size row is shown; drawType 3 gives the
                // opposite.
                if (drawType != 5) {
                    // read drawType != 5
                    drawTypeBoolean = true;
                }
                else {
                    // read drawType != 5
                    drawTypeBoolean = false;
                }
                if (drawType == 5) {
                    // read drawType == 5
                    drawTypeIntCOLORDlgDrawControllPanel = true;
                }
                else {
                    // read drawType == 5
                    drawTypeIntCOLORDlgDrawControllPanel = false;
                }
            // Bits 0x8 to 0x40 only record which branch was taken; the visibilities below come
            // straight from the two booleans.
            if((dirtyFlags & 0x5L) != 0) {
                if(drawTypeBoolean) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(drawTypeIntCOLORDlgDrawControllPanel) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }


                // read drawType != 5 ? View.VISIBLE : View.GONE
                drawTypeViewVISIBLEViewGONE = ((drawTypeBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read drawType == 5 ? View.VISIBLE : View.GONE
                drawTypeViewVISIBLEViewGONE1 = ((drawTypeIntCOLORDlgDrawControllPanel) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Listeners are attached only on a full invalidation, because the callbacks never change
        // and look up the handler lazily.
        if ((0x4L & dirtyFlags) != 0) {

            this.ivAddBoradCmd.setOnClickListener(mCallback2);
            this.ivHidePanel.setOnClickListener(mCallback5);
            this.ivRedoCmd.setOnClickListener(mCallback4);
            this.ivUndoCmd.setOnClickListener(mCallback3);
        }
        // Both rows are set in the same pass, so exactly one of them is visible at a time.
        if ((dirtyFlags & 0x5L) != 0) {

            this.llStrokeSize.setVisibility(drawTypeViewVISIBLEViewGONE);
            this.llTextSize.setVisibility(drawTypeViewVISIBLEViewGONE1);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // handlers != null
        boolean handlersJavaLangObjectNull = false;



        // An unknown source id does nothing, and every case does nothing when no handler is set.
        switch(sourceId) {
            case 1: {
                // handlers
                DrawControllPanel.EventHandler handlers = mHandlers;


                handlersJavaLangObjectNull = (handlers) != (null);
                if (handlersJavaLangObjectNull) {




                    // Source id 1 is the add-board icon.
                    handlers.onAddWhiteboardHandler();
                }
                break;
            }
            case 2: {
                // handlers
                DrawControllPanel.EventHandler handlers = mHandlers;


                handlersJavaLangObjectNull = (handlers) != (null);
                if (handlersJavaLangObjectNull) {




                    // Source id 2 is the undo icon.
                    handlers.onUndoHandler();
                }
                break;
            }
            case 3: {
                // handlers
                DrawControllPanel.EventHandler handlers = mHandlers;


                handlersJavaLangObjectNull = (handlers) != (null);
                if (handlersJavaLangObjectNull) {




                    // Source id 3 is the redo icon.
                    handlers.onRedoHandler();
                }
                break;
            }
            case 4: {
                // handlers
                DrawControllPanel.EventHandler handlers = mHandlers;


                handlersJavaLangObjectNull = (handlers) != (null);
                if (handlersJavaLangObjectNull) {




                    // Source id 4 is the hide-panel icon.
                    handlers.onDissmiss();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): drawType
        flag 1 (0x2L): handlers
        flag 2 (0x4L): null
        flag 3 (0x8L): drawType != 5 false
        flag 4 (0x10L): drawType != 5 true
        flag 5 (0x20L): drawType == 5 false
        flag 6 (0x40L): drawType == 5 true
    flag mapping end*/
}
