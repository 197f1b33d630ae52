/*
 * Binds LiveActivity's layout to its fields and click handler through ButterKnife. The constructor
 * looks each view up by id and assigns it to the activity: twenty-one fields in all, including the
 * root layout, the whiteboard and video containers, the bottom pager with its sliding tab strip,
 * the chat input bar and the toolbar. Seven views get debouncing listeners that forward to the
 * activity's onClick: six of them also fill a field, while the send button only gets the listener.
 * unbind nulls every field, removes those seven listeners and then clears the target, so a second
 * call throws.
 */
package com.zalrerex.cloudliveapp.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.view.CenterTitleToolbar;

public class LiveActivity_ViewBinding<T extends LiveActivity> implements Unbinder {
  protected T target;

  /**
   * Keeps the seven clickable views so unbind can remove their listeners.
   */
  private View topLayoutView;

  private View ivExchangeView;

  private View ivToggleVoiceView;

  private View ivToggleCameraView;

  private View ivSwapCameraView;

  private View btnInputView;

  private View btnSendView;

  /**
   * source is the view tree the lookups search. A missing id or a type that does not match stops
   * binding with an exception naming the field.
   */
  public LiveActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // The root field is bound to the view with id linearLayout, cast to LinearLayout.
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.linearLayout, "field 'rootLayout'", LinearLayout.class);
    View view;
    // topLayout is looked up untyped first, cast to FrameLayout for the field, and then given a
    // listener on the untyped reference.
    view = Utils.findRequiredView(source, R.id.top_layout, "field 'topLayout' and method 'onClick'");
    target.topLayout = Utils.castView(view, R.id.top_layout, "field 'topLayout'", FrameLayout.class);
    topLayoutView = view;
    // Taps reach target.onClick only through the debouncing listener, which suppresses rapid
    // repeats.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Containers and the pager are bound as fields only; clicks inside them are not routed through
    // this class.
    target.whiteBoardLayout = Utils.findRequiredViewAsType(source, R.id.white_board_layout, "field 'whiteBoardLayout'", FrameLayout.class);
    target.videoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'videoLayout'", FrameLayout.class);
    target.btViewPager = Utils.findRequiredViewAsType(source, R.id.vp_bottom_pager, "field 'btViewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.custom_tab_layout, "field 'tabLayout'", SlidingTabLayout.class);
    target.tvStartOrStopLiveTip = Utils.findRequiredViewAsType(source, R.id.tv_startOrStop_live, "field 'tvStartOrStopLiveTip'", TextView.class);
    target.badNetStatusLayout = Utils.findRequiredViewAsType(source, R.id.ll_bad_netStatus, "field 'badNetStatusLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_exchange, "field 'ivExchange' and method 'onClick'");
    target.ivExchange = Utils.castView(view, R.id.iv_exchange, "field 'ivExchange'", ImageView.class);
    ivExchangeView = view;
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
    target.ivVoiceToast = Utils.findRequiredViewAsType(source, R.id.iv_voice_open_toast, "field 'ivVoiceToast'", ImageView.class);
    target.llOperationTip = Utils.findRequiredViewAsType(source, R.id.ll_operation_tip, "field 'llOperationTip'", LinearLayout.class);
    target.barLayout = Utils.findRequiredViewAsType(source, R.id.bar_layout, "field 'barLayout'", FrameLayout.class);
    // inputBar is typed only as ViewGroup, so the activity can treat it as any container type.
    target.inputBar = Utils.findRequiredViewAsType(source, R.id.input_bar, "field 'inputBar'", ViewGroup.class);
    target.edtInput = Utils.findRequiredViewAsType(source, R.id.edt_input, "field 'edtInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_input, "field 'btnInput' and method 'onClick'");
    // btnInput is cast to ImageButton here, unlike LifeActivity where the same id is bound as an
    // ImageView.
    target.btnInput = Utils.castView(view, R.id.btn_input, "field 'btnInput'", ImageButton.class);
    btnInputView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivVoiceMode = Utils.findRequiredViewAsType(source, R.id.iv_voice_mode, "field 'ivVoiceMode'", ImageView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", CenterTitleToolbar.class);
    target.llPushStreamFailTip = Utils.findRequiredViewAsType(source, R.id.ll_push_stream_fail, "field 'llPushStreamFailTip'", LinearLayout.class);
    // btn_send has no field; its only binding is the click forwarding.
    view = Utils.findRequiredView(source, R.id.btn_send, "method 'onClick'");
    btnSendView = view;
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
    // target is null after a previous unbind, and that case throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rootLayout = null;
    target.topLayout = null;
    target.whiteBoardLayout = null;
    target.videoLayout = null;
    target.btViewPager = null;
    target.tabLayout = null;
    target.tvStartOrStopLiveTip = null;
    target.badNetStatusLayout = null;
    target.ivExchange = null;
    target.ivToggleVoice = null;
    target.ivToggleCamera = null;
    target.ivSwapCamera = null;
    target.ivVoiceToast = null;
    target.llOperationTip = null;
    target.barLayout = null;
    target.inputBar = null;
    target.edtInput = null;
    target.btnInput = null;
    target.ivVoiceMode = null;
    target.toolbar = null;
    target.llPushStreamFailTip = null;

    // Listeners are removed so the views stop holding the anonymous classes that capture target.
    topLayoutView.setOnClickListener(null);
    topLayoutView = null;
    ivExchangeView.setOnClickListener(null);
    ivExchangeView = null;
    ivToggleVoiceView.setOnClickListener(null);
    ivToggleVoiceView = null;
    ivToggleCameraView.setOnClickListener(null);
    ivToggleCameraView = null;
    ivSwapCameraView.setOnClickListener(null);
    ivSwapCameraView = null;
    btnInputView.setOnClickListener(null);
    btnInputView = null;
    btnSendView.setOnClickListener(null);
    btnSendView = null;

    // Setting target to null last marks the bindings as cleared for the guard above.
    this.target = null;
  }
}
