/*
 * Callbacks by which the sticker panel and colour list pass a chosen item, colour or colour code
 * back.
 */
package com.fennolor.art.studio.sticker;

import com.fennolor.art.studio.model.GalleryItem;

/**
 * The editor as the sticker panel and the colour list see it.
 */
public interface PatternSelectListener {
    void addStickerView(GalleryItem item, int position);

    void onColorSelected(int color);

    void onColorCodeSelected(String colorCode);
}
