/*
 * RecyclerView adapter that tracks which positions are selected, in single- or multi-choice mode.
 * Each ViewHolder registers itself as its row's click listener and forwards clicks to
 * onItemHolderClick. That method updates selectedIndexs, refreshes all rows and then tells the
 * listener. Subclasses read selectedIndexs while binding to show the selection state.
 */
package com.zalrerex.cloudliveapp.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseChoiceViewAdapter<T> extends BaseViewAdapter<T, BaseChoiceViewAdapter.ViewHolder>{
    protected OnItemClickListener onItemClickLitener;// 点击事件
    /**
     * Holds adapter positions, so after setDataList the same numbers refer to whatever items then
     * sit at those positions.
     */
    protected List<Integer> selectedIndexs = new ArrayList<>();//记录选择的条目索引
    protected Context context;
    protected boolean cancleSelect = true;//是否允许已点击过的条目通过再次点击取消
    protected boolean multiChoice;//是否支持多选

    public BaseChoiceViewAdapter(Context context, int layoutId, List<T> data, boolean multiChoice) {
        super(layoutId, data);
        this.context = context;
        this.multiChoice = multiChoice;
    }

    @Override
    public ViewHolder onCreateViewHolder(View rootView) {
        return new ViewHolder(rootView, this);
    }

    /**
     * item的点击事件
     */
    public interface OnItemClickListener {
        void onItemClick(BaseChoiceViewAdapter adapter, View view, int position);
    }

    /**
     * 设置item点击事件
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }

    /**
     * 获取选择了项的列表索引集合
     */
    public List<Integer> getSelectedIndexs() {
        // Returns the live list, so the caller's changes to it alter the adapter's selection
        // directly.
        return selectedIndexs;
    }

    /**
     * 清空已选择
     */
    public void clearSelectedIndexs() {
        selectedIndexs.clear();
        notifyDataSetChanged();
    }

    /**
     * 设置已选泽的项是否可以点击取消
     */
    public void setCancleSelect(boolean cancleSelect) {
        this.cancleSelect = cancleSelect;
    }

    /**
     * 在BaseChoiceViewAdapter.ViewHolder中的onClick进行回调
     */
    public void onItemHolderClick(ViewHolder holder) {
        int index = holder.getAdapterPosition();
        // Worked examples with single choice and cancelling on: from [2], a click on 2 gives []
        // and a click on 5 gives [5]. In multi-choice, [2] plus a click on 5 gives [2, 5]. With
        // cancelling off, a repeated click in multi-choice adds the index again.
        if (cancleSelect && selectedIndexs.contains(index)) {
            // Boxing the index makes remove drop that value rather than the element at that
            // position.
            selectedIndexs.remove(Integer.valueOf(index));//去除已选过的 取消选择
        } else {
            if(!multiChoice)selectedIndexs.clear();//不支持多选 则清空原已选择的
            selectedIndexs.add(index);//记录当前选择项
        }
        // Every row is refreshed, since in single-choice mode the previously selected row changes
        // too.
        notifyDataSetChanged();
        if (onItemClickLitener != null)
            onItemClickLitener.onItemClick(this, holder.itemView, index);
    }

    /**
     * 适配器 ViewHolder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final SparseArray<View> sparseArray;
        private final View rootView;
        private BaseChoiceViewAdapter adapter;

        public ViewHolder(View rootView, BaseChoiceViewAdapter adapter) {
            super(rootView);
            sparseArray = new SparseArray<>();
            this.rootView = rootView;
            this.adapter = adapter;
            this.rootView.setOnClickListener(this);
        }

        /**
         * @desc 获取当前Item内的控件
         */
        public <T extends View> T getView(int id) {
            View view = sparseArray.get(id);
            if (view == null) {
                view = rootView.findViewById(id);
                sparseArray.put(id, view);
            }
            return (T) view;
        }

        /**
         * @desc 获取当前Item View
         */
        public View getConvertView() {
            return rootView;
        }

        @Override
        public void onClick(View v) {
            adapter.onItemHolderClick(this);
        }
    }

}
