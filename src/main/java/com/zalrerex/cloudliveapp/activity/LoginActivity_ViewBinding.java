/*
 * Binds the login layout's two input fields, login button and version label to LoginActivity, and
 * routes clicks on the login button and the contact-us text to its onClick(View). unbind() nulls
 * those four fields, detaches both listeners and clears target; a second call then throws
 * IllegalStateException.
 */
package com.zalrerex.cloudliveapp.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrerex.cloudliveapp.R;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  private View btnLoginViewRef;

  private View tvContactUsViewRef;

  /**
   * Every id must exist in source with the stated type; otherwise Utils throws
   * IllegalStateException before the remaining views are bound.
   */
  public LoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.etUserID = Utils.findRequiredViewAsType(source, R.id.et_userID, "field 'etUserID'", EditText.class);
    target.etUserPassword = Utils.findRequiredViewAsType(source, R.id.et_userPassword, "field 'etUserPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onClick'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
    btnLoginViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    // tv_contact_us has no activity field; tvContactUsViewRef is kept only so unbind() can remove
    // its listener.
    view = Utils.findRequiredView(source, R.id.tv_contact_us, "method 'onClick'");
    tvContactUsViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etUserID = null;
    target.etUserPassword = null;
    target.btnLogin = null;
    target.tvVersion = null;

    btnLoginViewRef.setOnClickListener(null);
    btnLoginViewRef = null;
    tvContactUsViewRef.setOnClickListener(null);
    tvContactUsViewRef = null;

    this.target = null;
  }
}
