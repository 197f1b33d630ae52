/*
 * RecyclerView adapter whose rows are data-binding layouts. Creation inflates layoutId into a
 * binding held by the ViewHolder, and binding sets the item at the position into the variable id
 * from getDataVariableId. Subclasses supply that id and may set more variables on getBinding()
 * before calling the superclass bind.
 */
package com.zalrerex.cloudliveapp.view.adapter;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class DataBindingViewAdapter<T> extends BaseViewAdapter<T,DataBindingViewAdapter.ViewHolder>{
    public DataBindingViewAdapter(int layoutId, List<T> data) {
        super(layoutId, data);
    }

    /**
     * 取到使用的实体对应的BR值 用于子类实现
     * @return
     */
    public abstract int getDataVariableId();

    @Override
    public ViewHolder onCreateViewHolder(View rootView) {
        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The binding is inflated against parent without attaching, so its root gets the parent's
        // layout params.
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), layoutId, parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        T data = dataList.get(position);
        holder.binding(getDataVariableId(),data);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        private ViewDataBinding mBinding;
        public ViewHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            mBinding = binding;
        }

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public ViewDataBinding getBinding(){
            return mBinding;
        }

        public ViewHolder binding(int brId, Object data){
            mBinding.setVariable(brId,data);
            // Running bindings now rather than on the next frame keeps a recycled row from briefly
            // showing the previous item's values.
            mBinding.executePendingBindings();

            return this;
        }
    }
}
