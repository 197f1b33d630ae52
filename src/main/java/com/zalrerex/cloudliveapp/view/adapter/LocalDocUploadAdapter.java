/*
 * A base list adapter that inflates one layout per row and caches each row's child views in a
 * holder stored as the row's tag. Subclasses fill rows through setViewData and react to upload
 * progress through notifyInfoChange. Each holder is also an upload observer: it passes a change on
 * to its adapter only when the change's path equals the path given to it with setPath. Until
 * setPath is called the holder's path is null, so no non-null path matches.
 */
package com.zalrerex.cloudliveapp.view.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalrerex.cloudlivepublish.interfaces.IUploadDoc;
import com.zalrerex.cloudlivepublish.model.bean.LocalDocInfoBean;

import java.util.List;

public abstract class LocalDocUploadAdapter<T> extends BaseAdapter {
    List<T> list;
    int layoutId;

    public LocalDocUploadAdapter(List<T> list, int layoutId) {
        this.list = list;
        this.layoutId = layoutId;
    }


    public int getCount() {
        // Both branches yield the list size, so an empty list gives 0; the list must not be null.
        return list.size() != 0 ? list.size() : 0;
    }

    @Override
    public T getItem(int i) {
        return list.get(i);
    }

    public void replaceData(List<T> data) {
        setList(data);
        notifyDataSetChanged();
    }

    public void setList(List<T> data) {
        list = data;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // A new holder inflates the layout and tags the root view with itself, which is what
            // lets a recycled convertView be turned back into its holder below.
            viewHolder = new ViewHolder(parent.getContext(), layoutId, parent,this);
        } else {
            // The cast relies on the tag set in the holder constructor, so convertView must have
            // come from this adapter.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        T t = list.get(position);
        setViewData(viewHolder, t, position);
        return viewHolder.getConvertView();
    }

    protected abstract void setViewData(ViewHolder viewHolder, T t, int position);

    public abstract void notifyInfoChange(ViewHolder viewHolder, LocalDocInfoBean infoBean);

    public static class ViewHolder implements IUploadDoc.IUploadObserver{
        private final View rootView;
        private final SparseArray<View> sparseArray;
        private LocalDocUploadAdapter adapter;
        private String path;

        public ViewHolder(Context context, int layoutId, ViewGroup parent,LocalDocUploadAdapter adapter) {
            // Inflating with a null parent means layout attributes on the root element get no
            // parent layout params here.
            rootView = View.inflate(context, layoutId, null);
            sparseArray = new SparseArray<>();
            rootView.setTag(this);
            this.adapter = adapter;
        }

        /**
         * Looks up a child by id once and then serves it from the cache. A null result is cached
         * too but is looked up again on the next call, because the null check treats it as
         * missing.
         */
        public <T extends View> T getView(int id) {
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

        public void setPath(String path) {
            this.path = path;
        }

        @Override
        public void onUploadInfoChange(LocalDocInfoBean infoBean) {
            // The holder may be a recycled row now showing another file, so changes for any other
            // path are dropped.
            if (!infoBean.getPath().equals(path)) {
                return;
            }
            adapter.notifyInfoChange(this,infoBean);
        }
        
    }
}
