/*
 * Holds the two lists of packs. The getters return the live lists, so callers add to them directly
 * and every reader sees the same objects.
 */
package com.fennolor.art.studio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker and frame packs the content server offers.
 */
public class Catalog {
    private final List<GalleryItem> stickerPacks = new ArrayList<>();
    private final List<GalleryItem> framePacks = new ArrayList<>();

    public List<GalleryItem> getStickerPacks() {
        return stickerPacks;
    }

    public List<GalleryItem> getFramePacks() {
        return framePacks;
    }
}
