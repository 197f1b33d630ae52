/*
 * Connects SelectPictureAlbumActivity's rvAlbum field and routes clicks on the cancel view to its
 * onClick. unbind reverses both and can run only once.
 */
package com.zalrerex.cloudliveapp.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrerex.cloudliveapp.R;

public class SelectPictureAlbumActivity_ViewBinding<T extends SelectPictureAlbumActivity> implements Unbinder {
  protected T target;

  private View view2131231125;

  public SelectPictureAlbumActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // If the view is missing or has the wrong type, the lookup fails with the given description
    // instead of returning null.
    target.rvAlbum = Utils.findRequiredViewAsType(source, R.id.rv_album, "field 'rvAlbum'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onClick'");
    view2131231125 = view;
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
    // A second unbind call throws because target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvAlbum = null;

    view2131231125.setOnClickListener(null);
    view2131231125 = null;

    this.target = null;
  }
}
