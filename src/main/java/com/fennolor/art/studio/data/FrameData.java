/*
 * A fixed list of three overlay textures, each a gallery item with a display name and a path under
 * the app's overlays assets folder.
 */
package com.fennolor.art.studio.data;

import com.fennolor.art.studio.model.GalleryItem;

import java.util.Arrays;
import java.util.List;

/**
 * The overlay textures shipped with the app.
 */
public class FrameData {
    public static List<GalleryItem> overlayItems = Arrays.asList(
            GalleryItem.fromAsset("Sun", "overlays/1.png"),
            GalleryItem.fromAsset("Sky", "overlays/2.png"),
            GalleryItem.fromAsset("Rose", "overlays/3.png"));
}
