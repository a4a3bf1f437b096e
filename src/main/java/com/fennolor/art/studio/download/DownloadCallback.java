/*
 * Reports the outcome of an ExtractTask run that FileDownloadHandler.onSuccess starts, using the
 * handler's shared success flag, listener, context and progress dialog. onComplete picks a branch
 * from the flag, and onFilesReceived picks one from whether a file list arrived; both then dismiss
 * the progress dialog.
 */
package com.fennolor.art.studio.download;

import android.widget.Toast;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.utils.AppUtils;

import java.util.List;

class DownloadCallback implements ExtractTask.Callback {
    final FileDownloadHandler handler;
    /**
     * Directory of the downloaded file, including its trailing separator, as cut in
     * FileDownloadHandler.onSuccess.
     */
    final String path;

    DownloadCallback(FileDownloadHandler handler, String path) {
        this.handler = handler;
        this.path = path;
    }

    @Override 
    public void onComplete() {
        // This is the same AtomicBoolean handed to the ExtractTask through setSuccessFlag, so its
        // value here is whatever that task left in it.
        if (this.handler.success.get()) {
            AppUtils.handleExtractedFiles(this.handler.targetDir, this.path);
            ResourceDownloader.DownloadListener listener = this.handler.listener;
            if (listener != null) {
                listener.onCompleted();
            }
        } else {
            ResourceDownloader.DownloadListener listener = this.handler.listener;
            if (listener != null) {
                listener.onFailed();
            }
            if (this.handler.context != null) {
                Toast.makeText(this.handler.context, R.string.download_failure, Toast.LENGTH_SHORT).show();
            }
        }
        // An IllegalArgumentException from dismiss is swallowed, so the callback still finishes
        // when the dialog can no longer be dismissed.
        try {
            this.handler.progressDialog.dismiss();
        } catch (IllegalArgumentException unused) {
        }
    }

    @Override 
    public void onFilesReceived(List<String> list) {
        ResourceDownloader.DownloadListener listener = this.handler.listener;
        if (listener != null) {
            // A null list counts as failure. The toast and onFilesLoaded run only for a non-null
            // list, and nothing is reported at all when no listener is set.
            if (list == null) {
                listener.onFailed();
            } else {
                if (this.handler.outer.context != null) {
                    Toast.makeText(this.handler.outer.context, this.handler.outer.context.getString(R.string.download_completed), Toast.LENGTH_SHORT).show();
                }
                this.handler.listener.onFilesLoaded(list);
            }
        }
        try {
            this.handler.progressDialog.dismiss();
        } catch (IllegalArgumentException unused) {
        }
    }
}
