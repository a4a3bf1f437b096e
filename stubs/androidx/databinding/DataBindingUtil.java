// Stand-in for androidx.databinding's DataBindingUtil (the databinding runtime is not served here):
// inflates a layout and hands it to the binding that DataBinderMapperImpl names for it.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                        boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, attachToParent);
        if (attachToParent) {
            // Binds only the last child, where the library binds every added view.
            root = parent.getChildAt(parent.getChildCount() - 1);
        }
        return (T) DataBinderMapperImpl.getDataBinder(null, root, layoutId);
    }
}
