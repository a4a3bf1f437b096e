/*
 * Builds each cell in code as a square ImageView, draws its thumbnail through the given loader,
 * and colours the background to mark the selected index. A tap makes that cell selected and
 * redraws the whole strip. It then tells the optional selection listener and then the request
 * listener, always in that order. setSelectedIndex moves the highlight without calling either
 * listener.
 */
package com.fennolor.art.studio.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.art.studio.effect.EffectCatalog;

/**
 * Effect thumbnails in a strip; a tap selects one and asks for it to be applied.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.Holder> {
    private final int[] thumbResIds;
    private final ItemRequestListener requestListener;
    private final int bgColorRes;
    private final int selectedColorRes;
    private final int thumbSize;
    private final EffectCatalog.ThumbLoader loader;
    private ItemSelectionListener selectionListener;
    /**
     * This starts at 0, so the first thumbnail is highlighted before any tap.
     */
    private int selectedIndex;
    /** The last index that is free to use. */
    public int limit;

    public interface ItemRequestListener {
        void onItemRequested(int index);
    }

    public interface ItemSelectionListener {
        void onItemSelected(int index);
    }

    public ThumbnailAdapter(int[] thumbResIds, ItemRequestListener requestListener, int bgColorRes, int selectedColorRes,
                            int thumbSize, EffectCatalog.ThumbLoader loader) {
        this.thumbResIds = thumbResIds;
        this.requestListener = requestListener;
        this.bgColorRes = bgColorRes;
        this.selectedColorRes = selectedColorRes;
        this.thumbSize = thumbSize;
        this.loader = loader;
        // By default every index is free; with 10 thumbnails the limit is 9.
        limit = thumbResIds.length - 1;
    }

    public void setSelectionListener(ItemSelectionListener listener) {
        selectionListener = listener;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        // Cells are at most 64 dp. At density 2 the cap is 128 px, so a thumbSize of 200 gives
        // 128, while a thumbSize of 100 stays 100.
        int size = Math.min(thumbSize, (int) (64 * parent.getResources().getDisplayMetrics().density));
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        // The margins and padding are raw pixels, not dp.
        params.setMargins(4, 4, 4, 4);
        view.setLayoutParams(params);
        view.setPadding(6, 6, 6, 6);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        // The loader gets the cell's width in pixels, which is the size set in onCreateViewHolder.
        view.setImageBitmap(loader.load(thumbResIds[position], view.getLayoutParams().width));
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(), position == selectedIndex ? selectedColorRes : bgColorRes));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                selectedIndex = index;
                // A full refresh clears the old highlight without tracking which cell had it.
                notifyDataSetChanged();
                if (selectionListener != null) {
                    selectionListener.onItemSelected(index);
                }
                // The request listener is called without a null check, so the constructor must be
                // given a non-null one.
                requestListener.onItemRequested(index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return thumbResIds.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
