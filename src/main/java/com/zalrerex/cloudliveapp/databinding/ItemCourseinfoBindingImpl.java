/*
 * Keeps a course row's views in step with its course and presenter. Each setter records a dirty
 * bit and requests a rebind; executeBindings later takes and clears the bits under the lock and
 * redraws only what they cover. The row's click listener is attached on any pass that carries bit
 * 0x4, which invalidateAll sets, and it forwards to the presenter read at click time.
 */
package com.zalrerex.cloudliveapp.databinding;

import android.content.res.Resources;
import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.TextView;

import com.zalrerex.cloudliveapp.BR;
import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.generated.callback.OnClickListener;
import com.zalrerex.cloudliveapp.view.adapter.CourseAdpater;
import com.zalrerex.cloudlivepublish.model.bean.CourseBean;

/**
 * Fills a course row from its course: name, "start 至 end", mode and status. A tap on the row
 * calls presenter.onItemClick(course).
 */
public class ItemCourseinfoBindingImpl extends ItemCourseinfoBinding implements OnClickListener.Listener {
    private final View mboundView0;
    private final View.OnClickListener mCallback1;
    /**
     * 0x1 course, 0x2 presenter, 0x4 the first pass.
     */
    private long mDirtyFlags;

    public ItemCourseinfoBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Maps five views from the layout: slot 0 is the root, and slots 1 to 4 are the name,
        // time, mode and status views in that order.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, null));
    }

    private ItemCourseinfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (TextView) bindings[1], (TextView) bindings[2], (TextView) bindings[3], (TextView) bindings[4]);
        this.mboundView0 = (View) bindings[0];
        // The layout tags are cleared once their views are mapped; setRootTag then marks the root
        // with this binding.
        this.mboundView0.setTag(null);
        this.tvCourseName.setTag(null);
        this.tvCourseTime.setTag(null);
        this.tvCourseMode.setTag(null);
        this.tvCourseStatus.setTag(null);
        setRootTag(root);
        mCallback1 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the flags instead of merging them, leaving only 0x4, which also redraws the
            // texts because the mask 0x5 includes it.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // An unknown variable id returns false and changes nothing.
        if (BR.course == variableId) {
            setCourse((CourseBean) variable);
        } else if (BR.presenter == variableId) {
            setPresenter((CourseAdpater.ItemPersenet) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setCourse(CourseBean course) {
        this.mCourse = course;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.course);
        super.requestRebind();
    }

    /**
     * Clicks read the presenter when they happen, so a new one needs no rebind of the views.
     */
    @Override
    public void setPresenter(CourseAdpater.ItemPersenet presenter) {
        this.mPresenter = presenter;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.presenter);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CourseBean course = mCourse;
        // Mask 0x5 covers a new course or the first pass; a presenter-only change (0x2) has its
        // bit cleared above without touching any view.
        if ((dirtyFlags & 0x5L) != 0) {
            Resources res = getRoot().getResources();
            String name = null;
            String time = null;
            String mode = null;
            String status = null;
            // A null course leaves all four strings null, which blanks the texts.
            if (course != null) {
                name = course.courseName;
                time = course.startTime + " 至 " + course.endTime;
                // modeType 5 wins: with scenesType 2 as well it still shows small class;
                // scenesType 2 alone gives life, anything else large class. Status 2 gives living,
                // 3 ended, any other value not started.
                mode = res.getString(course.modeType == 5 ? R.string.mode_small_class
                        : course.scenesType == 2 ? R.string.mode_life : R.string.mode_large_class);
                status = res.getString(course.status == 2 ? R.string.course_status_living
                        : course.status == 3 ? R.string.course_status_ended : R.string.course_status_not_started);
            }
            this.tvCourseName.setText(name);
            this.tvCourseTime.setText(time);
            this.tvCourseMode.setText(mode);
            this.tvCourseStatus.setText(status);
        }
        // The same mCallback1 is used each time, so a later invalidateAll attaches the identical
        // listener again.
        if ((dirtyFlags & 0x4L) != 0) {
            this.mboundView0.setOnClickListener(mCallback1);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // Reads the presenter and the course at click time; with no presenter the tap is ignored,
        // and a null course is passed on as it is.
        CourseAdpater.ItemPersenet presenter = mPresenter;
        if (presenter != null) {
            presenter.onItemClick(mCourse);
        }
    }
}
