/*
 * Caches Typefaces by asset path, so each font is created from the assets only on its first
 * successful load.
 */
package com.fennolor.art.studio.text;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the app's font assets, loaded once each; null for a font that fails to load.
 */
public class FontLoader {
    private static final Map<String, Typeface> cache = new HashMap<>();

    public static Typeface load(Context context, String name) {
        // Locking on the map keeps concurrent callers from reading and writing the HashMap at the
        // same time.
        synchronized (cache) {
            Typeface typeface = cache.get(name);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), name);
                    cache.put(name, typeface);
                } catch (RuntimeException e) {
                    return null;
                }
            }
            return typeface;
        }
    }
}
