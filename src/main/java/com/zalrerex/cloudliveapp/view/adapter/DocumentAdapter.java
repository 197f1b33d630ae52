/*
 * Single-choice adapter for documents. Each row shows a name, a checkbox that reflects whether its
 * position is selected, and a thumbnail loaded with Glide. The thumbnail view can be given a fixed
 * width and height, which are applied when holders are created.
 */
package com.zalrerex.cloudliveapp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.zalrerex.cloudliveapp.GlideApp;
import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudlivepublish.model.bean.DocDataBean;

import java.util.List;

public class DocumentAdapter extends BaseChoiceViewAdapter<DocDataBean>{
    private int imgWidth = -1;
    private int imgHeight = -1;
    public DocumentAdapter(Context context, int layoutId, List<DocDataBean> data) {
        super(context, layoutId, data, false);
        // The stable ids here are positions, from the base class's getItemId.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With no parent, the layout root's own params are dropped; the image's params still come
        // from its place inside the layout.
        View rootView = LayoutInflater.from(context).inflate(layoutId, null);
        ViewHolder holder = new ViewHolder(rootView, this);

        ImageView iv_office = holder.getView(R.id.iv_office);
        ViewGroup.LayoutParams layoutParams = iv_office.getLayoutParams();
        if(layoutParams == null)layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A value of -1 keeps the size from the layout. Sizes set later apply only to holders
        // created afterwards, so setImageWidth and setImageHeight must come before rows are built.
        if(imgWidth!=-1) layoutParams.width = imgWidth;
        if(imgHeight!=-1) layoutParams.height = imgHeight;
        iv_office.setLayoutParams(layoutParams);
        return holder;
    }

    public void setImageWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public void setImageHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DocDataBean bean = dataList.get(position);
        ImageView iv_office = holder.getView(R.id.iv_office);
        CheckBox cb_office = holder.getView(R.id.cb_office);
        TextView tv_name = holder.getView(R.id.tv_name);
        tv_name.setText(bean.name);
        cb_office.setChecked(selectedIndexs.contains(position));
        // The root view's tag remembers the thumbnail last loaded into this row. Rebinding the
        // same document, for example after a selection change refreshes all rows, then does not
        // start the load and cross-fade again.
        if(bean.thumbnail != null && !bean.thumbnail.equals(holder.getConvertView().getTag())){
            holder.getConvertView().setTag(bean.thumbnail);
            GlideApp.with(context)
                    .load(bean.thumbnail)
                    .fitCenter()
                    .placeholder(R.mipmap.pic_no_file)
                    .transition(new DrawableTransitionOptions().crossFade(500))
                    .into(iv_office);
        } else if (bean.thumbnail == null) {
            // Without a thumbnail the row shows the placeholder, not the one it showed before.
            holder.getConvertView().setTag(null);
            iv_office.setImageResource(R.mipmap.pic_no_file);
        }
    }
}
