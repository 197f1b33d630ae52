/*
 * Binds each course to item_courseinfo through data binding and gives every row the same
 * presenter, which passes a clicked course to the listener given at construction.
 */
package com.zalrerex.cloudliveapp.view.adapter;

import com.zalrerex.cloudliveapp.BR;
import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudlivepublish.model.bean.CourseBean;

import java.util.List;

public class CourseAdpater extends DataBindingViewAdapter<CourseBean> {
    /**
     * One shared instance serves all rows.
     */
    private ItemPersenet itemPresenter;
    public interface OnItemClickListener{
        void onItemClick(CourseBean bean);
    }
    public CourseAdpater(List<CourseBean> data, OnItemClickListener onItemClickListener) {
        super(R.layout.item_courseinfo, data);
        this.itemPresenter = new ItemPersenet(onItemClickListener);

    }
    @Override
    public int getDataVariableId() {
        // BR id of the course bean variable
        return BR.course;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // BR id of the item presenter variable
        holder.getBinding().setVariable(BR.presenter,itemPresenter);
        // The presenter is set first because the superclass sets the course and then executes
        // pending bindings, which applies both at once.
        super.onBindViewHolder(holder, position);
    }

    public static class ItemPersenet implements IBaseBindingPresenter{
        OnItemClickListener listener;

        public ItemPersenet(OnItemClickListener onItemClickListener) {
            this.listener = onItemClickListener;
        }
        public void onItemClick(CourseBean bean){
            // A null listener makes clicks do nothing.
            if(listener != null)listener.onItemClick(bean);
        }
    }
}
