/*
 * Downloads a pack for a target folder into a sibling file named after the folder plus ".io",
 * which ExtractTask later unpacks into that folder. download shows a progress dialog, then hands
 * the file, dialog, listener and names to a FileDownloadHandler on an AsyncHttpClient request.
 */
package com.fennolor.art.studio.download;

import android.content.Context;

import com.fennolor.art.studio.helper.DownloadProgressDialog;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Downloads a pack archive next to its folder as "name.io" with a progress dialog, then unpacks
 * it into the folder.
 */
public class ResourceDownloader {
    final Context context;
    private final DownloadListener listener;

    public interface DownloadListener {
        void onCompleted();

        void onFailed();

        void onFilesLoaded(List<String> files);
    }

    public ResourceDownloader(Context context, DownloadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void download(String url, File targetDir) {
        String fileName = targetDir.getName();
        // Creates the parent directory first, so the ".io" file can be written next to the folder.
        targetDir.getParentFile().mkdirs();
        File dest = new File(targetDir.getParentFile(), fileName + ".io");
        DownloadProgressDialog dialog = new DownloadProgressDialog(context);
        dialog.show();
        new AsyncHttpClient().get(url, new FileDownloadHandler(this, dest, dialog, new AtomicBoolean(false),
                listener, targetDir, context, fileName));
    }
}
