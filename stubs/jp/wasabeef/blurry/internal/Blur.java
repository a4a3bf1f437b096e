// Stand-in for Blurry's Blur (not served here): scales the source to the factor's size and sampling,
// blurs it with a box blur of the factor's radius (three passes approach a gaussian), tints it with
// the factor's colour, and scales it back.
package jp.wasabeef.blurry.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public final class Blur {

    private Blur() {
    }

    public static Bitmap of(Context context, Bitmap source, BlurFactor factor) {
        // A size that rounds down to zero gives a 1-pixel bitmap here, where Blurry's Blur returns
        // null.
        int width = Math.max(1, factor.width / Math.max(1, factor.sampling));
        int height = Math.max(1, factor.height / Math.max(1, factor.sampling));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scales the source to fill the small bitmap, whereas Blurry scales by 1/sampling whatever
        // the source's own size.
        canvas.scale((float) width / source.getWidth(), (float) height / source.getHeight());
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (factor.color != 0) {
            paint.setColorFilter(new PorterDuffColorFilter(factor.color, PorterDuff.Mode.SRC_ATOP));
        }
        canvas.drawBitmap(source, 0, 0, paint);
        // The radius shrinks with the sampling here (25 at sampling 4 gives 6), whereas Blurry
        // blurs the small bitmap with the full radius.
        int radius = Math.max(0, factor.radius / Math.max(1, factor.sampling));
        if (radius > 0) {
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(pixels, width, height, radius, true);
                boxBlur(pixels, width, height, radius, false);
            }
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        if (factor.sampling > 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, factor.width, factor.height, true);
        }
        return bitmap;
    }

    private static void boxBlur(int[] pixels, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[horizontal ? l * width + i : i * width + l];
            }
            long a = 0, r = 0, g = 0, b = 0;
            int count = 0;
            for (int i = -radius; i <= radius; i++) {
                if (i >= 0 && i < length) {
                    int p = line[i];
                    a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    count++;
                }
            }
            for (int i = 0; i < length; i++) {
                pixels[horizontal ? l * width + i : i * width + l] =
                        (int) (a / count) << 24 | (int) (r / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
                int out = i - radius;
                int in = i + radius + 1;
                if (out >= 0) {
                    int p = line[out];
                    a -= p >>> 24; r -= (p >> 16) & 0xff; g -= (p >> 8) & 0xff; b -= p & 0xff;
                    count--;
                }
                if (in < length) {
                    int p = line[in];
                    a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    count++;
                }
            }
        }
    }
}
