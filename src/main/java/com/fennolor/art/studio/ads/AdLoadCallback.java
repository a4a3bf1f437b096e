/*
 * This reports the result of loadNativeAd: loaded, or failed with a short reason such as premium.
 */
package com.fennolor.art.studio.ads;

public interface AdLoadCallback {
    void onAdFailed(String response);

    void onAdLoaded();
}
