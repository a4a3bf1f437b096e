// Stand-in for StartApp's NativeAdDetails (not served here); the stand-in never fills one.
package com.startapp.sdk.ads.nativead;

import android.view.View;

public interface NativeAdDetails {
    String getSecondaryImageUrl();

    String getImageUrl();

    String getTitle();

    String getDescription();

    boolean isApp();

    void registerViewForInteraction(View view);
}
