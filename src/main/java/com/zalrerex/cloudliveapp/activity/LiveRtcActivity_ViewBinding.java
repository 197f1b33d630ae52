/*
 * Looks up each view the live RTC screen needs in the inflated layout, stores it in the matching
 * field of the target activity, and sets click listeners on the clickable ones. Every listener
 * forwards to the single target.onClick(View), so that method tells the views apart by id. The
 * constructor does all lookups at once. unbind() reverses them by nulling the activity's fields,
 * detaching every listener and finally clearing target. The private *ViewRef fields keep the
 * clickable views so their listeners can be removed, including views that have no field in the
 * activity.
 */
package com.zalrerex.cloudliveapp.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.view.HorizontalScrollListView;
import com.zalrerex.cloudliveapp.view.SectorLayout;
import com.zalrerex.whiteboard.view.CloudWhiteBoardView;
import com.zalrerex.widget.ColorView;

/**
 * T is bounded by LiveRtcActivity, and its fields and onClick are reached directly, so they must
 * stay visible from this package.
 */
public class LiveRtcActivity_ViewBinding<T extends LiveRtcActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind(); becoming null is what makes a second unbind()
   * throw.
   */
  protected T target;

  /**
   * Kept only so unbind() can call setOnClickListener(null) on this view; there is one such field
   * per listener set in the constructor, seventeen in all.
   */
  private View pptContainerViewRef;

  private View livingIVViewRef;

  private View rtcIVViewRef;

  private View tvPageLabelViewRef;

  private View ivPrePageViewRef;

  private View ivNextPageViewRef;

  private View userListIVViewRef;

  private View chatIVViewRef;

  private View paintSLViewRef;

  private View cmdIVViewRef;

  private View strokeCVViewRef;

  private View colorCVViewRef;

  private View eraserIVViewRef;

  private View activityRtcBackRlViewRef;

  private View documentIVViewRef;

  private View pptFlLayoutViewRef;

  private View addWhiteboardTvViewRef;

  /**
   * Precondition: source must contain every id used below, with the expected class. A missing id
   * or a wrong type makes Utils throw IllegalStateException carrying the quoted description, and
   * any fields assigned before that point stay set on the target.
   */
  public LiveRtcActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each clickable view: it holds the raw lookup that is both cast into a field and
    // kept in a *ViewRef.
    View view;
    target.videoContainer = Utils.findRequiredViewAsType(source, R.id.video_view_container_rv, "field 'videoContainer'", RecyclerView.class);
    // A clickable view that has a field takes two steps, findRequiredView and then castView to the
    // field's type, so the description names both the field and the method for the error message.
    view = Utils.findRequiredView(source, R.id.ppt_container, "field 'pptContainer' and method 'onClick'");
    target.pptContainer = Utils.castView(view, R.id.ppt_container, "field 'pptContainer'", CloudWhiteBoardView.class);
    pptContainerViewRef = view;
    // In ButterKnife, DebouncingOnClickListener drops a click that arrives before the previous
    // click's re-enable has been posted back to the main thread. That flag is shared by all
    // instances, so rapid taps across different buttons here are filtered together.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Passes the clicked view itself, so target.onClick must branch on its id; all seventeen
        // listeners end up here.
        target.onClick(clickedView);
      }
    });
    // A view without a click handler is fetched and cast in one findRequiredViewAsType call and
    // gets no *ViewRef.
    target.titlebarContainer = Utils.findRequiredViewAsType(source, R.id.activity_small_titlebar, "field 'titlebarContainer'", RelativeLayout.class);
    target.controllContainer = Utils.findRequiredViewAsType(source, R.id.activity_rtc_operator_ll, "field 'controllContainer'", LinearLayout.class);
    target.badNetStatusLayout = Utils.findRequiredViewAsType(source, R.id.ll_bad_netStatus, "field 'badNetStatusLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.living_iv, "field 'livingIV' and method 'onClick'");
    target.livingIV = Utils.castView(view, R.id.living_iv, "field 'livingIV'", ImageView.class);
    livingIVViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rtc_iv, "field 'rtcIV' and method 'onClick'");
    target.rtcIV = Utils.castView(view, R.id.rtc_iv, "field 'rtcIV'", ImageView.class);
    rtcIVViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.activity_rtc_title_tv, "field 'titleTV'", TextView.class);
    target.tvStartOrStopLiveTip = Utils.findRequiredViewAsType(source, R.id.tv_startOrStop_live, "field 'tvStartOrStopLiveTip'", TextView.class);
    target.addWhiteboardFL = Utils.findRequiredViewAsType(source, R.id.add_whiteboard_fl, "field 'addWhiteboardFL'", FrameLayout.class);
    target.playTotalTimeTv = Utils.findRequiredViewAsType(source, R.id.activity_rtc_play_total_time_tv, "field 'playTotalTimeTv'", TextView.class);
    target.lvThumbImage = Utils.findRequiredViewAsType(source, R.id.lv_thumbImage_list, "field 'lvThumbImage'", HorizontalScrollListView.class);
    view = Utils.findRequiredView(source, R.id.tv_page_label, "field 'tvPageLabel' and method 'onClick'");
    target.tvPageLabel = Utils.castView(view, R.id.tv_page_label, "field 'tvPageLabel'", TextView.class);
    tvPageLabelViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.llThumbListLayout = Utils.findRequiredViewAsType(source, R.id.ll_thumbList_layout, "field 'llThumbListLayout'", LinearLayout.class);
    target.rlLoadTip = Utils.findRequiredViewAsType(source, R.id.rl_load_tip, "field 'rlLoadTip'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_pre_page, "field 'ivPrePage' and method 'onClick'");
    target.ivPrePage = Utils.castView(view, R.id.iv_pre_page, "field 'ivPrePage'", ImageView.class);
    ivPrePageViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_next_page, "field 'ivNextPage' and method 'onClick'");
    target.ivNextPage = Utils.castView(view, R.id.iv_next_page, "field 'ivNextPage'", ImageView.class);
    ivNextPageViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_list_iv, "field 'userListIV' and method 'onClick'");
    target.userListIV = Utils.castView(view, R.id.user_list_iv, "field 'userListIV'", ImageView.class);
    userListIVViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.chat_iv, "field 'chatIV' and method 'onClick'");
    target.chatIV = Utils.castView(view, R.id.chat_iv, "field 'chatIV'", ImageView.class);
    chatIVViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // paintSL is clickable as a whole. Of the sector_layout_* views below, all but paintIV get
    // their own listeners.
    view = Utils.findRequiredView(source, R.id.paint_sl, "field 'paintSL' and method 'onClick'");
    target.paintSL = Utils.castView(view, R.id.paint_sl, "field 'paintSL'", SectorLayout.class);
    paintSLViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // paintIV gets no listener here, so this class does not route its clicks to target.onClick.
    target.paintIV = Utils.findRequiredViewAsType(source, R.id.sector_layout_paint_iv, "field 'paintIV'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.sector_layout_cmd_iv, "field 'cmdIV' and method 'onClick'");
    target.cmdIV = Utils.castView(view, R.id.sector_layout_cmd_iv, "field 'cmdIV'", ImageView.class);
    cmdIVViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.sector_layout_stroke_cv, "field 'strokeCV' and method 'onClick'");
    target.strokeCV = Utils.castView(view, R.id.sector_layout_stroke_cv, "field 'strokeCV'", ColorView.class);
    strokeCVViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.sector_layout_color_cv, "field 'colorCV' and method 'onClick'");
    target.colorCV = Utils.castView(view, R.id.sector_layout_color_cv, "field 'colorCV'", ColorView.class);
    colorCVViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.sector_layout_eraser_iv, "field 'eraserIV' and method 'onClick'");
    target.eraserIV = Utils.castView(view, R.id.sector_layout_eraser_iv, "field 'eraserIV'", ImageView.class);
    eraserIVViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // The last four views are bound only for their clicks. No activity field receives them, so the
    // *ViewRef is the only reference this class keeps for unbind().
    view = Utils.findRequiredView(source, R.id.activity_rtc_back_rl, "method 'onClick'");
    activityRtcBackRlViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.document_iv, "method 'onClick'");
    documentIVViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ppt_fl_layout, "method 'onClick'");
    pptFlLayoutViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_whiteboard_tv, "method 'onClick'");
    addWhiteboardTvViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  /**
   * Must be called at most once, after the constructor has finished; calling it on a cleared
   * binding throws IllegalStateException.
   */
  @Override
  public void unbind() {
    // Reads target into a local so the null check and the clearing below act on the same
    // reference.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clears every field the constructor set on the activity, so the activity no longer references
    // views from this layout; activity code that reads these fields afterwards gets null.
    target.videoContainer = null;
    target.pptContainer = null;
    target.titlebarContainer = null;
    target.controllContainer = null;
    target.badNetStatusLayout = null;
    target.livingIV = null;
    target.rtcIV = null;
    target.titleTV = null;
    target.tvStartOrStopLiveTip = null;
    target.addWhiteboardFL = null;
    target.playTotalTimeTv = null;
    target.lvThumbImage = null;
    target.tvPageLabel = null;
    target.llThumbListLayout = null;
    target.rlLoadTip = null;
    target.ivPrePage = null;
    target.ivNextPage = null;
    target.userListIV = null;
    target.chatIV = null;
    target.paintSL = null;
    target.paintIV = null;
    target.cmdIV = null;
    target.strokeCV = null;
    target.colorCV = null;
    target.eraserIV = null;

    // Detaching each listener removes the anonymous listener, which captured target, from the
    // view. The ref is nulled right after, so this binding holds no views either.
    pptContainerViewRef.setOnClickListener(null);
    pptContainerViewRef = null;
    livingIVViewRef.setOnClickListener(null);
    livingIVViewRef = null;
    rtcIVViewRef.setOnClickListener(null);
    rtcIVViewRef = null;
    tvPageLabelViewRef.setOnClickListener(null);
    tvPageLabelViewRef = null;
    ivPrePageViewRef.setOnClickListener(null);
    ivPrePageViewRef = null;
    ivNextPageViewRef.setOnClickListener(null);
    ivNextPageViewRef = null;
    userListIVViewRef.setOnClickListener(null);
    userListIVViewRef = null;
    chatIVViewRef.setOnClickListener(null);
    chatIVViewRef = null;
    paintSLViewRef.setOnClickListener(null);
    paintSLViewRef = null;
    cmdIVViewRef.setOnClickListener(null);
    cmdIVViewRef = null;
    strokeCVViewRef.setOnClickListener(null);
    strokeCVViewRef = null;
    colorCVViewRef.setOnClickListener(null);
    colorCVViewRef = null;
    eraserIVViewRef.setOnClickListener(null);
    eraserIVViewRef = null;
    activityRtcBackRlViewRef.setOnClickListener(null);
    activityRtcBackRlViewRef = null;
    documentIVViewRef.setOnClickListener(null);
    documentIVViewRef = null;
    pptFlLayoutViewRef.setOnClickListener(null);
    pptFlLayoutViewRef = null;
    addWhiteboardTvViewRef.setOnClickListener(null);
    addWhiteboardTvViewRef = null;

    // The check at the top tests this null; without it, a second call would reach the
    // already-nulled *ViewRef fields.
    this.target = null;
  }
}
