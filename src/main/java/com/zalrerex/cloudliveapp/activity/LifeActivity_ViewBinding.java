/*
 * Binds LifeActivity's views and click routing through ButterKnife. The constructor resolves each
 * view by id, stores it in the matching field of the activity, and for clickable views attaches a
 * debouncing listener that forwards to the activity's single onClick, which then tells the views
 * apart by id. Ten views get click forwarding: nine of them also fill a field, while the back icon
 * only gets the listener. unbind nulls all sixteen view fields, detaches the ten listeners and
 * clears the target, so it can only be called once.
 */
package com.zalrerex.cloudliveapp.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrerex.cloudliveapp.R;
import com.zalrerex.livepublish.view.AspectTextureView;

public class LifeActivity_ViewBinding<T extends LifeActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the same views that received listeners, so unbind can remove those listeners without
   * looking the views up again.
   */
  private View videoLayoutView;

  private View ivLiveStartView;

  private View ivLiveStopView;

  private View ivToggleVoiceView;

  private View ivToggleCameraView;

  private View ivSwapCameraView;

  private View tvSwitchDefinitionView;

  private View btnInputView;

  private View tvOnlineMemberView;

  private View ivBackView;

  /**
   * Lookup happens in layout order against source. Any missing id or wrong view type stops the
   * constructor with an exception naming the field or method.
   */
  public LifeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView and castView are called separately so the untyped view can still get the
    // listener. The cast throws if video_layout is not an AspectTextureView.
    view = Utils.findRequiredView(source, R.id.video_layout, "field 'videoLayout' and method 'onClick'");
    target.videoLayout = Utils.castView(view, R.id.video_layout, "field 'videoLayout'", AspectTextureView.class);
    videoLayoutView = view;
    // Each debouncing listener suppresses rapid repeated clicks before passing the view to
    // target.onClick, so a double tap is handled once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_live_start, "field 'ivLiveStart' and method 'onClick'");
    target.ivLiveStart = Utils.castView(view, R.id.iv_live_start, "field 'ivLiveStart'", ImageView.class);
    ivLiveStartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_live_stop, "field 'ivLiveStop' and method 'onClick'");
    target.ivLiveStop = Utils.castView(view, R.id.iv_live_stop, "field 'ivLiveStop'", ImageView.class);
    ivLiveStopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_toggle_voice, "field 'ivToggleVoice' and method 'onClick'");
    target.ivToggleVoice = Utils.castView(view, R.id.iv_toggle_voice, "field 'ivToggleVoice'", ImageView.class);
    ivToggleVoiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_toggle_camera, "field 'ivToggleCamera' and method 'onClick'");
    target.ivToggleCamera = Utils.castView(view, R.id.iv_toggle_camera, "field 'ivToggleCamera'", ImageView.class);
    ivToggleCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_swap_camera, "field 'ivSwapCamera' and method 'onClick'");
    target.ivSwapCamera = Utils.castView(view, R.id.iv_swap_camera, "field 'ivSwapCamera'", ImageView.class);
    ivSwapCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views that are only read or toggled by the activity, such as llSwitching and ivRotater, get
    // a field but no listener.
    target.llSwitching = Utils.findRequiredViewAsType(source, R.id.ll_switching, "field 'llSwitching'", LinearLayout.class);
    target.ivRotater = Utils.findRequiredViewAsType(source, R.id.iv_rotater_anim, "field 'ivRotater'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_switch_definition, "field 'tvSwitchDefinition' and method 'onClick'");
    target.tvSwitchDefinition = Utils.castView(view, R.id.tv_switch_definition, "field 'tvSwitchDefinition'", TextView.class);
    tvSwitchDefinitionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llEnterTips = Utils.findRequiredViewAsType(source, R.id.ll_enter_tips, "field 'llEnterTips'", LinearLayout.class);
    target.ivCloseVideoBg = Utils.findRequiredViewAsType(source, R.id.iv_close_video_bg, "field 'ivCloseVideoBg'", ImageView.class);
    target.barLayout = Utils.findRequiredViewAsType(source, R.id.operation_bar, "field 'barLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_input, "field 'btnInput' and method 'onClick'");
    target.btnInput = Utils.castView(view, R.id.btn_input, "field 'btnInput'", ImageView.class);
    btnInputView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_online_member, "field 'tvOnlineMember' and method 'onClick'");
    target.tvOnlineMember = Utils.castView(view, R.id.tv_online_member, "field 'tvOnlineMember'", TextView.class);
    tvOnlineMemberView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rvSimpleChat = Utils.findRequiredViewAsType(source, R.id.rv_simple_chat, "field 'rvSimpleChat'", RecyclerView.class);
    target.tvStartOrStopLiveTip = Utils.findRequiredViewAsType(source, R.id.tv_startOrStop_live, "field 'tvStartOrStopLiveTip'", TextView.class);
    // The back icon has no field on the activity; only its listener is stored so unbind can detach
    // it.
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
    // Guards against a second call after target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the activity's fields lets the views be released while the activity object is still
    // alive.
    target.videoLayout = null;
    target.ivLiveStart = null;
    target.ivLiveStop = null;
    target.ivToggleVoice = null;
    target.ivToggleCamera = null;
    target.ivSwapCamera = null;
    target.llSwitching = null;
    target.ivRotater = null;
    target.tvSwitchDefinition = null;
    target.llEnterTips = null;
    target.ivCloseVideoBg = null;
    target.barLayout = null;
    target.btnInput = null;
    target.tvOnlineMember = null;
    target.rvSimpleChat = null;
    target.tvStartOrStopLiveTip = null;

    // Detaching each listener drops the anonymous inner class that holds target, so the views no
    // longer keep the activity reachable.
    videoLayoutView.setOnClickListener(null);
    videoLayoutView = null;
    ivLiveStartView.setOnClickListener(null);
    ivLiveStartView = null;
    ivLiveStopView.setOnClickListener(null);
    ivLiveStopView = null;
    ivToggleVoiceView.setOnClickListener(null);
    ivToggleVoiceView = null;
    ivToggleCameraView.setOnClickListener(null);
    ivToggleCameraView = null;
    ivSwapCameraView.setOnClickListener(null);
    ivSwapCameraView = null;
    tvSwitchDefinitionView.setOnClickListener(null);
    tvSwitchDefinitionView = null;
    btnInputView.setOnClickListener(null);
    btnInputView = null;
    tvOnlineMemberView.setOnClickListener(null);
    tvOnlineMemberView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;

    // Clearing target last is what makes the guard at the top of unbind reject a repeat call.
    this.target = null;
  }
}
