/*
 * Binds the activity's layout views to its fields and routes taps on the scan button and the back
 * button to its onClick through ButterKnife's debouncing listener. The constructor keeps both
 * clickable views, so unbind can detach their listeners and null every field. unbind works once; a
 * second call throws.
 */
package com.zalrerex.cloudliveapp.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrerex.cloudliveapp.R;

public class UploadLocalDocActivity_ViewBinding<T extends UploadLocalDocActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the click listener set on this view.
   */
  private View view2131230883;

  private View view2131231156;

  public UploadLocalDocActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The required-view lookups throw if an id is missing from the layout, with the quoted
    // description in the message.
    target.lvDocList = Utils.findRequiredViewAsType(source, R.id.lv_doc_list, "field 'lvDocList'", ListView.class);
    view = Utils.findRequiredView(source, R.id.tv_search_doc, "field 'tvSearchDoc' and method 'onClick'");
    target.tvSearchDoc = Utils.castView(view, R.id.tv_search_doc, "field 'tvSearchDoc'", TextView.class);
    view2131231156 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvScanInfo = Utils.findRequiredViewAsType(source, R.id.tv_scan_info, "field 'tvScanInfo'", TextView.class);
    target.pbScan = Utils.findRequiredViewAsType(source, R.id.pb_scan, "field 'pbScan'", ProgressBar.class);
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
    // A second unbind fails here, because target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lvDocList = null;
    target.tvSearchDoc = null;
    target.tvScanInfo = null;
    target.pbScan = null;

    view2131231156.setOnClickListener(null);
    view2131231156 = null;
    view2131230883.setOnClickListener(null);
    view2131230883 = null;

    this.target = null;
  }
}
