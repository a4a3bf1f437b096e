/*
 * Runs on a background thread. It unzips the archive named by the third argument, found in the
 * directory given as the second argument, into a sibling folder named after the archive without
 * its ".io". It records each written file path. On the main thread it passes the list, when there
 * is one, to the callback, then always signals completion. A shared success flag is set only when
 * at least one file was written.
 */
package com.fennolor.art.studio.download;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a downloaded pack (a plain zip archive) into the folder of its name next to it. The
 * arguments are the key, the directory and the archive's file name.
 */
class ExtractTask extends AsyncTask<String, Void, List<String>> {
    /**
     * Replaced by setSuccessFlag so the caller can read the outcome. It stays false on an I/O
     * error or an empty archive.
     */
    private AtomicBoolean successFlag = new AtomicBoolean(false);
    private Callback callback;

    interface Callback {
        void onComplete();

        void onFilesReceived(List<String> files);
    }

    void setSuccessFlag(AtomicBoolean flag) {
        successFlag = flag;
    }

    void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected List<String> doInBackground(String... params) {
        File archive = new File(params[1], params[2]);
        // Drops the last three characters, the length of ".io". "hearts.io" unpacks into "hearts"
        // beside it.
        File target = new File(params[1], params[2].substring(0, params[2].length() - ".io".length()));
        List<String> files = new ArrayList<>();
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archive))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                if (entry.isDirectory()) {
                    // Directory entries only create folders. Files create their own parent folders
                    // at the next step, so archives without directory entries still unpack.
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(zip, os, buffer);
                }
                files.add(out.getAbsolutePath());
            }
        } catch (IOException e) {
            // Any read or write error discards the whole result. Files already written stay on
            // disk, but the callback gets no list.
            return null;
        }
        if (files.isEmpty()) {
            return null;
        }
        successFlag.set(true);
        return files;
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    @Override
    protected void onPostExecute(List<String> files) {
        if (callback == null) {
            return;
        }
        if (files != null) {
            callback.onFilesReceived(files);
        }
        // Completion is reported on failure too, so the caller can close its progress UI either
        // way.
        callback.onComplete();
    }
}
