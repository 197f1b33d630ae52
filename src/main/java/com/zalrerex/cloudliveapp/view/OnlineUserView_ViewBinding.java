/*
 * Binds OnlineUserView's three view fields to views found by id in the inflated layout. Lookup
 * throws if a view is missing or has the wrong type. unbind nulls those fields and forgets the
 * target, so it may be called only once per binding.
 */
package com.zalrerex.cloudliveapp.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrerex.cloudliveapp.R;

public class OnlineUserView_ViewBinding<T extends OnlineUserView> implements Unbinder {
  protected T target;

  public OnlineUserView_ViewBinding(T target, View source) {
    this.target = target;

    target.tvOnlineNum = Utils.findRequiredViewAsType(source, R.id.tv_online_num, "field 'tvOnlineNum'", TextView.class);
    target.rcvNumList = Utils.findRequiredViewAsType(source, R.id.rcv_num_list, "field 'rcvNumList'", RecyclerView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btn_back_online, "field 'btnBack'", Button.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvOnlineNum = null;
    target.rcvNumList = null;
    target.btnBack = null;

    this.target = null;
  }
}
