// Stand-in for the Android data-binding runtime library (android.databinding: ViewDataBinding,
// DataBindingUtil), which no registry this build can reach serves.
// Inflates a layout and returns its binding, found through the app's
// android.databinding.DataBinderMapperImpl (see DataBinderMapper), loaded by reflection.
package android.databinding;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

    private static final String TAG = "DataBindingUtil";
    private static final String MAPPER_CLASS = "android.databinding.DataBinderMapperImpl";

    private static DataBinderMapper sMapper;
    private static boolean sMapperLoaded;

    private DataBindingUtil() {
    }

    /**
     * Inflates {@code layoutId} like {@link LayoutInflater#inflate(int, ViewGroup, boolean)} and
     * returns the binding the mapper creates for it, or null if the layout has no binding (or the
     * app provides no mapper). With attachToParent the binding is made for the views the layout
     * added to parent.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
                                                        ViewGroup parent, boolean attachToParent) {
        boolean useChildren = parent != null && attachToParent;
        int startChildren = useChildren ? parent.getChildCount() : 0;
        View view = inflater.inflate(layoutId, parent, attachToParent);
        DataBinderMapper mapper = getMapper();
        if (mapper == null) {
            return null;
        }
        if (!useChildren) {
            return (T) mapper.getDataBinder(null, view, layoutId);
        }
        int added = parent.getChildCount() - startChildren;
        if (added == 1) {
            return (T) mapper.getDataBinder(null, parent.getChildAt(startChildren), layoutId);
        }
        View[] roots = new View[added];
        for (int i = 0; i < added; i++) {
            roots[i] = parent.getChildAt(startChildren + i);
        }
        return (T) mapper.getDataBinder(null, roots, layoutId);
    }

    private static synchronized DataBinderMapper getMapper() {
        if (!sMapperLoaded) {
            sMapperLoaded = true;
            try {
                Object mapper = Class.forName(MAPPER_CLASS).getDeclaredConstructor().newInstance();
                if (!(mapper instanceof DataBinderMapper)) {
                    throw new IllegalStateException(MAPPER_CLASS + " must extend " + DataBinderMapper.class.getName());
                }
                sMapper = (DataBinderMapper) mapper;
            } catch (ClassNotFoundException e) {
                Log.w(TAG, MAPPER_CLASS + " is missing, so no layout has a binding");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + MAPPER_CLASS, e);
            }
        }
        return sMapper;
    }
}
