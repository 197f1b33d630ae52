/*
 * Base RecyclerView adapter whose subclasses give a layout resource through getResource and wrap
 * the inflated view in their holder type through onCreateViewHolder(View). The item count comes
 * from mList, which starts empty and is filled by subclasses. It also holds an item click listener
 * for subclasses to call and offers inflate helpers.
 */
package com.zalrerex.cloudliveapp.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 统一的BaseRecyclerAdapter
 */
public abstract class BRecycleAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected List<T> mList = new ArrayList<>();
    protected LayoutInflater inflater;
    protected OnItemClickListener mOnItemClickListener;
    protected Context context;
    protected int layoutId;

    protected abstract int getResource();

    public abstract VH onCreateViewHolder(View view);

    public BRecycleAdapter(Context context) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating against parent without attaching gives the row the parent's layout params,
        // while RecyclerView adds the row itself.
        return onCreateViewHolder(loadView(getResource(), parent, false));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    protected View loadView(int resId) {
        return inflater.inflate(resId, null);
    }

    protected View loadView(int resId, ViewGroup parent) {
        // With a non-null parent this overload attaches the inflated layout to it and returns the
        // parent.
        return inflater.inflate(resId, parent);
    }

    protected View loadView(int resId, ViewGroup parent, boolean attachToRoot) {
        return inflater.inflate(resId, parent, attachToRoot);
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.mOnItemClickListener = listener;
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, T data, int position);

        void onItemLongClick(View v);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
