// Stand-in for StartApp's Mrec banner (not served here); the stand-in never fills one.
package com.startapp.sdk.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

public class Mrec extends FrameLayout {
    public Mrec(Context context) {
        super(context);
    }
}
