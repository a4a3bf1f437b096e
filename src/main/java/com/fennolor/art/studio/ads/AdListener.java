/*
 * Callers continue in onAdDismissed after an interstitial closes, fails, or is skipped.
 */
package com.fennolor.art.studio.ads;

/**
 * Told when an interstitial is over: closed, or never shown.
 */
public abstract class AdListener {
    public abstract void onAdDismissed();
}
