/*
 * Connects the popup's layout to UserListPopManager. The constructor finds each required view in
 * source by id and stores it in the matching field of target. It also gives the audio, camera and
 * swap-camera views a debounced click listener that calls onViewClicked, and keeps those three
 * views here so that unbind can detach them. unbind clears the target's view fields and the
 * listeners; a second call throws IllegalStateException.
 */
package com.zalrerex.cloudliveapp.manager;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrerex.cloudliveapp.R;

public class UserListPopManager_ViewBinding<T extends UserListPopManager> implements Unbinder {
  protected T target;

  /**
   * Audio button, kept so that unbind can remove its listener.
   */
  private View view2131230778;

  private View view2131230805;

  private View view2131231093;

  @UiThread
  public UserListPopManager_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if its id is absent from source, so every bound id must exist in
    // the layout.
    target.teacherNameTv = Utils.findRequiredViewAsType(source, R.id.teacher_name_tv, "field 'teacherNameTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.audio_iv, "field 'audioIv' and method 'onViewClicked'");
    target.audioIv = Utils.castView(view, R.id.audio_iv, "field 'audioIv'", ImageView.class);
    view2131230778 = view;
    // DebouncingOnClickListener ignores clicks that come right after one it has just handled, so a
    // quick double tap sends a single request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_iv, "field 'cameraIv' and method 'onViewClicked'");
    target.cameraIv = Utils.castView(view, R.id.camera_iv, "field 'cameraIv'", ImageView.class);
    view2131230805 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.swap_camera_iv, "field 'swapCameraIv' and method 'onViewClicked'");
    target.swapCameraIv = Utils.castView(view, R.id.swap_camera_iv, "field 'swapCameraIv'", ImageView.class);
    view2131231093 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.onLineMemberTV = Utils.findRequiredViewAsType(source, R.id.online_member_tv, "field 'onLineMemberTV'", TextView.class);
    target.userListRv = Utils.findRequiredViewAsType(source, R.id.user_list_rv, "field 'userListRv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target also serves as the bound flag: null means the bindings are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.teacherNameTv = null;
    target.audioIv = null;
    target.cameraIv = null;
    target.swapCameraIv = null;
    target.onLineMemberTV = null;
    target.userListRv = null;

    // Removing the listeners stops these views from calling onViewClicked on the released target.
    view2131230778.setOnClickListener(null);
    view2131230778 = null;
    view2131230805.setOnClickListener(null);
    view2131230805 = null;
    view2131231093.setOnClickListener(null);
    view2131231093 = null;
  }
}
