// Stand-in for Facebook Audience Network's NativeAd (not served here); the stand-in never fills one.
package com.facebook.ads;

import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * Abstract here; the library's NativeAd is a concrete, loadable class.
 */
public abstract class NativeAd extends NativeAdBase {
    public abstract void unregisterView();

    public abstract String getAdvertiserName();

    public abstract String getAdBodyText();

    public abstract String getAdSocialContext();

    public abstract boolean hasCallToAction();

    public abstract String getAdCallToAction();

    public abstract String getSponsoredTranslation();

    public abstract void registerViewForInteraction(View view, MediaView mediaView, ImageView iconView, List<View> clickableViews);
}
