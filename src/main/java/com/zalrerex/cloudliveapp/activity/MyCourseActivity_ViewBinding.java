/*
 * Connects the activity's @BindView fields to views found under the given root and routes
 * upload-button clicks to the activity's onClick. The constructor fills each field, and
 * findRequiredView throws when a required id is missing. unbind reverses this by nulling the
 * fields and the click listener, and it may run only once.
 */
package com.zalrerex.cloudliveapp.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.view.CenterTitleToolbar;
import com.zalrerex.cloudliveapp.view.MultipleStatusLayout;

public class MyCourseActivity_ViewBinding<T extends MyCourseActivity> implements Unbinder {
  protected T target;

  private View ibUploadBtnView;

  public MyCourseActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.badNetStatusLayout = Utils.findRequiredViewAsType(source, R.id.ll_bad_netStatus, "field 'badNetStatusLayout'", LinearLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.ib_upload_btn, "field 'ibUploadBtn' and method 'onClick'");
    target.ibUploadBtn = Utils.castView(view, R.id.ib_upload_btn, "field 'ibUploadBtn'", ImageView.class);
    ibUploadBtnView = view;
    // DebouncingOnClickListener drops clicks that come too close together, and the activity's
    // onClick then also applies ClickManager's check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.rcvCourse = Utils.findRequiredViewAsType(source, R.id.rcv_course, "field 'rcvCourse'", RecyclerView.class);
    target.statusLayout = Utils.findRequiredViewAsType(source, R.id.layout_multiple_status, "field 'statusLayout'", MultipleStatusLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", CenterTitleToolbar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.badNetStatusLayout = null;
    target.swipeRefreshLayout = null;
    target.ibUploadBtn = null;
    target.rcvCourse = null;
    target.statusLayout = null;
    target.toolbar = null;

    // ibUploadBtnView keeps the button itself, so its listener can still be cleared after the
    // field has been nulled.
    ibUploadBtnView.setOnClickListener(null);
    ibUploadBtnView = null;

    this.target = null;
  }
}
