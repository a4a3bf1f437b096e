/*
 * Shows one page of a sticker or frame shop list. Its arguments choose frames or stickers and a
 * filter, and it lists the result through a PatternOverlayAdapter in a RecyclerView, with an
 * empty-state animation when nothing matches. Page type 0 shows everything, 1 shows downloaded
 * items (status 2) and can delete them, 2 shows flagged items, and 3 shows items with a given
 * online type. The host Context serves as the PatternSelectListener when it implements that
 * interface. The binding is kept after the first build, so later view creations reuse the same
 * root and skip setup.
 */
package com.fennolor.art.studio.filter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.fennolor.art.studio.adapter.PatternOverlayAdapter;
import com.fennolor.art.studio.ads.AdManager;
import com.fennolor.art.studio.i.StickerBaseBinding;
import com.fennolor.art.studio.model.GalleryItem;
import com.fennolor.art.studio.model.PatternSelectListener;
import com.fennolor.art.studio.utils.AppUtils;
import com.fennolor.art.studio.widget.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

import cas.emoji.background.editor.R;

public class StickerFrameFragment extends Fragment {


    private StickerBaseBinding binding;
    private PatternOverlayAdapter adapter;

    private List<GalleryItem> stickers;

    private List<GalleryItem> frames;
    private List<GalleryItem> allStickers;

    private int pageType;



    private boolean showFrames;
    private PatternSelectListener stickerListener;



    /**
     * Builds a new list keeping source order. Each item's online type must be non-null, because
     * equals is called on it.
     */
    private List<GalleryItem> filterByOnlineType(List<GalleryItem> source, String onlineType) {
        List<GalleryItem> filtered = new ArrayList<>();
        for (GalleryItem item : source) {
            if (item.getOnlineType().equals(onlineType)) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    /**
     * Returns a new list with only flagged items, in source order.
     */
    private List<GalleryItem> filterFlagged(List<GalleryItem> source) {
        List<GalleryItem> filtered = new ArrayList<>();
        for (GalleryItem item : source) {
            if (item.isFlagged()) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    /**
     * Driven by the adapter's item count: an empty list shows the empty view and plays the
     * "em.json" animation on a loop at 1.8× scale, and any item hides it and stops the animation.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() <= 0) {
            binding.emptyView.setVisibility(View.VISIBLE);
            binding.emptyAnimation.setAnimation("em.json");
            binding.emptyAnimation.loop(true);
            binding.emptyAnimation.setScale(1.8f);
            binding.emptyAnimation.playAnimation();
        } else {
            binding.emptyView.setVisibility(View.GONE);
            binding.emptyAnimation.cancelAnimation();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement PatternSelectListener leaves stickerListener null, and
        // every use below checks for null.
        try {
            stickerListener = (PatternSelectListener) context;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The binding is built only once, so a recreated view returns the same root without
        // reading the arguments again.
        if (binding == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_sticker_frame_pager, viewGroup, false);
            if (getArguments() != null) {
                pageType = getArguments().getInt("type", 0);
                showFrames = getArguments().getBoolean("is_frame", false);
                frames = getArguments().getParcelableArrayList("frame_list");
                List<GalleryItem> source = null;
                allStickers = getArguments().getParcelableArrayList("sticker_list");
                if (showFrames) source = frames;
                else source = allStickers;

                stickers = new ArrayList<>();
                if (pageType == 0) {
                    // Type 0 shows the argument list itself rather than a copy; an unknown type
                    // leaves an empty list.
                    stickers = source;
                }else if (pageType == 1) {
                    for (GalleryItem item : source) {
                        if (item.getStatus() == 2) {
                            stickers.add(item);
                        }
                    }
                }else if (pageType == 2) {
                    stickers = filterFlagged(source);
                }else if (pageType == 3) {
                    String onlineType = getArguments().getString("online_type", "");
                    stickers = filterByOnlineType(source, onlineType);
                }
                adapter = new PatternOverlayAdapter(stickers, getActivity(), R.layout.item_sticker_shop);
                // On the downloaded tab, "use" deletes the stored file (under "/f/" for frames,
                // "/s/" for stickers), sets the item back to status 1, redraws that row, rechecks
                // the empty state and tells the host the name.
                if (pageType == 1) {
                    adapter.setDownloadedTab(true);
                    adapter.setOnItemUseListener(new PatternOverlayAdapter.OnItemUseListener() {
                        @Override
                        public void onItemUse(GalleryItem item, int position) {
                            String relativePath;
                            if (showFrames) relativePath = "/f/" + item.getName();
                            else relativePath = "/s/" + item.getName();

                            AppUtils.deleteFile(AppUtils.getFile(getActivity(), relativePath, "", false));
                            item.setStatus(1);

                            adapter.updateItem(position);
                            updateEmptyState();

                            if (stickerListener != null) {
                                stickerListener.onItemDeleted(item.getName());
                            }
                        }
                    });
                }

                // Selection highlighting is off; a tap is only passed to the host listener.
                adapter.setSelectionEnabled(false);
                adapter.setOnItemClickListener(new PatternOverlayAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(GalleryItem item, int position) {
                        if (stickerListener != null) {
                            stickerListener.onItemSelected(item, position);
                        }
                    }
                });

                adapter.setOnBindTextListener(new PatternOverlayAdapter.OnBindTextListener() {
                    @Override
                    public void onBindText(GalleryItem item, PatternOverlayAdapter.StickerViewHolder holder) {
                        // Status 2 shows "use". Status 1 shows "download", or the watch-video
                        // variant when the item is locked and either video ad is ready. Any other
                        // status shows "use".
                        if (item.getStatus() == 2) {
                            holder.getActionText().setText(getString(R.string.use));
                        }else if (item.getStatus() == 1) {
                            if (item.isLocked()) {
                                // a ready video ad offers unlocking by watching it
                                if (AdManager.getInstance().isVideoAdReady() || AdManager.getInstance().isBackupVideoAdReady()) {
                                    holder.getActionText().setText(getString(R.string.download_watch_video));
                                }else holder.getActionText().setText(getString(R.string.download));
                            }else {
                                holder.getActionText().setText(getString(R.string.download));
                            }
                        }
                        else holder.getActionText().setText(getString(R.string.use));
                    }
                });


                int spanCount = 2;
                int spacing = (int) getResources().getDimension(R.dimen.padding_main_frame_list);
                binding.recyclerView.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                binding.recyclerView.setLayoutManager(layoutManager);

                GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(spacing, spanCount);
                decoration.setIncludeEdge(false);
                binding.recyclerView.addItemDecoration(decoration);
                binding.recyclerView.setAdapter(adapter);
                updateEmptyState();
            }
        }
        return binding.getRoot();
    }

    public List<GalleryItem> getStickers() {
        // Returns an empty list before the page has been built, so callers never get null.
        return stickers == null ? new ArrayList<>() : stickers;
    }

    public int getPageType() {
        return pageType;
    }

    public void refreshItem(int position) {
        // Does nothing until the view has been created and the adapter exists.
        if (adapter != null) adapter.notifyItemChanged(position);
    }

    public void refreshAll() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }
    /**
     * Keeps only status-2 items from the full source whatever the page type, swaps them into the
     * adapter and rechecks the empty state. It needs the adapter, so it must be called after
     * onCreateView.
     */
    public void reloadStickers() {
        List<GalleryItem> source = showFrames ? frames : allStickers;
        List<GalleryItem> filtered = new ArrayList<>();

        for (GalleryItem item : source) {
            if (item.getStatus() == 2) {
                filtered.add(item);
            }
        }

        stickers = filtered;
        adapter.setItems(filtered);
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }
}
