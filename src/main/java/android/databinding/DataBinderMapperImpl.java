/*
 * Maps a layout id and its inflated root view to the binding class for that layout, for
 * item_courseinfo and layout_draw_controll_panel.
 */
package android.databinding;

import android.view.View;

import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.databinding.ItemCourseinfoBindingImpl;
import com.zalrerex.cloudliveapp.databinding.LayoutDrawControllPanelBindingImpl;

/**
 * The app's layout-to-binding lookup, which DataBindingUtil loads by name.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.item_courseinfo) {
            // The root's tag must equal this layout tag string exactly; any other tag, null
            // included, reaches the throw, whose message shows the tag that was found.
            if ("layout/item_courseinfo_0".equals(view.getTag())) {
                return new ItemCourseinfoBindingImpl(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for item_courseinfo is invalid. Received: " + view.getTag());
        }
        if (layoutId == R.layout.layout_draw_controll_panel) {
            if ("layout/layout_draw_controll_panel_0".equals(view.getTag())) {
                return new LayoutDrawControllPanelBindingImpl(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for layout_draw_controll_panel is invalid. Received: " + view.getTag());
        }
        // Any other layout id has no binding here, so the caller gets null.
        return null;
    }
}
