/*
 * Binds the seven views of an upload row to the fields of UploadListAdapter.ViewHolder and clears
 * them again on unbind. The constructor finds each view by id in the given source view and assigns
 * it to the matching holder field. findRequiredViewAsType throws if an id is absent or the view
 * has the wrong type, and the quoted field name is used in that error message. unbind nulls every
 * field and drops the target, so a second call throws.
 */
package com.zalrerex.cloudliveapp.view.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daimajia.swipe.SwipeLayout;
import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.view.CircleProgressView;

public class UploadListAdapter$ViewHolder_ViewBinding<T extends UploadListAdapter.ViewHolder> implements Unbinder {
  protected T target;

  /**
   * Called with the row's item view as source, so all the ids must exist in that layout.
   */
  public UploadListAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.circleProgressView = Utils.findRequiredViewAsType(source, R.id.cpv_uploading_view, "field 'circleProgressView'", CircleProgressView.class);
    target.tvUpload = Utils.findRequiredViewAsType(source, R.id.tv_upload, "field 'tvUpload'", TextView.class);
    target.tvDelete = Utils.findRequiredViewAsType(source, R.id.tv_delete, "field 'tvDelete'", TextView.class);
    target.tvConfirmDelete = Utils.findRequiredViewAsType(source, R.id.tv_confirm_delete, "field 'tvConfirmDelete'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_upload_title, "field 'tvTitle'", TextView.class);
    target.tvUploadSize = Utils.findRequiredViewAsType(source, R.id.tv_upload_size, "field 'tvUploadSize'", TextView.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'swipeLayout'", SwipeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of this method, so a repeat call lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.circleProgressView = null;
    target.tvUpload = null;
    target.tvDelete = null;
    target.tvConfirmDelete = null;
    target.tvTitle = null;
    target.tvUploadSize = null;
    target.swipeLayout = null;

    this.target = null;
  }
}
