/*
 * Gives typed access to the leader board's list: a subclass passes the RecyclerView found in the
 * layout, and it stays in a public final field while ViewDataBinding keeps the root.
 */
package com.fennolor.art.studio.i;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The views of fragment_leader_board.
 */
public abstract class ViewBindingBase extends ViewDataBinding {
    public final RecyclerView leaderBoardList;

    protected ViewBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount,
                              RecyclerView leaderBoardList) {
        super(bindingComponent, root, localFieldCount);
        this.leaderBoardList = leaderBoardList;
    }
}
