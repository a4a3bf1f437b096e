/*
 * Fetches the catalog JSON on a background thread and parses its sticker and frame packs into a
 * Catalog. Then, on the main thread, it stores the catalog in AppState, sets SyncState.status and
 * broadcasts the result within the app's own package. Any download or parse error, or a missing
 * content URL, yields a null catalog and status 2. start returns before any work is done, so
 * callers read SyncState.status or wait for the broadcast.
 */
package com.fennolor.art.studio.ads.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fennolor.art.studio.model.Catalog;
import com.fennolor.art.studio.model.GalleryItem;
import com.fennolor.art.studio.network.AdsNetwork;
import com.fennolor.art.studio.utils.AppState;
import com.fennolor.art.studio.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Loads the catalog from the content server at app start, then broadcasts PROCESS_RESPONSE with
 * status 1 (loaded) or 2 (failed).
 */
public class CatalogSync {
    public static final String ACTION = "com.fennolor.art.studio.PROCESS_RESPONSE";

    public static void start(final Context context) {
        // Reset first so that readers see the loading state until the posted result lands.
        SyncState.status = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Catalog catalog = null;
                try {
                    String url = AdsNetwork.getContentUrl("catalog.json");
                    if (url != null) {
                        catalog = parse(context, new String(download(url), "UTF-8"));
                    }
                } catch (IOException | JSONException e) {
                    // One bad pack or field fails the whole catalog; no partial result is kept.
                    catalog = null;
                }
                final Catalog result = catalog;
                // Posting to the main looper makes the AppState write, the status change and the
                // broadcast happen in that order on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AppState.catalog = result;
                        SyncState.status = result != null ? 1 : 2;
                        // setPackage limits delivery to receivers in this app.
                        Intent intent = new Intent(ACTION).addCategory(Intent.CATEGORY_DEFAULT).setPackage(context.getPackageName());
                        context.sendBroadcast(intent.putExtra("status", SyncState.status));
                    }
                });
            }
        }).start();
    }

    /**
     * Reads the whole body into memory in 8 KB chunks, and always disconnects, even when reading
     * throws.
     */
    static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    static Catalog parse(Context context, String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        Catalog catalog = new Catalog();
        // Both arrays are required: a missing key throws JSONException, and start then reports
        // failure.
        readPacks(context, "/s/", root.getJSONArray("stickerPacks"), catalog.getStickerPacks());
        readPacks(context, "/f/", root.getJSONArray("framePacks"), catalog.getFramePacks());
        return catalog;
    }

    /** Packs already on the device are marked downloaded, with their folder. */
    private static void readPacks(Context context, String folder, JSONArray array, List<GalleryItem> packs) throws JSONException {
        // name, thumb and url are required. onlineType defaults to an empty string, and locked and
        // flagged default to false.
        for (int i = 0; i < array.length(); i++) {
            JSONObject pack = array.getJSONObject(i);
            GalleryItem item = new GalleryItem();
            item.name = pack.getString("name");
            item.type = 1;
            item.thumbUrl = AdsNetwork.getContentUrl(pack.getString("thumb"));
            item.url = AdsNetwork.getContentUrl(pack.getString("url"));
            item.onlineType = pack.optString("onlineType", "");
            item.locked = pack.optBoolean("locked");
            item.flagged = pack.optBoolean("flagged");
            java.io.File dir = AppUtils.getFile(context, folder, item.name, false);
            // Status 2 marks a pack whose local folder, found by name under /s/ or /f/, already
            // exists.
            if (dir.isDirectory()) {
                item.status = 2;
                item.sdcardPath = dir.getAbsolutePath();
            }
            packs.add(item);
        }
    }
}
