/*
 * Connects DocFragment's view fields to views found by id in its inflated layout. Clicks on the
 * two mode buttons, the load button and the album label go to the fragment's onClick. Each
 * click-listening view is also kept in its own field so that unbind can detach its listener.
 * unbind nulls the fragment fields, the listeners and its own target, and calling it a second time
 * throws IllegalStateException.
 */
package com.zalrerex.cloudliveapp.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrerex.cloudliveapp.R;

public class DocFragment_ViewBinding<T extends DocFragment> implements Unbinder {
  protected T target;

  private View view2131230793;

  private View view2131230800;

  private View view2131230796;

  private View view2131231157;

  public DocFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method, and appears in the exception thrown when
    // the id is not in the layout.
    view = Utils.findRequiredView(source, R.id.btn_doc_select, "field 'btnDocSelect' and method 'onClick'");
    target.btnDocSelect = Utils.castView(view, R.id.btn_doc_select, "field 'btnDocSelect'", Button.class);
    view2131230793 = view;
    // DebouncingOnClickListener ignores rapid repeat clicks before passing the click to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_pic_select, "field 'btnPicSelect' and method 'onClick'");
    target.btnPicSelect = Utils.castView(view, R.id.btn_pic_select, "field 'btnPicSelect'", Button.class);
    view2131230800 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_load, "field 'btnLoad' and method 'onClick'");
    target.btnLoad = Utils.castView(view, R.id.btn_load, "field 'btnLoad'", Button.class);
    view2131230796 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The lists take no clicks here, so only the field is assigned and no view reference is kept
    // for unbind.
    target.rvDoc = Utils.findRequiredViewAsType(source, R.id.rv_doc, "field 'rvDoc'", RecyclerView.class);
    target.rvPic = Utils.findRequiredViewAsType(source, R.id.rv_image, "field 'rvPic'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_select_album, "field 'tvPicAlbum' and method 'onClick'");
    target.tvPicAlbum = Utils.castView(view, R.id.tv_select_album, "field 'tvPicAlbum'", TextView.class);
    view2131231157 = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnDocSelect = null;
    target.btnPicSelect = null;
    target.btnLoad = null;
    target.rvDoc = null;
    target.rvPic = null;
    target.tvPicAlbum = null;

    // Removing the listeners drops the anonymous listeners, which hold a reference to the target
    // fragment.
    view2131230793.setOnClickListener(null);
    view2131230793 = null;
    view2131230800.setOnClickListener(null);
    view2131230800 = null;
    view2131230796.setOnClickListener(null);
    view2131230796 = null;
    view2131231157.setOnClickListener(null);
    view2131231157 = null;

    this.target = null;
  }
}
