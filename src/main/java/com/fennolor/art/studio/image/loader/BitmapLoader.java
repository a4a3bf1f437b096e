/*
 * Loads bitmaps from a file path or the app's assets, shrunk so that the longer side is at most
 * maxSize. File loads first read only the bounds and pick a power-of-two sample size to cut
 * memory, then decode and scale the rest of the way with fit. Asset loads decode at full size
 * before fit. loadScaledBitmap adds a rotation after loading.
 */
package com.fennolor.art.studio.image.loader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images no larger than a given side (-1 for no limit); null when one can't be read.
 */
public class BitmapLoader {

    /** Decodes the file down to maxSize and turns it by its orientation in degrees. */
    public static Bitmap loadScaledBitmap(String path, int maxSize, int orientation) {
        Bitmap bitmap = loadFromFile(path, maxSize);
        // Any multiple of 360, including 0 and -360, needs no turn, so the bitmap comes back as
        // decoded.
        if (bitmap == null || orientation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap loadFromFile(String path, int maxSize) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This pass reads only the width and height and allocates no pixels; a file that can't be
        // decoded leaves them at 0 or less, which gives null.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds, maxSize);
        options.inMutable = true;
        return fit(BitmapFactory.decodeFile(path, options), maxSize);
    }

    public static Bitmap loadFromAssets(Resources resources, String assetPath, int maxSize) {
        try (InputStream in = resources.getAssets().open(assetPath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            return fit(BitmapFactory.decodeStream(in, null, options), maxSize);
        } catch (IOException e) {
            return null;
        }
    }

    private static int sampleSize(BitmapFactory.Options bounds, int maxSize) {
        int sample = 1;
        if (maxSize > 0) {
            // Doubles while halving once more would still leave the longer side at least maxSize.
            // For example, 4000 by 3000 at maxSize 1000 goes to 2 (2000), then 4 (1000), and stops
            // before 8 (500), so the decode is about 1000 wide.
            while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSize) {
                sample *= 2;
            }
        }
        return sample;
    }

    private static Bitmap fit(Bitmap bitmap, int maxSize) {
        if (bitmap == null || maxSize <= 0 || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= maxSize) {
            return bitmap;
        }
        float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // The longer side becomes exactly maxSize and the other keeps the ratio, so 1500 by 1000
        // at maxSize 1000 gives 1000 by 667. Math.max keeps a very thin side from rounding to 0,
        // which createScaledBitmap would reject.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
