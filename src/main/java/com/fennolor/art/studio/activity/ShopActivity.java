/*
 * Builds four pages over the same pack list, one per tab, each told its tab index, whether it
 * shows frames, and its online type; the pages call back through PatternSelectListener. Selecting
 * a downloaded pack (status 2) returns its name to the caller, a locked pack only shows a toast,
 * and any other pack starts a download into the frame or sticker folder. Downloads and deletions
 * update the matching entries of the shared catalog, then redraw the pages. Every exit returns
 * RESULT_OK with is_download_completed.
 */
package com.fennolor.art.studio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.download.ResourceDownloader;
import com.fennolor.art.studio.filter.StickerFrameFragment;
import com.fennolor.art.studio.model.GalleryItem;
import com.fennolor.art.studio.model.PatternSelectListener;
import com.fennolor.art.studio.utils.AppState;
import com.fennolor.art.studio.utils.AppUtils;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The sticker or frame shop: the catalog's packs in tabs (all, downloaded, new, hot). A pack not on
 * the device downloads; a downloaded one is used, which closes the shop with its name.
 */
public class ShopActivity extends AppCompatActivity implements PatternSelectListener {
    /**
     * These are the tab titles by index, and the index is also the type passed to each page. Index
     * 1 titles the downloaded tab, which is the page type refreshPages reloads after a download.
     */
    private static final int[] TITLES = {R.string.shop_all, R.string.shop_downloaded, R.string.shop_new, R.string.shop_hot};
    /**
     * Online type per tab, in the same order as TITLES; only the last tab gets a non-empty value.
     */
    private static final String[] ONLINE_TYPES = {"", "", "", "hot"};
    private boolean frameShop;
    /**
     * This becomes true once any pack is downloaded or removed during this visit, and it is sent
     * back on every exit so the caller can tell whether the packs on the device changed.
     */
    private boolean downloadCompleted;
    /**
     * A new list of the catalog's packs as gallery items, handed to all four pages through their
     * arguments.
     */
    private ArrayList<GalleryItem> packs;
    private final List<StickerFrameFragment> pages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        frameShop = getIntent().getBooleanExtra("is_frame_shop", false);
        ((TextView) findViewById(R.id.txt_shop_title)).setText(frameShop ? R.string.shop_frames : R.string.shop_stickers);
        findViewById(R.id.imb_shop_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        packs = new ArrayList<>(AppUtils.toGalleryItems(frameShop ? AppState.catalog.getFramePacks() : AppState.catalog.getStickerPacks()));
        for (int type = 0; type < TITLES.length; type++) {
            StickerFrameFragment page = new StickerFrameFragment();
            Bundle args = new Bundle();
            args.putInt("type", type);
            args.putBoolean("is_frame", frameShop);
            // The key depends on the shop kind, so a page reads frame_list or sticker_list to
            // match its is_frame flag.
            args.putParcelableArrayList(frameShop ? "frame_list" : "sticker_list", packs);
            args.putString("online_type", ONLINE_TYPES[type]);
            page.setArguments(args);
            pages.add(page);
        }
        ViewPager pager = findViewById(R.id.vpg_shop);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
        // The limit equals the page count, so no page is torn down while swiping; refreshPages
        // still skips any page whose view does not exist.
        pager.setOffscreenPageLimit(TITLES.length);
        ((TabLayout) findViewById(R.id.tab_shop)).setupWithViewPager(pager);
    }

    @Override
    public void onItemSelected(final GalleryItem item, int position) {
        // Status 2 marks a pack already on the device, the value markDownloaded sets. Using it
        // ends the shop with the pack name under is_use_sticker, along with the download flag.
        if (item.getStatus() == 2) {
            setResult(RESULT_OK, result().putExtra("is_use_sticker", item.getName()));
            finish();
        } else if (item.isLocked()) {
            Toast.makeText(this, R.string.shop_locked, Toast.LENGTH_SHORT).show();
        } else {
            // The target folder is the pack name under /f/ for frames or /s/ for stickers; /f/ is
            // also where PatternManager lists downloaded frame packs.
            final File dir = AppUtils.getFile(this, frameShop ? "/f/" : "/s/", item.getName(), false);
            new ResourceDownloader(this, new ResourceDownloader.DownloadListener() {
                @Override
                public void onCompleted() {
                    // This runs only on success; a failed download changes no state.
                    markDownloaded(item, dir.getAbsolutePath());
                }

                @Override
                public void onFailed() {
                }

                @Override
                public void onFilesLoaded(List<String> files) {
                }
            }).download(item.url, dir);
        }
    }

    @Override
    public void onItemDeleted(String name) {
        // A removal counts as a change too, so the caller learns the packs on the device differ.
        downloadCompleted = true;
        for (GalleryItem pack : catalogPacks()) {
            if (pack.getName().equals(name)) {
                // Status 1 with no path puts a catalog entry back to not downloaded. Matching is
                // by name, so every entry with that name is reset.
                pack.setStatus(1);
                pack.sdcardPath = null;
            }
        }
        refreshPages(false);
    }

    private void markDownloaded(GalleryItem item, String path) {
        downloadCompleted = true;
        // The tapped item and every catalog entry of the same name get status 2 and the path, so
        // the other pages see the pack as downloaded.
        item.setStatus(2);
        item.type = 2;
        item.sdcardPath = path;
        for (GalleryItem pack : catalogPacks()) {
            if (pack.getName().equals(item.getName())) {
                pack.setStatus(2);
                pack.sdcardPath = path;
            }
        }
        // true makes the downloaded tab reload, so the new pack appears there; the other tabs are
        // only redrawn.
        refreshPages(true);
    }

    private List<GalleryItem> catalogPacks() {
        return frameShop ? AppState.catalog.getFramePacks() : AppState.catalog.getStickerPacks();
    }

    /** A removed pack keeps its row on the downloaded tab, which then offers it for download. */
    private void refreshPages(boolean reloadDownloaded) {
        for (StickerFrameFragment page : pages) {
            if (page.getView() != null) {
                if (page.getPageType() == 1 && reloadDownloaded) {
                    page.reloadStickers();
                } else {
                    page.refreshAll();
                }
            }
        }
    }

    private Intent result() {
        return new Intent().putExtra("is_download_completed", downloadCompleted);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, result());
        finish();
    }

}
