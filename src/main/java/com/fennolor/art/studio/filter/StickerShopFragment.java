/*
 * Builds a pack row and a four-column sticker grid from two parallel lists: packs holds one icon
 * item per pack, and packStickers holds that pack's stickers at the same index. Packs come first
 * from the stickers asset folder, sorted by name, then from the downloaded folder, sorted by path.
 * A tapped pack fills the grid, and a tapped sticker goes to the host activity, which must
 * implement PatternSelectListener. Arguments may name a pack and a position, which opens that pack
 * and places one sticker at once.
 */
package com.fennolor.art.studio.filter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.adapter.PatternOverlayAdapter;
import com.fennolor.art.studio.model.GalleryItem;
import com.fennolor.art.studio.sticker.PatternSelectListener;
import com.fennolor.art.studio.utils.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The editor's sticker panel: the packs shipped with the app and the downloaded ones, and the
 * stickers of the chosen pack. A tapped sticker goes onto the photo.
 */
public class StickerShopFragment extends Fragment {
    private final List<GalleryItem> packs = new ArrayList<>();
    private final List<List<GalleryItem>> packStickers = new ArrayList<>();
    /**
     * The grid's backing list, refilled in place by showPack so the adapter keeps the same list
     * object.
     */
    private final List<GalleryItem> stickers = new ArrayList<>();
    private PatternOverlayAdapter packAdapter;
    private PatternOverlayAdapter stickerAdapter;
    private RecyclerView stickerGrid;
    private PatternSelectListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host activity does not implement the interface.
        listener = (PatternSelectListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_shop, container, false);
        RecyclerView packList = view.findViewById(R.id.rcv_sticker_pack_list);
        packList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        packAdapter = new PatternOverlayAdapter(packs, getActivity(), R.layout.item_sticker_main);
        packAdapter.setSelectionEnabled(true);
        packAdapter.setOnItemClickListener(new PatternOverlayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GalleryItem item, int position) {
                showPack(position);
            }
        });
        packList.setAdapter(packAdapter);
        stickerGrid = view.findViewById(R.id.rcv_sticker_grid);
        stickerGrid.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        stickerAdapter = new PatternOverlayAdapter(stickers, getActivity(), R.layout.item_sticker_main);
        stickerAdapter.setOnItemClickListener(new PatternOverlayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GalleryItem item, int position) {
                listener.addStickerView(item, position);
            }
        });
        stickerGrid.setAdapter(stickerAdapter);
        loadPacks();
        Bundle args = getArguments();
        String selected = args == null ? null : args.getString("selectedSticker", null);
        // When "selectedSticker" names a known pack, that pack is shown and the sticker at
        // "selectedStickerPos" is placed straight away. An unknown name or no arguments shows the
        // first pack instead.
        if (selected != null && selectStickerPack(selected)) {
            int position = args.getInt("selectedStickerPos", -1);
            // A missing or out-of-range position places nothing but leaves the pack shown.
            if (position >= 0 && position < stickers.size()) {
                listener.addStickerView(stickers.get(position), position);
            }
        } else {
            showPack(0);
        }
        return view;
    }

    private void loadPacks() {
        packs.clear();
        packStickers.clear();
        try {
            // A TreeSet sorts the folder names and drops duplicates, so each asset pack appears
            // once, in name order.
            java.util.TreeSet<String> names = new java.util.TreeSet<>();
            for (String path : getActivity().getAssets().list("stickers")) {
                names.add(path.split("/")[0]);
            }
            for (String name : names) {
                List<GalleryItem> items = new ArrayList<>();
                String[] files = getActivity().getAssets().list("stickers/" + name);
                Arrays.sort(files);
                for (String file : files) {
                    items.add(GalleryItem.fromAsset(name, "stickers/" + name + "/" + file));
                }
                addPack(name, items);
            }
        } catch (IOException e) {
            packs.clear();
        }
        // Downloaded packs are the subfolders of this folder; if listFiles gives null, no
        // downloaded pack is added.
        File[] downloaded = AppUtils.getFile(getActivity(), "/s/", "", false).listFiles();
        if (downloaded != null) {
            Arrays.sort(downloaded);
            for (File pack : downloaded) {
                File[] files = pack.listFiles();
                // Plain files lying in that folder are skipped.
                if (files == null || !pack.isDirectory()) {
                    continue;
                }
                Arrays.sort(files);
                List<GalleryItem> items = new ArrayList<>();
                for (File file : files) {
                    items.add(GalleryItem.fromFile(pack.getName(), file.getAbsolutePath()));
                }
                addPack(pack.getName(), items);
            }
        }
        packAdapter.notifyDataSetChanged();
    }

    /**
     * Empty packs are left out so packs and packStickers stay the same length. A pack's icon is
     * its first sticker in sorted order; for example, a pack holding a.png and b.png shows a.png.
     */
    private void addPack(String name, List<GalleryItem> items) {
        if (items.isEmpty()) {
            return;
        }
        GalleryItem pack = new GalleryItem();
        pack.name = name;
        pack.assetPath = items.get(0).assetPath;
        pack.sdcardPath = items.get(0).sdcardPath;
        packs.add(pack);
        packStickers.add(items);
    }

    /**
     * An index outside the list leaves the grid empty and the selection unchanged.
     */
    private void showPack(int position) {
        stickers.clear();
        if (position >= 0 && position < packStickers.size()) {
            stickers.addAll(packStickers.get(position));
            packAdapter.setSelectedPosition(position);
        }
        stickerAdapter.notifyDataSetChanged();
    }

    /** The sticker view at that place of the shown pack, once laid out. */
    public View getStickerItemView(int tab, int index) {
        // The tab argument is not used. The result is null while that index of the grid has no
        // laid-out view.
        return stickerGrid == null || stickerGrid.getLayoutManager() == null ? null : stickerGrid.getLayoutManager().findViewByPosition(index);
    }

    /** Lists the packs again, with those downloaded since. */
    public void reloadStickers() {
        loadPacks();
        // Keeps the selected pack by index; a negative selection falls back to the first pack.
        showPack(Math.max(0, packAdapter.getSelectedPosition()));
    }

    /**
     * Matches the exact pack name, case-sensitive, and shows the first match.
     */
    public boolean selectStickerPack(String name) {
        for (int i = 0; i < packs.size(); i++) {
            if (packs.get(i).getName().equals(name)) {
                showPack(i);
                return true;
            }
        }
        return false;
    }
}
