/*
 * Lets the shop's list report back: a choice comes with its item and position, a removal with its
 * name.
 */
package com.fennolor.art.studio.model;

/**
 * The shop's host: a pack was chosen (to download or to use), or a downloaded one removed.
 */
public interface PatternSelectListener {
    void onItemSelected(GalleryItem item, int position);

    void onItemDeleted(String name);
}
