/*
 * Binds CreateCourseActivity's views from a source view. Each required view is found by id and
 * cast to its field type. The three clickable views also get debouncing listeners that forward to
 * target.onClick. Those three views are kept in fields so that unbind can detach their listeners.
 * unbind clears every bound field on the target and throws if it is called a second time.
 */
package com.zalrerex.cloudliveapp.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.view.CenterTitleToolbar;

public class CreateCourseActivity_ViewBinding<T extends CreateCourseActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove this view's click listener.
   */
  private View view2131231160;

  private View view2131231137;

  private View view2131230792;

  @UiThread
  public CreateCourseActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent. The description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.tv_start_time, "field 'tvStartTime' and method 'onClick'");
    target.tvStartTime = Utils.castView(view, R.id.tv_start_time, "field 'tvStartTime'", TextView.class);
    view2131231160 = view;
    // ButterKnife's DebouncingOnClickListener drops clicks that arrive in quick succession, on top
    // of the ClickManager check in onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_end_time, "field 'tvEndTime' and method 'onClick'");
    target.tvEndTime = Utils.castView(view, R.id.tv_end_time, "field 'tvEndTime'", TextView.class);
    view2131231137 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_create, "field 'btnCreate' and method 'onClick'");
    target.btnCreate = Utils.castView(view, R.id.btn_create, "field 'btnCreate'", Button.class);
    view2131230792 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These views have no click handler, so they are only located and cast.
    target.etAddTitle = Utils.findRequiredViewAsType(source, R.id.et_addTitle, "field 'etAddTitle'", EditText.class);
    target.tvLimitSize = Utils.findRequiredViewAsType(source, R.id.tv_input_limitSize, "field 'tvLimitSize'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", CenterTitleToolbar.class);
    target.rvMode = Utils.findRequiredViewAsType(source, R.id.rv_mode, "field 'rvMode'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Nulling target first makes a second unbind call fail on this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvStartTime = null;
    target.tvEndTime = null;
    target.btnCreate = null;
    target.etAddTitle = null;
    target.tvLimitSize = null;
    target.toolbar = null;
    target.rvMode = null;

    // Detaching the listeners stops the views from keeping the activity reachable through the
    // anonymous listener classes.
    view2131231160.setOnClickListener(null);
    view2131231160 = null;
    view2131231137.setOnClickListener(null);
    view2131231137 = null;
    view2131230792.setOnClickListener(null);
    view2131230792 = null;
  }
}
