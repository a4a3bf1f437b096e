/*
 * Adds to the item transform the offset at which StickerView draws the sticker bitmap.
 */
package com.fennolor.art.studio.sticker;

import com.fennolor.art.studio.text.DecorateData;

/**
 * A sticker's place: its matrix, and where its bitmap is drawn under it.
 */
public class StickerData extends DecorateData {
    public float left;
    public float top;
}
