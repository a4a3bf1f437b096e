/*
 * Wraps one private SharedPreferences file with a getter and a setter for each setting. Every read
 * has a default for keys never written: false for the flags and 0 for the counters. Every write
 * uses apply(), which updates the in-memory values at once and saves to disk in the background, so
 * a read right after a set already sees the new value. shouldScrollFooter is the only method that
 * both reads and writes.
 */
package com.fennolor.art.studio.ui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: premium, launch counters and the tutorial flags.
 */
public class PreferenceUtils {
    /**
     * Changing this file name would make every setting read as its default again.
     */
    private static final String PREFS = "app_preferences";

    /**
     * Android caches SharedPreferences by name, so repeated calls return the same instance rather
     * than reopening the file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Premium (the subscription that removes the ads). */
    public static boolean isPremium(Context context) {
        // Reads false until setPremium has stored a value.
        return prefs(context).getBoolean("premium", false);
    }

    public static void setPremium(Context context, boolean premium) {
        prefs(context).edit().putBoolean("premium", premium).apply();
    }

    public static int getMakeMemeCount(Context context) {
        return prefs(context).getInt("make_meme_count", 0);
    }

    public static void setMakeMemeCount(Context context, int count) {
        // Stores the count exactly as given; incrementing it is up to the caller.
        prefs(context).edit().putInt("make_meme_count", count).apply();
    }

    public static int getOpenCount(Context context) {
        return prefs(context).getInt("open_count", 0);
    }

    public static int getSavedVersionCode(Context context) {
        return prefs(context).getInt("saved_version_code", 0);
    }

    public static void setSavedVersionCode(Context context, int versionCode) {
        // Whatever int the caller passes is kept; the getter returns 0 when nothing has been
        // saved.
        prefs(context).edit().putInt("saved_version_code", versionCode).apply();
    }

    public static boolean isHomeTutorialShown(Context context) {
        return prefs(context).getBoolean("home_tutorial", false);
    }

    public static void setHomeTutorialShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean("home_tutorial", shown).apply();
    }

    public static boolean isStickerTutorialShown(Context context) {
        return prefs(context).getBoolean("sticker_tutorial", false);
    }

    public static void setStickerTutorialShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean("sticker_tutorial", shown).apply();
    }

    public static boolean isStickerTabTutorialShown(Context context) {
        return prefs(context).getBoolean("sticker_tab_tutorial", false);
    }

    public static void setStickerTabTutorialShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean("sticker_tab_tutorial", shown).apply();
    }

    /** True once: the editor's footer shows its scroll hint the first time only. */
    public static boolean shouldScrollFooter(Context context) {
        // Defaults to true, so on a fresh install the first call returns true and writes false,
        // and every later call returns false.
        boolean scroll = prefs(context).getBoolean("scroll_footer", true);
        if (scroll) {
            prefs(context).edit().putBoolean("scroll_footer", false).apply();
        }
        return scroll;
    }
}
