/*
 * Turns each event, save outcome or user flag set into one text line for AppLogger. For example,
 * logEvent(context, "share", "meme") logs "event share: meme".
 */
package com.fennolor.art.studio.community.analytics;

import android.content.Context;

import com.fennolor.art.studio.utils.AppLogger;

/**
 * Records what the user does, as events with an optional value, and user properties.
 */
public class Analytics {

    public static void logEvent(Context context, String event) {
        AppLogger.log("event " + event);
    }

    public static void logEvent(Context context, String event, String value) {
        AppLogger.log("event " + event + ": " + value);
    }

    /** The kinds of post the user has shared. */
    public static void setUserFlags(Context context, boolean troll, boolean meme, boolean memePoster) {
        // All three flags go into one line, for example "user troll=true meme=false
        // memePoster=false".
        AppLogger.log("user troll=" + troll + " meme=" + meme + " memePoster=" + memePoster);
    }

    /** Where a save went: to the gallery, then shared, for a meme. */
    public static void logSaveMessage(Context context, boolean saved, boolean shared, boolean meme) {
        AppLogger.log("save saved=" + saved + " shared=" + shared + " meme=" + meme);
    }
}
