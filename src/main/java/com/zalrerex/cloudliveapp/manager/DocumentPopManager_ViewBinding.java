/*
 * Binds DocumentPopManager's swipe refresh layout, load button and document list from a source
 * view, and sends load button clicks to its onViewClicked method. The constructor sets all three
 * fields; unbind nulls them and the kept button reference, and a second unbind throws.
 */
package com.zalrerex.cloudliveapp.manager;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrerex.cloudliveapp.R;

public class DocumentPopManager_ViewBinding<T extends DocumentPopManager> implements Unbinder {
  protected T target;

  private View btnLoadView;

  public DocumentPopManager_ViewBinding(final T target, View source) {
    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    View view;
    // The button is kept as a plain View so unbind can detach the same instance's click listener.
    view = Utils.findRequiredView(source, R.id.load_btn, "field 'btnLoad' and method 'onViewClicked'");
    target.btnLoad = Utils.castView(view, R.id.load_btn, "field 'btnLoad'", Button.class);
    btnLoadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.rvDoc = Utils.findRequiredViewAsType(source, R.id.document_rv, "field 'rvDoc'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a repeated call fails loudly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.swipeRefreshLayout = null;
    target.btnLoad = null;
    target.rvDoc = null;

    btnLoadView.setOnClickListener(null);
    btnLoadView = null;

    this.target = null;
  }
}
