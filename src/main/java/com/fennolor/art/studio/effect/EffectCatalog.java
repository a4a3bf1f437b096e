/*
 * Lists the adjust screen's light and texture effects as parallel resource arrays, where index 0
 * is the empty choice. It also has a thumbnail decoder and a helper to check free heap before
 * effect images load. The light image array is the same array object as its thumbnails, and the
 * texture image array the same as its thumbnails.
 */
package com.fennolor.art.studio.effect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cas.emoji.background.editor.R;

/**
 * The effects of the adjust screen. Light effects (screen-blended) have their thumbnails in
 * overlayThumbs and their images in textureResIds; textures have their thumbnails in textureThumbs,
 * their images in overlayResIds and their blend modes in blendModes. Index 0 is none.
 */
public class EffectCatalog {
    public static final int blendMultiply = 1;
    public static final int blendOverlay = 2;

    public static int[] overlayThumbs = {R.drawable.no_pattern_frame, R.drawable.light_warm, R.drawable.light_cool, R.drawable.light_pink};
    /**
     * An alias, not a copy, so changing an entry in one changes the other.
     */
    public static int[] textureResIds = overlayThumbs;
    public static int[] textureThumbs = {R.drawable.no_pattern_frame, R.drawable.texture_paper, R.drawable.texture_grunge, R.drawable.texture_film};
    public static int[] overlayResIds = textureThumbs;
    /**
     * One entry for each texture index. Index 0 is 0 for none, and the others are blendMultiply or
     * blendOverlay.
     */
    public static int[] blendModes = {0, blendMultiply, blendOverlay, blendMultiply};

    /** Set by the compare mode: effects past the free ones are shown too. */
    public static boolean compareMode;

    public interface ReadyCallback {
        void onReady();
    }

    public interface ProgressCallback {
        void onProgress();
    }

    public interface CompletionCallback {
        void onComplete();
    }

    /** Decodes an effect's thumbnail at the size asked. */
    public static class ThumbLoader {
        private final Activity activity;

        ThumbLoader(Activity activity) {
            this.activity = activity;
        }

        public Bitmap load(int resId, int size) {
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resId);
            // Scales to a square, size by size, whatever the source ratio. When the resource does
            // not decode to a bitmap, the result is null and nothing is scaled.
            return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, size, size, true);
        }
    }

    public static ThumbLoader createLoader(Activity activity) {
        return new ThumbLoader(activity);
    }

    /** The catalog is built from resources, so a new activity finds it as it is. */
    public static void reload(Activity activity) {
    }

    /** The memory left for effect images, in bytes. */
    public static double memoryBudget() {
        Runtime runtime = Runtime.getRuntime();
        // The heap ceiling minus what is in use now, which is total minus free. With a max of 256
        // MB, a total of 100 MB and 20 MB free, this gives 176 MB.
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }
}
