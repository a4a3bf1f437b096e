/*
 * Serves one shared instance whose key is the app's package name, or an empty string when no
 * context is given.
 */
package com.fennolor.art.studio.security;

import android.content.Context;

/**
 * The key handed to the pack unpacker with each download; packs are plain zip archives.
 */
public class SecretProvider {
    private static final SecretProvider instance = new SecretProvider();

    public static SecretProvider getInstance() {
        return instance;
    }

    public String getKey(Context context) {
        return context == null ? "" : context.getPackageName();
    }
}
