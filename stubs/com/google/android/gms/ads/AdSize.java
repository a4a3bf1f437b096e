// Stand-in for Google Mobile Ads' AdSize (not served here): the standard banner sizes.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    /** The height follows the screen: 32 dp up to 400 dp high, 50 dp up to 720, else 90. */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeightInPixels(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int dp = height;
        if (height == -2) {
            float screenDp = context.getResources().getDisplayMetrics().heightPixels / density;
            dp = screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
        }
        return Math.round(dp * density);
    }
}
