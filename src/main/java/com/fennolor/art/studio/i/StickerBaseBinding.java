/*
 * Gives typed access to the sticker or frame pager's list and its empty state. A subclass passes
 * the three views found in the layout, and they are kept in public final fields next to the root
 * that ViewDataBinding holds.
 */
package com.fennolor.art.studio.i;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

/**
 * The views of fragment_sticker_frame_pager.
 */
public abstract class StickerBaseBinding extends ViewDataBinding {
    public final LottieAnimationView emptyAnimation;
    public final RecyclerView recyclerView;
    public final RelativeLayout emptyView;

    protected StickerBaseBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
                                 LottieAnimationView emptyAnimation, RecyclerView recyclerView, RelativeLayout emptyView) {
        super(bindingComponent, root, localFieldCount);
        this.emptyAnimation = emptyAnimation;
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
    }
}
