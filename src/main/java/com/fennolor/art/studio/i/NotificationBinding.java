/*
 * Binds a notification screen: a toolbar with a back button and header, a list, an empty state
 * with an animation, and a progress bar, all inside a root RelativeLayout and a content
 * RelativeLayout. The public constructor maps the views into nine slots, and the private
 * constructor hands them to the base class, clears the tags on both layouts and marks the binding
 * dirty. The binding has no variables, so a rebind only resets dirtyFlags.
 */
package com.fennolor.art.studio.i;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cas.emoji.background.editor.R;

public class NotificationBinding extends NotificationBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Ids map to slots 2 to 8; slots 0 and 1 have no entry here and are read in the constructor as
     * the root and content layouts.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.tool_bar, 2);
        sViewsWithIds.put(R.id.menu_back, 3);
        sViewsWithIds.put(R.id.textView_header, 4);
        sViewsWithIds.put(R.id.rcv_social_list_notification, 5);
        sViewsWithIds.put(R.id.rlt_social_list_user_no_data, 6);
        sViewsWithIds.put(R.id.lav_social_list_user_no_data, 7);
        sViewsWithIds.put(R.id.pgb_notification, 8);
    }

    /**
     * It starts at -1 so hasPendingBindings() stays true until executeBindings() first resets it.
     */
    private long dirtyFlags = -1;
    private final RelativeLayout rootLayout;

    public NotificationBinding(DataBindingComponent bindingComponent, View root) {
        // 9 slots cover indices 0 to 8.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The flag is set before requestRebind(), so hasPendingBindings() is true when the rebind
     * runs.
     */
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    private NotificationBinding(DataBindingComponent bindingComponent, View root,
                               Object[] bindings) {
        // Arguments follow the base constructor's parameter order, not the slot order, so slot 7
        // comes first and slot 2 comes last.
        super(bindingComponent, root, 0
                , (com.airbnb.lottie.LottieAnimationView) bindings[7]
                , (android.widget.ImageButton) bindings[3]
                , (android.widget.ProgressBar) bindings[8]
                , (androidx.recyclerview.widget.RecyclerView) bindings[5]
                , (android.widget.RelativeLayout) bindings[1]
                , (android.widget.RelativeLayout) bindings[6]
                , (android.widget.TextView) bindings[4]
                , (android.widget.FrameLayout) bindings[2]
        );
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // contentLayout is the base-class field filled from bindings[1], the same view that the
        // cast above passes in.
        this.contentLayout.setTag(null);

        setRootTag(root);
        invalidateAll();
    }
}
