/*
 * RecyclerView adapter base that keeps its own copy of the data list, inflates layoutId for each
 * row and leaves wrapping the row view to subclasses.
 */
package com.zalrerex.cloudliveapp.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected List<T> dataList = new ArrayList<>();
    protected int layoutId;

    public BaseViewAdapter(int layoutId, List<T> data) {
        // Items are copied in, so later changes to the caller's list are not seen; null gives an
        // empty adapter.
        if(data != null)this.dataList.addAll(data);
        this.layoutId = layoutId;
    }

    public abstract VH onCreateViewHolder(View rootView);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setDataList(List<T> data) {
        this.dataList.clear();
        if(data != null)this.dataList.addAll(data);
        notifyDataSetChanged();
    }

    public void insert(T data){
        dataList.add(data);
        // The new item is last; for example, a fourth item is reported at position 3.
        notifyItemInserted(dataList.size() - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
