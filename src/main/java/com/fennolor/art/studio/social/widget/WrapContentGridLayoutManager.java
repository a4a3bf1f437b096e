/*
 * Wraps the layout pass so that an IndexOutOfBoundsException during onLayoutChildren removes all
 * child views instead of propagating, and the next pass starts from an empty grid.
 */
package com.fennolor.art.studio.social.widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A grid inside a scrolling page: it keeps laying out when the list changes under it.
 */
public class WrapContentGridLayoutManager extends GridLayoutManager {

    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            removeAllViews();
        }
    }
}
