/*
 * Binds a sticker-frame page made of a root RelativeLayout, a RecyclerView pager and a no-data
 * panel with an animation. The public constructor maps four slots, and the private one passes
 * slots 1 to 3 to the base class, keeps slot 0 as the root, clears its tag and marks the binding
 * dirty.
 */
package com.fennolor.art.studio.i;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cas.emoji.background.editor.R;

public class StickerFrameBinding extends StickerBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * It starts at -1 so hasPendingBindings() reports pending changes until executeBindings() clears it.
     */
    private long dirtyFlags = -1;

    static {
        // Slots 1 to 3 come from this map; slot 0 is read in the constructor as the root.
        sViewsWithIds.put(R.id.rcv_fragment_sticker_frame_pager, 1);
        sViewsWithIds.put(R.id.rlt_fragment_sticker_no_data, 2);
        sViewsWithIds.put(R.id.lav_fragment_sticker_frame_no_data, 3);
    }

    private final RelativeLayout rootLayout;

    public StickerFrameBinding(DataBindingComponent bindingComponent, View root) {
        // 4 slots cover indices 0 to 3.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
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

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    private StickerFrameBinding(DataBindingComponent bindingComponent, View root,
                                   Object[] bindings) {
        // The arguments follow the base constructor's order (animation, pager, no-data panel),
        // which is why slot 3 precedes slots 1 and 2.
        super(bindingComponent, root, 0
                , (com.airbnb.lottie.LottieAnimationView) bindings[3]
                , (androidx.recyclerview.widget.RecyclerView) bindings[1]
                , (android.widget.RelativeLayout) bindings[2]
        );
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clearing the root tag comes before setRootTag, which then attaches this binding to the
        // root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
