/*
 * Binds the upload list and the auto-upload switch into the activity's fields, and sends
 * back-button taps to its onClick through a debouncing listener. unbind clears both fields and the
 * listener, and throws if it is called again after target was cleared.
 */
package com.zalrerex.cloudliveapp.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrerex.cloudliveapp.R;

public class VODResManageActivity_ViewBinding<T extends VODResManageActivity> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can detach its click listener.
   */
  private View view2131230883;

  public VODResManageActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.rvUploadList = Utils.findRequiredViewAsType(source, R.id.rv_upload_list, "field 'rvUploadList'", RecyclerView.class);
    target.switchUploadAuto = Utils.findRequiredViewAsType(source, R.id.switch_upload_auto, "field 'switchUploadAuto'", Switch.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    view2131230883 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvUploadList = null;
    target.switchUploadAuto = null;

    view2131230883.setOnClickListener(null);
    view2131230883 = null;

    this.target = null;
  }
}
