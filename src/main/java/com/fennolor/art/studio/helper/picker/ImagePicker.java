/*
 * Turns the image returned by a picker Intent into a readable file path, stores it in the public
 * imagePath and then calls the listener. PathResolver is tried first. If it gives no path, or the
 * file cannot be read, the content is copied into a new cache file. If both fail, imagePath is
 * left unchanged and the listener is not called.
 */
package com.fennolor.art.studio.helper.picker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fennolor.art.studio.util.PathResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked image into a file path, copying it into the cache when its Uri names no file,
 * then tells its listener.
 */
public class ImagePicker {
    private final Activity activity;
    public String imagePath;
    private OnImagePickedListener listener;

    public interface OnImagePickedListener {
        void onImagePicked();
    }

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void setOnImagePickedListener(OnImagePickedListener listener) {
        this.listener = listener;
    }

    public void handleResult(Intent data) {
        // A cancelled pick or a missing Uri returns quietly and leaves imagePath unchanged.
        if (data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        String path = PathResolver.getPath(activity, uri);
        if (path == null || !new File(path).canRead()) {
            path = copyToCache(uri);
        }
        if (path != null) {
            imagePath = path;
            if (listener != null) {
                listener.onImagePicked();
            }
        }
    }

    private String copyToCache(Uri uri) {
        // The timestamp gives each copy a new file name. Earlier copies are not deleted here.
        File file = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis());
        try (InputStream in = activity.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            // openInputStream can return null, and that case is treated as a failed copy.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            // Stops at end of stream (-1) and also on a read of 0 bytes.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
