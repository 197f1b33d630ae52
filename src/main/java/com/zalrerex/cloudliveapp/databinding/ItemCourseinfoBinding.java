/*
 * Declares the course row binding's four text views and the two variables that a subclass stores
 * and binds; callers set the row's data through setCourse and setPresenter.
 */
package com.zalrerex.cloudliveapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

import com.zalrerex.cloudliveapp.view.adapter.CourseAdpater;
import com.zalrerex.cloudlivepublish.model.bean.CourseBean;

/**
 * Binding of a course row (item_courseinfo): variables course (BR 1) and presenter (BR 4).
 */
public abstract class ItemCourseinfoBinding extends ViewDataBinding {
    /**
     * Handed in by the subclass from the mapped layout and fixed for the binding's life.
     */
    public final TextView tvCourseName;
    public final TextView tvCourseTime;
    public final TextView tvCourseMode;
    public final TextView tvCourseStatus;

    /**
     * Stored by the subclass's setters and read there when binding and on clicks.
     */
    protected CourseBean mCourse;
    protected CourseAdpater.ItemPersenet mPresenter;

    protected ItemCourseinfoBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
                                    TextView tvCourseName, TextView tvCourseTime, TextView tvCourseMode, TextView tvCourseStatus) {
        super(bindingComponent, root, localFieldCount);
        this.tvCourseName = tvCourseName;
        this.tvCourseTime = tvCourseTime;
        this.tvCourseMode = tvCourseMode;
        this.tvCourseStatus = tvCourseStatus;
    }

    public abstract void setCourse(CourseBean course);

    public abstract void setPresenter(CourseAdpater.ItemPersenet presenter);
}
