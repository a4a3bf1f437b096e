/*
 * Serves two view types: item rows from the list and, when the shop button is enabled, one extra
 * shop row after the last item. Item rows load the thumbnail with Picasso, show the name when the
 * layout has a name view, and highlight the selected position when selection is enabled. Taps go
 * to the item click listener, or to the use listener for the action view on the downloaded tab.
 * The setters for flags and lists only store values, so callers must notify the adapter before
 * rows change.
 */
package com.fennolor.art.studio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.model.GalleryItem;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Thumbnails of frames, stickers or packs, with their names; in the shop each row also has its
 * action (download, use, remove). A shop button can end the list.
 */
public class PatternOverlayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SHOP = 1;

    private List<GalleryItem> items;
    private final Context context;
    private final int itemLayout;
    private boolean fullSize;
    private boolean shopButtonEnabled;
    private boolean downloadedTab;
    private boolean selectionEnabled;
    /**
     * -1 means nothing is selected.
     */
    private int selectedPosition = -1;
    private OnItemClickListener itemClickListener;
    private OnShopClickListener shopClickListener;
    private OnItemUseListener itemUseListener;
    private OnBindTextListener bindTextListener;

    public interface OnItemClickListener {
        void onItemClick(GalleryItem item, int position);
    }

    public interface OnShopClickListener {
        void onShopClick(GalleryItem item);
    }

    public interface OnItemUseListener {
        void onItemUse(GalleryItem item, int position);
    }

    public interface OnBindTextListener {
        void onBindText(GalleryItem item, StickerViewHolder holder);
    }

    public PatternOverlayAdapter(List<GalleryItem> items, Context context, int itemLayout) {
        this.items = items;
        this.context = context;
        this.itemLayout = itemLayout;
    }

    public void setItems(List<GalleryItem> items) {
        this.items = items;
    }

    public void setFullSize(boolean fullSize) {
        this.fullSize = fullSize;
    }

    public void setShopButtonEnabled(boolean enabled) {
        shopButtonEnabled = enabled;
    }

    public void setDownloadedTab(boolean downloadedTab) {
        this.downloadedTab = downloadedTab;
    }

    public void setSelectionEnabled(boolean enabled) {
        selectionEnabled = enabled;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnShopClickListener(OnShopClickListener listener) {
        shopClickListener = listener;
    }

    public void setOnItemUseListener(OnItemUseListener listener) {
        itemUseListener = listener;
    }

    public void setOnBindTextListener(OnBindTextListener listener) {
        bindTextListener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // Both the old and the new row are rebound so the highlight moves; for example, selecting
        // 5 after 2 redraws rows 2 and 5.
        int old = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    public void updateItem(int position) {
        notifyItemChanged(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The position one past the last item is the shop row, and it only exists when
        // getItemCount counts it. With 3 items and the button enabled, positions 0 to 2 are items
        // and 3 is the shop row.
        return position == items.size() ? TYPE_SHOP : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return items.size() + (shopButtonEnabled ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SHOP) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pattern_shop, parent, false)) {
            };
        }
        return new StickerViewHolder(LayoutInflater.from(context).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_SHOP) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shopClickListener != null) {
                        // The shop row carries no item, so the listener gets null.
                        shopClickListener.onShopClick(null);
                    }
                }
            });
            return;
        }
        final StickerViewHolder itemHolder = (StickerViewHolder) holder;
        final GalleryItem item = items.get(position);
        // Full size crops the image to fill the thumb; otherwise the whole image is fitted inside
        // it.
        itemHolder.thumb.setScaleType(fullSize ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.CENTER_INSIDE);
        Picasso.with(context).load(item.getImagePath()).placeholder(R.color.place_holder_even).into(itemHolder.thumb);
        if (itemHolder.name != null) {
            itemHolder.name.setText(item.getName());
        }
        // Colour 0 is transparent, which clears a highlight left over on a recycled row.
        itemHolder.itemView.setBackgroundColor(selectionEnabled && position == selectedPosition
                ? ContextCompat.getColor(context, R.color.color_main) : 0);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time so it matches the row even after the list
                // shifts.
                int adapterPosition = itemHolder.getAdapterPosition();
                // Only the action view on the downloaded tab goes to the use listener. A tap on
                // the row itself, or any tap on the other tabs, goes to the item click listener.
                if (downloadedTab && v == itemHolder.action && itemUseListener != null) {
                    itemUseListener.onItemUse(item, adapterPosition);
                    return;
                }
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item, adapterPosition);
                }
            }
        };
        itemHolder.itemView.setOnClickListener(click);
        if (itemHolder.action != null) {
            itemHolder.action.setOnClickListener(click);
            // The bind listener sets the action text first; on the downloaded tab, a downloaded
            // item (status 2) then has that text overwritten with remove.
            if (bindTextListener != null) {
                bindTextListener.onBindText(item, itemHolder);
            }
            if (downloadedTab && item.getStatus() == 2) {
                itemHolder.action.setText(R.string.remove);
            }
        }
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView name;
        final TextView action;

        StickerViewHolder(View itemView) {
            super(itemView);
            // The name and action views may be absent from a given item layout, which is why
            // binding checks them for null.
            thumb = itemView.findViewById(R.id.imv_pattern_thumb);
            name = itemView.findViewById(R.id.txt_pattern_name);
            action = itemView.findViewById(R.id.txt_pattern_action);
        }

        public TextView getActionText() {
            return action;
        }
    }
}
