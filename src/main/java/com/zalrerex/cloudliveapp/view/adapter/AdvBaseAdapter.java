/*
 * ListView adapter that inflates one layout per row, reuses rows through a ViewHolder kept in the
 * row's tag, and leaves filling each row to subclasses through setViewData. getView gets or
 * creates the holder, passes it with the item at that position, and returns the holder's root
 * view. The list is held by reference, so the caller's changes to it show up after
 * notifyDataSetChanged.
 */
package com.zalrerex.cloudliveapp.view.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 常用的 Adapter , 设置 Item 布局 layoutId 后创建, 然后设置对应数据即可
 * <p/>
 * 重写 setViewData(ViewHolder holder, T t, int position)
 */
public abstract class AdvBaseAdapter<T> extends BaseAdapter {

    protected List<T> list;
    protected Context context;
    protected int layoutId;

    public AdvBaseAdapter(Context context, List<T> list, int layoutId) {
        this.context = context;
        this.list = list;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return (list.size() != 0) ? list.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 更新UI状态，setList后需要notifyDataSetChanged刷新数据
     */
    public void replaceData(List<T> data) {
        setList(data);
        notifyDataSetChanged();
    }

    /**
     * 设置数据, 不刷新视图
     */
    public void setList(List<T> data) {
        list = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is expected to carry the ViewHolder that the constructor placed
        // in its tag.
        ViewHolder holder = ViewHolder.getHolder(context, layoutId, position, convertView, parent);
        setViewData(holder, list.get(position), position);
        return holder.getConvertView();
    }

    /**
     * 设置每个item的数据
     */
    protected abstract void setViewData(ViewHolder holder, T t, int position);

    public static class ViewHolder {
        private final SparseArray<View> sparseArray;
        private final View rootView;

        public ViewHolder(Context context, int layoutId, ViewGroup parent) {
            rootView = View.inflate(context, layoutId, null);
            sparseArray = new SparseArray<>();
            // Keeping the holder in the tag is what lets getHolder find it again when the row
            // comes back as convertView.
            rootView.setTag(this);
        }

        public static ViewHolder getHolder(Context context, int layoutId, int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                return new ViewHolder(context, layoutId, parent);
            return (ViewHolder) convertView.getTag();
        }

        public <T extends View> T getView(int id) {
            // Views are looked up once per id and then served from the cache; for example, the
            // second getView(R.id.x) on the same row skips findViewById.
            View view = sparseArray.get(id);
            if (view == null) {
                view = rootView.findViewById(id);
                sparseArray.put(id, view);
            }
            return (T) view;
        }

        public View getConvertView() {
            return rootView;
        }

    }

}
