/*
 * Fills the target fragment's rvQa from its view when constructed and nulls it again on unbind,
 * which may run only once.
 */
package com.zalrerex.cloudliveapp.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrerex.cloudliveapp.R;

/**
 * Binds AskFragment's question list; unbind clears it so the fragment holds no view afterwards.
 */
public class AskFragment_ViewBinding<T extends AskFragment> implements Unbinder {
    protected T target;

    public AskFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Throws if rv_qa is missing from source or is not a RecyclerView; the quoted text names
        // the field in that error.
        target.rvQa = Utils.findRequiredViewAsType(source, R.id.rv_qa, "field 'rvQa'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.rvQa = null;

        this.target = null;
    }
}
