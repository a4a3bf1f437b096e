/*
 * A static holder for the content catalog, shared across the app.
 */
package com.fennolor.art.studio.utils;

import com.fennolor.art.studio.model.Catalog;

public class AppState {
    /** The catalog of the content server; null until the sync has loaded it. */
    public static Catalog catalog;
}
