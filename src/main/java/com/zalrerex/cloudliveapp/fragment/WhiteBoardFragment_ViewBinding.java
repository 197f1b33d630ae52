/*
 * Connects WhiteBoardFragment to its layout: the constructor finds each required view in the
 * source view, casts it to its field's type and assigns it to the target. Five views get a
 * DebouncingOnClickListener that forwards clicks to target.onClick. The clickable views are also
 * kept in this object's view fields so that unbind can detach their listeners after nulling the
 * target's view fields. unbind works once; after target is cleared a second call throws
 * IllegalStateException.
 */
package com.zalrerex.cloudliveapp.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.view.HorizontalScrollListView;
import com.zalrerex.whiteboard.view.CloudWhiteBoardView;

public class WhiteBoardFragment_ViewBinding<T extends WhiteBoardFragment> implements Unbinder {
  /**
   * Cleared in unbind; a null target marks the bindings as released.
   */
  protected T target;

  /**
   * Each of these view fields is held only so unbind can remove its click listener.
   */
  private View view2131231188;

  private View view2131231149;

  private View view2131230906;

  private View view2131230901;

  private View view2131230801;

  public WhiteBoardFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent or the view has another type, so
    // changing these ids in the layout breaks binding at once.
    target.whiteBoardLayout = Utils.findRequiredViewAsType(source, R.id.layout_white_board, "field 'whiteBoardLayout'", RelativeLayout.class);
    target.lvThumbImage = Utils.findRequiredViewAsType(source, R.id.lv_thumbImage_list, "field 'lvThumbImage'", HorizontalScrollListView.class);
    // The page label is both a field and a click source, so the view is found once, then cast,
    // stored and given a listener.
    view = Utils.findRequiredView(source, R.id.tv_page_label, "field 'tvPageLabel' and method 'onClick'");
    target.tvPageLabel = Utils.castView(view, R.id.tv_page_label, "field 'tvPageLabel'", TextView.class);
    view2131231149 = view;
    // Clicks pass through DebouncingOnClickListener, which filters rapid repeat clicks before
    // calling onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.llThumbListLayout = Utils.findRequiredViewAsType(source, R.id.ll_thumbList_layout, "field 'llThumbListLayout'", LinearLayout.class);
    target.rlLoadTip = Utils.findRequiredViewAsType(source, R.id.rl_load_tip, "field 'rlLoadTip'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_pre_page, "field 'ivPrePage' and method 'onClick'");
    target.ivPrePage = Utils.castView(view, R.id.iv_pre_page, "field 'ivPrePage'", ImageView.class);
    view2131230906 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_next_page, "field 'ivNextPage' and method 'onClick'");
    target.ivNextPage = Utils.castView(view, R.id.iv_next_page, "field 'ivNextPage'", ImageView.class);
    view2131230901 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.llNoDocLayout = Utils.findRequiredViewAsType(source, R.id.ll_noDoc_layout, "field 'llNoDocLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.white_board, "field 'whiteBoardView' and method 'onClick'");
    target.whiteBoardView = Utils.castView(view, R.id.white_board, "field 'whiteBoardView'", CloudWhiteBoardView.class);
    view2131231188 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The select button has no field; it is bound only for its click.
    view = Utils.findRequiredView(source, R.id.btn_select_doc, "method 'onClick'");
    view2131230801 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.whiteBoardLayout = null;
    target.lvThumbImage = null;
    target.tvPageLabel = null;
    target.llThumbListLayout = null;
    target.rlLoadTip = null;
    target.ivPrePage = null;
    target.ivNextPage = null;
    target.llNoDocLayout = null;
    target.whiteBoardView = null;

    // Listeners are removed from the stored views so they stop calling into the fragment.
    view2131231149.setOnClickListener(null);
    view2131231149 = null;
    view2131230906.setOnClickListener(null);
    view2131230906 = null;
    view2131230901.setOnClickListener(null);
    view2131230901 = null;
    view2131231188.setOnClickListener(null);
    view2131231188 = null;
    view2131230801.setOnClickListener(null);
    view2131230801 = null;

    this.target = null;
  }
}
