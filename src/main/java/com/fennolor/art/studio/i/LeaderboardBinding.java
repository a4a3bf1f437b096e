/*
 * Binds a layout made of a root LinearLayout and one RecyclerView. The public constructor collects
 * the views into slots, and the private one passes the list to the base class, clears the root's
 * tag and marks the binding dirty. The binding has no variables, so executeBindings only clears
 * the flag.
 */
package com.fennolor.art.studio.i;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cas.emoji.background.editor.R;

public class LeaderboardBinding extends ViewBindingBase {


    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only the list id is mapped here, to slot 1; slot 0 is read in the constructor as the root
     * layout.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * It starts at -1 so hasPendingBindings() reports pending changes until executeBindings() first clears it.
     */
    private long dirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.rcv_leader_board_list, 1);
    }

    private final LinearLayout rootLayout;

    public LeaderboardBinding(DataBindingComponent bindingComponent, View root) {
        // 2 is the slot count, covering index 0 for the root and index 1 for the list.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No variables are bound, so clearing the flag is the whole rebind.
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
     * Marks the binding dirty before calling requestRebind(), so hasPendingBindings() is true when the rebind runs.
     */
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    private LeaderboardBinding(DataBindingComponent bindingComponent, View root,
                                   Object[] bindings) {
        super(bindingComponent, root, 0
                , (androidx.recyclerview.widget.RecyclerView) bindings[1]
        );
        this.rootLayout = (LinearLayout) bindings[0];
        // The root's tag is cleared, and setRootTag then attaches this binding to the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
