/*
 * Callback reporting the outcome of a native ad load: success or failure.
 */
package com.fennolor.art.studio.ads;

public interface NativeAdCallback {
    void onAdLoaded();

    void onAdFailed();
}
