/*
 * Keeps a static, shared list of pack-and-position entries that the home screen's favourite row
 * reads. The list starts empty, so nothing is offered until code adds entries.
 */
package com.fennolor.art.studio.favorite;

import java.util.ArrayList;
import java.util.List;

/**
 * Sticker packs offered in the home screen's favourite row in place of its frames. None is offered
 * now, so the row opens its frames.
 */
public class FavoriteStickers {
    public static List<Entry> items = new ArrayList<>();
    /** With one entry: each favourite position opens that sticker of the pack. */
    public static boolean usePositionIndex;

    /**
     * An immutable pair of a pack name and a sticker position, both fixed at construction.
     */
    public static class Entry {
        private final String packName;
        private final int position;

        public Entry(String packName, int position) {
            this.packName = packName;
            this.position = position;
        }

        public String getPackName() {
            return packName;
        }

        public int getPosition() {
            return position;
        }
    }
}
