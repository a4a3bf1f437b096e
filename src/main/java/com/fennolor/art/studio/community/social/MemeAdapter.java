/*
 * Lays out the meme and troll choices in a grid, as one flat list of title strings and Meme rows.
 * setItems marks memes whose file is already stored as downloaded and puts a title before each run
 * of the same kind. A GridLayoutManager gives titles the full row width. Each cell shows the
 * stored image once downloaded, or else a placeholder with a "download" or "downloading" label. A
 * tap goes to the listener with the adapter position, which counts the title rows.
 */
package com.fennolor.art.studio.community.social;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.social.model.Meme;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The make-meme choices under a title for the memes and one for the trolls; each shows whether it
 * is downloaded, downloading or still to download.
 */
public class MemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;
    private final FragmentActivity activity;
    private final int titleLayout;
    private final int itemLayout;
    /**
     * Mixes String titles and Meme items. Positions in the adapter index this list, not items.
     */
    private final List<Object> rows = new ArrayList<>();
    private List<Meme> items = new ArrayList<>();
    /**
     * Zero means the cell keeps its layout size. A positive width also sets the height, making
     * square cells.
     */
    private int itemWidth;
    private OnMemeClickListener listener;

    public interface OnMemeClickListener {
        void onMemeClicked(Meme meme, int position);

        void onDownloadStateChanged(boolean isDownloading, int position);
    }

    public MemeAdapter(FragmentActivity activity, int titleLayout, int itemLayout) {
        this.activity = activity;
        this.titleLayout = titleLayout;
        this.itemLayout = itemLayout;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setOnMemeClickListener(OnMemeClickListener listener) {
        this.listener = listener;
    }

    /** Marks the downloaded ones, and puts each group under its title. */
    public void setItems(List<Meme> memes) {
        items = memes == null ? new ArrayList<Meme>() : memes;
        rows.clear();
        Boolean group = null;
        for (Meme meme : items) {
            // Download type 0 with a file already on disk becomes 2, so a pack fetched in an
            // earlier session shows as ready without another download.
            if (meme.getDownloadType() == 0 && meme.getStorageFile(activity).exists()) {
                meme.setDownloadType(2);
            }
            // A title is added whenever the kind changes, not once per kind. Memes ordered meme,
            // meme, troll, meme give four cells under three titles: meme, troll, meme. The input
            // order decides the grouping.
            if (group == null || group != meme.isMeme()) {
                group = meme.isMeme();
                rows.add(activity.getString(group ? R.string.make_meme_title : R.string.make_troll_title));
            }
            rows.add(meme);
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Any row that is not a Meme is a title. onBindViewHolder casts such rows to String.
        return rows.get(position) instanceof Meme ? TYPE_ITEM : TYPE_TITLE;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A title takes every span, so each group starts on a fresh line. A meme takes
                    // one cell.
                    return getItemViewType(position) == TYPE_TITLE ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(viewType == TYPE_TITLE ? titleLayout : itemLayout, parent, false);
        // The size is set on the inflated layout params before the holder is returned, so the grid
        // measures the cell as a square of itemWidth.
        if (viewType == TYPE_ITEM && itemWidth > 0) {
            view.getLayoutParams().width = itemWidth;
            view.getLayoutParams().height = itemWidth;
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (!(row instanceof Meme)) {
            ((TextView) holder.itemView.findViewById(R.id.txt_make_meme_title)).setText((String) row);
            return;
        }
        final Meme meme = (Meme) row;
        ImageView image = holder.itemView.findViewById(R.id.imv_make_meme_choose);
        TextView state = holder.itemView.findViewById(R.id.txt_make_meme_state);
        // Type 2 shows the stored file, cropped to the cell. Any other type clears the image,
        // because the holder may be reused from a downloaded cell, and shows the label: type 1
        // shows "downloading", and the rest show "download".
        if (meme.getDownloadType() == 2) {
            Picasso.with(activity).load(meme.getStorageFile(activity)).fit().centerCrop().into(image);
            state.setVisibility(View.GONE);
        } else {
            image.setImageResource(R.color.place_holder_even);
            state.setVisibility(View.VISIBLE);
            state.setText(meme.getDownloadType() == 1 ? R.string.downloading : R.string.download);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMemeClicked(meme, holder.getAdapterPosition());
                }
            }
        });
    }
}
