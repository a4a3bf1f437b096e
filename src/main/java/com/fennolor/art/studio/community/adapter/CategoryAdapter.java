/*
 * Binds hashtag categories to text rows coloured by each category's selected flag. A tap only
 * reports the category and position to the listener; the selection changes only when
 * setSelectedPosition is called.
 */
package com.fennolor.art.studio.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.social.model.HashTagCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * The hashtag categories to choose from when posting; the selected one is highlighted.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {
    private final Context context;
    private List<HashTagCategory> items = new ArrayList<>();
    private Listener listener;

    public interface Listener {
        void onCategorySelected(HashTagCategory category, int position);
    }

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<HashTagCategory> items) {
        // The caller's list is kept as given, so later changes to it show on the next refresh.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        // Exactly one category ends up selected when position is in range; -1 or any index past
        // the end clears them all.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(i == position);
        }
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_hash_tag_category, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final HashTagCategory category = items.get(position);
        TextView text = (TextView) holder.itemView;
        text.setText(category.name);
        // Selected rows get the main colour with white text; the others get the placeholder colour
        // with black text.
        text.setBackgroundColor(ContextCompat.getColor(context, category.isSelected() ? R.color.color_main : R.color.place_holder_even));
        text.setTextColor(ContextCompat.getColor(context, category.isSelected() ? R.color.white : R.color.black));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time, so it stays right if rows moved after
                    // binding; it can be -1 when the row is no longer in the adapter.
                    listener.onCategorySelected(category, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The item layout's root is itself the TextView that the bind step casts to.
     */
    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
