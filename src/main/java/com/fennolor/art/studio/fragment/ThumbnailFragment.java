/*
 * Shows gallery packs in a vertical list, scrolled to a starting index, and hands the chosen pack
 * to the host activity. The caller must call setItems before the view is created, because
 * onCreateView builds the adapter from those fields. onAttach takes the host activity as the
 * PatternSelectListener. Tapping an item with status 2 picks it at once. Any other item is first
 * downloaded into a "/f/" or "/s/" folder (chosen by frames), then marked as status 2, redrawn and
 * picked. Picking removes this fragment and then notifies the listener.
 */
package com.fennolor.art.studio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.adapter.PatternOverlayAdapter;
import com.fennolor.art.studio.download.ResourceDownloader;
import com.fennolor.art.studio.gallery.PatternSelectListener;
import com.fennolor.art.studio.model.GalleryItem;
import com.fennolor.art.studio.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's pack browser: the packs from the one tapped on. A downloaded pack is handed back
 * at once; another is downloaded first.
 */
public class ThumbnailFragment extends Fragment {
    /**
     * Starts as an empty list, so the adapter still gets a list if setItems is never called.
     */
    private List<GalleryItem> items = new ArrayList<>();
    private int position;
    private boolean frames;
    private PatternSelectListener listener;

    /**
     * Keeps the given list reference and GalleryItem objects as they are, so the status changes
     * made after a download are seen through the caller's items too.
     */
    public void setItems(List<GalleryItem> items, int position, boolean frames) {
        this.items = items;
        this.position = position;
        this.frames = frames;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host activity implements PatternSelectListener.
        listener = (PatternSelectListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_thumbnails, container, false);
        view.findViewById(R.id.imb_thumbnails_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        RecyclerView list = view.findViewById(R.id.rcv_thumbnails);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        final PatternOverlayAdapter adapter = new PatternOverlayAdapter(items, getActivity(), R.layout.item_sticker_shop);
        adapter.setOnBindTextListener(new PatternOverlayAdapter.OnBindTextListener() {
            @Override
            public void onBindText(GalleryItem item, PatternOverlayAdapter.StickerViewHolder holder) {
                // Status 2 gets the use label and every other status gets the download label,
                // which matches the click rule below.
                holder.getActionText().setText(item.getStatus() == 2 ? R.string.use : R.string.download);
            }
        });
        adapter.setOnItemClickListener(new PatternOverlayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final GalleryItem item, final int index) {
                if (item.getStatus() == 2) {
                    pick(item, index);
                    return;
                }
                // Declared final so onCompleted can store its path once the download finishes.
                final File dir = AppUtils.getFile(getActivity(), frames ? "/f/" : "/s/", item.getName(), false);
                new ResourceDownloader(getActivity(), new ResourceDownloader.DownloadListener() {
                    @Override
                    public void onCompleted() {
                        // Marking the item as status 2 lets a later tap pick it without
                        // downloading again. updateItem rebinds the row so its label changes to
                        // use.
                        item.setStatus(2);
                        item.type = 2;
                        item.sdcardPath = dir.getAbsolutePath();
                        adapter.updateItem(index);
                        pick(item, index);
                    }

                    // On failure the item keeps its old status and the fragment stays open, so the
                    // same tap starts another download.
                    @Override
                    public void onFailed() {
                    }

                    @Override
                    public void onFilesLoaded(List<String> files) {
                    }
                }).download(item.url, dir);
            }
        });
        list.setAdapter(adapter);
        // Opens the list at the index given to setItems.
        list.scrollToPosition(position);
        return view;
    }

    private void pick(GalleryItem item, int index) {
        // The fragment is removed first and the listener is called after, in the same call.
        close();
        listener.onPatternSelected(item, index);
    }

    private void close() {
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state. getActivity() must be non-null, so the fragment has to still be attached.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
