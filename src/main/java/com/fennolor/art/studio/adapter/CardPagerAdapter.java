/*
 * Reuses the pattern overlay adapter unchanged, turning selection on or off through setSelectable
 * and accepting a favourite flag that has no effect.
 */
package com.fennolor.art.studio.adapter;

import android.content.Context;

import com.fennolor.art.studio.model.GalleryItem;

import java.util.List;

/**
 * The editor's overlay strip: thumbnails of which one stays selected.
 */
public class CardPagerAdapter extends PatternOverlayAdapter {

    public CardPagerAdapter(List<GalleryItem> items, Context context, int itemLayout) {
        super(items, context, itemLayout);
    }

    /** No overlay is a favourite, so the marker never shows. */
    public void setShowFavorite(boolean show) {
    }

    public void setSelectable(boolean selectable) {
        setSelectionEnabled(selectable);
    }
}
