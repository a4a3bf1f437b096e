/*
 * Shared catalog load flag, written by CatalogSync on the main thread.
 */
package com.fennolor.art.studio.ads.sync;

public class SyncState {
    /** 0 while the catalog loads, 1 loaded, 2 failed. */
    public static int status;
}
