/*
 * Binds TipPop's tvTips field to the tv_tips view found under the given source view, and sets it
 * back to null on unbind. A binding can be unbound once; a second unbind throws.
 */
package com.zalrerex.cloudliveapp.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrerex.cloudliveapp.R;

/**
 * Finds TipPop's text view in the inflated popupwindow_tips layout.
 */
public class TipPop_ViewBinding<T extends TipPop> implements Unbinder {
  protected T target;

  @UiThread
  public TipPop_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view is missing or is not a TextView.
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTips = null;

    // A null target marks the binding as cleared, which the check above relies on.
    this.target = null;
  }
}
