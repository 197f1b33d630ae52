/*
 * Looks up the five row views of a user-list item inside the given source view and stores them in
 * the ViewHolder's package-level fields, failing if any required id is absent. unbind clears those
 * same fields and works only once.
 */
package com.zalrerex.cloudliveapp.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrerex.cloudliveapp.R;

public class UserListAdapter$ViewHolder_ViewBinding<T extends UserListAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public UserListAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.studentNameTv = Utils.findRequiredViewAsType(source, R.id.online_member_tv, "field 'studentNameTv'", TextView.class);
    target.drawIv = Utils.findRequiredViewAsType(source, R.id.draw_iv, "field 'drawIv'", ImageView.class);
    target.audioIv = Utils.findRequiredViewAsType(source, R.id.audio_iv, "field 'audioIv'", ImageView.class);
    target.videoIv = Utils.findRequiredViewAsType(source, R.id.video_iv, "field 'videoIv'", ImageView.class);
    target.rtcIv = Utils.findRequiredViewAsType(source, R.id.rtc_iv, "field 'rtcIv'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws instead of silently clearing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.studentNameTv = null;
    target.drawIv = null;
    target.audioIv = null;
    target.videoIv = null;
    target.rtcIv = null;

    this.target = null;
  }
}
