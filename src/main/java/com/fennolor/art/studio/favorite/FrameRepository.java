/*
 * Builds a fixed list of four asset frames once. A list from Arrays.asList cannot grow or shrink,
 * and each frame's place in it is its index.
 */
package com.fennolor.art.studio.favorite;

import com.fennolor.art.studio.model.GalleryItem;

import java.util.Arrays;
import java.util.List;

/**
 * The frames shipped with the app, in the order the editor's frame list gives them.
 */
public class FrameRepository {
    public static List<GalleryItem> frames = Arrays.asList(
            GalleryItem.fromAsset("Rose", "frames/1.png"),
            GalleryItem.fromAsset("Ocean", "frames/2.png"),
            GalleryItem.fromAsset("Forest", "frames/3.png"),
            GalleryItem.fromAsset("Sunset", "frames/4.png"));
}
