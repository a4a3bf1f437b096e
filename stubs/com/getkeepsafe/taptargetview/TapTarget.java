// Stand-in for TapTargetView's TapTarget (not served here): the options the app sets, kept for TapTargetView.
package com.getkeepsafe.taptargetview;

import android.graphics.Typeface;
import android.view.View;

public class TapTarget {
    final View view;
    final String title;
    final String description;
    int outerCircleColorRes = android.R.color.black;
    float outerCircleAlpha = 0.96f;
    int targetCircleColorRes = android.R.color.white;
    int titleTextSize = 20;
    int titleTextColorRes = android.R.color.white;
    int descriptionTextSize = 18;
    int descriptionTextColorRes = android.R.color.white;
    int dimColorRes = android.R.color.black;
    Typeface typeface = Typeface.DEFAULT;
    boolean drawShadow;
    boolean cancelable = true;
    boolean tintTarget = true;
    boolean transparentTarget;
    int targetRadius = 44;

    private TapTarget(View view, String title, String description) {
        this.view = view;
        this.title = title;
        this.description = description;
    }

    public static TapTarget forView(View view, String title, String description) {
        return new TapTarget(view, title, description);
    }

    public TapTarget outerCircleColor(int colorRes) { outerCircleColorRes = colorRes; return this; }
    /**
     * Any alpha is kept; the library rejects values outside 0 to 1.
     */
    public TapTarget outerCircleAlpha(float alpha) { outerCircleAlpha = alpha; return this; }
    public TapTarget targetCircleColor(int colorRes) { targetCircleColorRes = colorRes; return this; }
    /**
     * Negative sizes are kept; the library rejects them.
     */
    public TapTarget titleTextSize(int sp) { titleTextSize = sp; return this; }
    public TapTarget titleTextColor(int colorRes) { titleTextColorRes = colorRes; return this; }
    public TapTarget descriptionTextSize(int sp) { descriptionTextSize = sp; return this; }
    public TapTarget descriptionTextColor(int colorRes) { descriptionTextColorRes = colorRes; return this; }
    public TapTarget textColor(int colorRes) { titleTextColorRes = colorRes; descriptionTextColorRes = colorRes; return this; }
    /**
     * A null typeface is kept here; the library throws on null.
     */
    public TapTarget textTypeface(Typeface typeface) { this.typeface = typeface; return this; }
    public TapTarget dimColor(int colorRes) { dimColorRes = colorRes; return this; }
    public TapTarget drawShadow(boolean draw) { drawShadow = draw; return this; }
    public TapTarget cancelable(boolean value) { cancelable = value; return this; }
    public TapTarget tintTarget(boolean tint) { tintTarget = tint; return this; }
    public TapTarget transparentTarget(boolean transparent) { transparentTarget = transparent; return this; }
    public TapTarget targetRadius(int dp) { targetRadius = dp; return this; }
}
