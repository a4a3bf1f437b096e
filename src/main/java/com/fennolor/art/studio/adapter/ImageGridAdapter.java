/*
 * Binds each ImageItem's URI into a cropped tile of the collection layout and forwards taps to one
 * optional listener, with the tapped view and its position. The constructor keeps the caller's
 * list itself, so a caller that changes the list must notify the adapter.
 */
package com.fennolor.art.studio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.model.ImageItem;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Saved images in a grid.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.Holder> {
    private final Context context;
    private final List<ImageItem> items;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public ImageGridAdapter(Context context, List<ImageItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_collection_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // fit() and centerCrop() size the load to the tile and crop it to fill; the placeholder
        // colour shows until the image arrives.
        Picasso.with(context).load(items.get(position).getUri()).placeholder(R.color.place_holder_even).fit().centerCrop().into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time rather than captured at bind, so it stays
                    // right after items move; it can be RecyclerView.NO_POSITION while the holder
                    // is being removed.
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imv_collection_image);
        }
    }
}
