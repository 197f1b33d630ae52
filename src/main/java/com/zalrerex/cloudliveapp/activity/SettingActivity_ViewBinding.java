/*
 * Binds SettingActivity's cache label and two switch fields, and sends clicks on four views to its
 * single onClick, which switches on the clicked view's id. Each clickable view is kept in a field
 * only so that unbind can detach its listener. The constructor fails when any required view is
 * missing from the source hierarchy.
 */
package com.zalrerex.cloudliveapp.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.view.SwitchButton;

public class SettingActivity_ViewBinding<T extends SettingActivity> implements Unbinder {
  protected T target;

  private View view2131230884;

  private View view2131231138;

  private View view2131231015;

  private View view2131231017;

  /**
   * target is final so the anonymous listeners can call back into it.
   */
  public SettingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvCache = Utils.findRequiredViewAsType(source, R.id.tv_cache, "field 'tvCache'", TextView.class);
    target.sbDrawSwitch = Utils.findRequiredViewAsType(source, R.id.sb_draw_switch, "field 'sbDrawSwitch'", SwitchButton.class);
    target.sbBeautySwitch = Utils.findRequiredViewAsType(source, R.id.sb_beauty_switch, "field 'sbBeautySwitch'", SwitchButton.class);
    view = Utils.findRequiredView(source, R.id.iv_back_course, "method 'onClick'");
    view2131230884 = view;
    // DebouncingOnClickListener drops extra clicks that arrive in a rapid burst, so a double tap
    // runs onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_exit_user, "method 'onClick'");
    view2131231138 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_clear_cache, "method 'onClick'");
    view2131231015 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_goto_upload, "method 'onClick'");
    view2131231017 = view;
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
    // The binding can be cleared once. A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields lets the activity drop its references to the bound views.
    target.tvCache = null;
    target.sbDrawSwitch = null;
    target.sbBeautySwitch = null;

    // Each stored click view has its listener removed before the field is cleared, so no later
    // click reaches the target.
    view2131230884.setOnClickListener(null);
    view2131230884 = null;
    view2131231138.setOnClickListener(null);
    view2131231138 = null;
    view2131231015.setOnClickListener(null);
    view2131231015 = null;
    view2131231017.setOnClickListener(null);
    view2131231017 = null;

    this.target = null;
  }
}
