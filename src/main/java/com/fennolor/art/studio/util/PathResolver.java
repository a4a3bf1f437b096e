/*
 * Turns a picked image's Uri into a file path. A file: Uri yields its path directly, and a
 * content: Uri is looked up in the provider's DATA column. Any other scheme, or a failed query,
 * gives null.
 */
package com.fennolor.art.studio.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file path behind a picked image's Uri, or null when it has none.
 */
public class PathResolver {
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // try-with-resources closes the cursor on every path; a null cursor is allowed and
            // simply not closed.
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // getColumnIndex returns -1 when the provider lacks the column, and that maps
                    // to null here.
                    return column >= 0 ? cursor.getString(column) : null;
                }
            } catch (RuntimeException e) {
                // A provider that rejects the query is treated as having no path.
                return null;
            }
        }
        return null;
    }
}
