/*
 * Spaces the items of a horizontal list with a left offset, and passes every other layout to
 * GridSpacingDecoration.offsets.
 */
package com.fennolor.art.studio.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing between the cells of a list or grid of spanCount columns.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int spanCount;
    /**
     * Not final and false by default. Set it before the list is laid out to add outer edges.
     */
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    public void setIncludeEdge(boolean includeEdge) {
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so it is excluded first to keep grids on
        // the grid path.
        if (!(manager instanceof GridLayoutManager) && manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL) {
            // The first item gets no left gap unless includeEdge is set; for example, spacing 16
            // gives 0, 16, 16 and so on.
            outRect.left = position > 0 || includeEdge ? spacing : 0;
            return;
        }
        GridSpacingDecoration.offsets(outRect, position, spanCount, spacing, includeEdge);
    }
}
