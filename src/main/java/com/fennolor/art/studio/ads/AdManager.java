/*
 * A single shared object reporting which ad network serves and whether video ads are ready; every
 * answer is fixed: AdMob always, and never a ready video.
 */
package com.fennolor.art.studio.ads;

/**
 * Which ad network serves, and whether a rewarded video is ready. The ad networks answer no fill
 * here, so no video is ever ready.
 */
public class AdManager {
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    /** AdMob serves the native ads; Facebook Audience Network is the other. */
    public boolean isMediaAdmob() {
        return true;
    }

    public boolean isVideoAdReady() {
        return false;
    }

    public boolean isBackupVideoAdReady() {
        return false;
    }
}
