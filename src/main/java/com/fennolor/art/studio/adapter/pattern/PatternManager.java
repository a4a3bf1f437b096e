/*
 * init must run before any selection: it rebuilds the item list and the adapter, and its click
 * listener routes taps into select. Downloaded frames come from each folder under /f/, with
 * folders and files sorted by name and each frame named after its folder. select highlights the
 * row, decodes the bitmap synchronously from the file or the asset, stores it in patternBitmap and
 * reports it through the callback.
 */
package com.fennolor.art.studio.adapter.pattern;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.adapter.PatternOverlayAdapter;
import com.fennolor.art.studio.favorite.FrameRepository;
import com.fennolor.art.studio.image.loader.BitmapLoader;
import com.fennolor.art.studio.model.GalleryItem;
import com.fennolor.art.studio.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The editor's frames: "no frame", the frames shipped with the app, then the frames of the
 * downloaded packs. A choice decodes the frame and reports it, null for no frame.
 */
public class PatternManager {
    private final Activity activity;
    private final PatternCallback callback;
    private final List<GalleryItem> items = new ArrayList<>();
    public PatternOverlayAdapter adapter;
    /**
     * This holds the last chosen frame's bitmap; it is null after choosing an entry with no file
     * or asset path, or when decoding yields nothing.
     */
    public Bitmap patternBitmap;

    public interface PatternCallback {
        void onProgressChanged(int progress);

        void onLoadStarted();

        void onBitmapLoaded(Bitmap pattern);

        void onPatternSelected(int position, Bitmap pattern);
    }

    public PatternManager(Activity activity, PatternCallback callback, LinearLayout patternContainer, LinearLayout colorContainer,
                          RecyclerView colorRecycler, int colorHighlight, int colorAccent) {
        this.activity = activity;
        this.callback = callback;
    }

    public void init(Context context, int colorHighlight, int colorAccent, boolean showNone) {
        items.clear();
        if (showNone) {
            // The no-frame entry takes its thumbnail from the bundled assets. When shown it is the
            // first row, which shifts every other index by one.
            GalleryItem none = GalleryItem.fromAsset(context.getString(R.string.no_frame), null);
            none.thumbUrl = "file:///android_asset/frames/none.png";
            items.add(none);
        }
        // The shipped frames come next, in FrameRepository's order; selectAssetPattern finds them
        // again with indexOf.
        items.addAll(FrameRepository.frames);
        // listFiles returns null when the folder is missing or cannot be read, hence the check.
        File[] packs = AppUtils.getFile(context, "/f/", "", false).listFiles();
        if (packs != null) {
            // listFiles returns files in no set order, so sorting is what keeps the order stable;
            // for example, packs a and b list all of a's frames first.
            Arrays.sort(packs);
            for (File pack : packs) {
                for (File frame : framesOf(pack)) {
                    items.add(GalleryItem.fromFile(pack.getName(), frame.getAbsolutePath()));
                }
            }
        }
        adapter = new PatternOverlayAdapter(items, context, R.layout.item_frame_main);
        adapter.setSelectionEnabled(true);
        adapter.setOnItemClickListener(new PatternOverlayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GalleryItem item, int position) {
                select(position);
            }
        });
    }

    private static File[] framesOf(File pack) {
        File[] files = pack.listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private void select(int position) {
        // Out-of-range positions do nothing, including the -1 that indexOf gives for a frame not
        // in the list.
        if (position < 0 || position >= items.size()) {
            return;
        }
        adapter.setSelectedPosition(position);
        GalleryItem item = items.get(position);
        // onLoadStarted comes before decoding, onBitmapLoaded only for a decoded bitmap, and
        // onPatternSelected always, with null for no frame or a failed decode.
        callback.onLoadStarted();
        Bitmap bitmap = null;
        // A downloaded file takes precedence over an asset path, and both loaders are given -1 as
        // the size.
        if (item.sdcardPath != null) {
            bitmap = BitmapLoader.loadFromFile(item.sdcardPath, -1);
        } else if (item.assetPath != null) {
            bitmap = BitmapLoader.loadFromAssets(activity.getResources(), item.assetPath, -1);
        }
        patternBitmap = bitmap;
        if (bitmap != null) {
            callback.onBitmapLoaded(bitmap);
        }
        callback.onPatternSelected(position, bitmap);
    }

    /** The first frame of the downloaded pack. */
    public void selectSdcardPattern(String packName) {
        for (int i = 0; i < items.size(); i++) {
            // This matches on the folder name given to every frame of a pack, so the first match
            // is the pack's first frame in sorted order.
            if (items.get(i).sdcardPath != null && items.get(i).getName().equals(packName)) {
                select(i);
                return;
            }
        }
    }

    /** The frame at that position among those shipped with the app. */
    public void selectAssetPattern(String pack, int position) {
        // A position past the end clamps to the last shipped frame; for example, 12 with 10 frames
        // selects the tenth.
        select(items.indexOf(FrameRepository.frames.get(Math.min(position, FrameRepository.frames.size() - 1))));
    }

    /** The item at index, or with a negative index the shipped frame at defaultPosition. */
    public void selectPattern(int index, int defaultPosition) {
        if (index >= 0) {
            select(index);
        } else {
            selectAssetPattern(null, defaultPosition);
        }
    }
}
