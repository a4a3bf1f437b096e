/*
 * Sends debug messages to Logcat under one fixed tag; a null message prints as "null".
 */
package com.fennolor.art.studio.utils;

import android.util.Log;

public class AppLogger {
    public static void log(String message) {
        Log.d("PhotoFrameEditor", String.valueOf(message));
    }
}
