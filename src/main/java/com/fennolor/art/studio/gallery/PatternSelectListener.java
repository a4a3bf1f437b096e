/*
 * Callbacks from the pack browser to its host: a pack was picked at a list index, plus position
 * and pack-name changes.
 */
package com.fennolor.art.studio.gallery;

import com.fennolor.art.studio.model.GalleryItem;

/**
 * The home screen as the pack browser sees it: a pack was picked.
 */
public interface PatternSelectListener {
    void onPatternSelected(GalleryItem item, int position);

    void onPositionChanged(int position);

    void onPackChanged(String packName);
}
