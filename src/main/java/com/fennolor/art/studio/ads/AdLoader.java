/*
 * Every banner-style load goes through loadInto, which replaces the container's contents with a
 * new AdView of the given size and requests an ad. The result arrives on the ad listener: native
 * loads report through the caller's callback, while loadSponsoredAd only hides its container on
 * failure. The interstitial is loaded on demand and shown as soon as it loads, so it can appear
 * some time after the call.
 */
package com.fennolor.art.studio.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fennolor.art.studio.ui.PreferenceUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The app's ads: native and banner ads in their containers, and the interstitial between screens.
 * Premium users get no native ad and no interstitial; the banners' callers leave them out first.
 */
public class AdLoader {

    public static void loadNativeAd(Activity activity, final ViewGroup container, final AdLoadCallback callback) {
        if (PreferenceUtils.isPremium(activity)) {
            // Premium fails at once with the reason premium, so the caller takes its no-ad path
            // without any request being made.
            callback.onAdFailed("premium");
            return;
        }
        // The native slot is served as a medium rectangle banner.
        loadInto(activity, container, AdSize.MEDIUM_RECTANGLE, new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                callback.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                callback.onAdFailed("error " + errorCode);
            }
        });
    }

    /** The second try for the home screen's native slot, from the other network. */
    public static void loadFallbackNativeAd(Activity activity, RelativeLayout container, int type, final NativeAdCallback callback) {
        if (PreferenceUtils.isPremium(activity)) {
            callback.onAdFailed();
            return;
        }
        // This slot gets a standard banner size.
        loadInto(activity, container, AdSize.BANNER, new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                callback.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                callback.onAdFailed();
            }
        });
    }

    /** A banner in the container, which is hidden when none comes. */
    public static void loadSponsoredAd(Context context, final FrameLayout container, int type) {
        loadInto(context, container, AdSize.BANNER, new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Only failure is handled here; a loaded banner simply appears in the container,
                // which stays visible.
                container.setVisibility(View.GONE);
            }
        });
    }

    private static void loadInto(Context context, ViewGroup container, AdSize size, com.google.android.gms.ads.AdListener listener) {
        AdView adView = new AdView(context);
        adView.setAdSize(size);
        adView.setAdListener(listener);
        // Clearing first keeps at most one ad per container when a load is repeated.
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /** Shows an interstitial when one comes; the listener hears the end in every case. */
    public static void showInterstitialAd(Activity activity, final AdListener listener) {
        if (PreferenceUtils.isPremium(activity)) {
            if (listener != null) {
                listener.onAdDismissed();
            }
            return;
        }
        // A new interstitial is created on every call; nothing is cached between calls.
        final InterstitialAd interstitial = new InterstitialAd(activity);
        interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                // It is shown from onAdLoaded, so it appears whenever the load finishes.
                interstitial.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load is treated as a close, so the listener still hears the end.
                onAdClosed();
            }

            @Override
            public void onAdClosed() {
                if (listener != null) {
                    listener.onAdDismissed();
                }
            }
        });
        interstitial.loadAd(new AdRequest.Builder().build());
    }
}
