/*
 * Shows each hashtag with a leading # in a row layout chosen by the caller, and reports the bare
 * tag to the listener on a tap.
 */
package com.fennolor.art.studio.community.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A strip of hashtags to add to a post.
 */
public class HashTagAdapter extends RecyclerView.Adapter<HashTagAdapter.Holder> {
    private final int itemLayout;
    private List<String> items = new ArrayList<>();
    private Listener listener;

    public interface Listener {
        void onHashTagSelected(String name);
    }

    /**
     * The root view of itemLayout must be a TextView, since binding casts it.
     */
    public HashTagAdapter(int itemLayout) {
        this.itemLayout = itemLayout;
    }

    public void setItems(List<String> items) {
        // null becomes an empty list, so getItemCount never dereferences null.
        this.items = items == null ? new ArrayList<String>() : items;
        notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent's context without attaching; RecyclerView attaches it.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // The listener gets the tag as stored, without the # shown on screen: "sunset" appears as
        // #sunset.
        final String tag = items.get(position);
        ((TextView) holder.itemView).setText("#" + tag);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a listener is set do nothing.
                if (listener != null) {
                    listener.onHashTagSelected(tag);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
