/*
 * Connects ImportDocActivity's fields and click handler to its inflated layout through
 * ButterKnife. The constructor looks up the course list and the title bar, and routes clicks on
 * the import row and the back icon to the activity's onClick through debouncing listeners. unbind
 * reverses this by nulling the fields and detaching the listeners, and it can only run once.
 */
package com.zalrerex.cloudliveapp.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrerex.cloudliveapp.R;

public class ImportDocActivity_ViewBinding<T extends ImportDocActivity> implements Unbinder {
  protected T target;

  /**
   * The clickable views are kept here so unbind can detach their listeners.
   */
  private View rlImportToAccountView;

  private View ivBackView;

  public ImportDocActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted description if the id is missing or has another
    // type.
    target.lvCourseList = Utils.findRequiredViewAsType(source, R.id.lv_course_list, "field 'lvCourseList'", ListView.class);
    target.rlTitleBar = Utils.findRequiredViewAsType(source, R.id.rl_title_bar, "field 'rlTitleBar'", RelativeLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.rl_importTo_account, "method 'onClick'");
    rlImportToAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    ivBackView = view;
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
    // A second unbind throws, because target was set to null by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lvCourseList = null;
    target.rlTitleBar = null;

    rlImportToAccountView.setOnClickListener(null);
    rlImportToAccountView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;

    this.target = null;
  }
}
