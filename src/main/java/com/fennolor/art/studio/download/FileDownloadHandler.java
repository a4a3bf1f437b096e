/*
 * Receives the HTTP download of a resource file into the given File and updates a progress dialog
 * while bytes arrive. On failure it notifies the listener, shows a toast and dismisses the dialog.
 * On success it starts an ExtractTask in the file's directory and hands the result to a
 * DownloadCallback built around this handler. That callback reads this handler's fields, so they
 * hold the state shared by the download and the extraction steps.
 */
package com.fennolor.art.studio.download;

import android.content.Context;
import android.widget.Toast;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.helper.DownloadProgressDialog;
import com.fennolor.art.studio.security.SecretProvider;
import com.fennolor.art.studio.utils.AppUtils;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

class FileDownloadHandler extends FileAsyncHttpResponseHandler {
    final ResourceDownloader outer;
    final DownloadProgressDialog progressDialog;
    /**
     * Passed to ExtractTask through setSuccessFlag and later read by DownloadCallback.onComplete
     * to choose its success or failure branch.
     */
    final AtomicBoolean success;
    final ResourceDownloader.DownloadListener listener;
    final File targetDir;
    final Context context;
    final String fileName;

    FileDownloadHandler(ResourceDownloader outer, File file, DownloadProgressDialog progressDialog, AtomicBoolean success, ResourceDownloader.DownloadListener listener, File targetDir, Context context, String fileName) {
        super(file);
        this.outer = outer;
        this.progressDialog = progressDialog;
        this.success = success;
        this.listener = listener;
        this.targetDir = targetDir;
        this.context = context;
        this.fileName = fileName;
    }

    @Override 
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
        if (this.listener != null) {
            this.listener.onFailed();
        }
        if (this.context != null) {
            Toast.makeText(this.context, R.string.download_failure, Toast.LENGTH_SHORT).show();
        }
        try {
            this.progressDialog.dismiss();
        } catch (IllegalArgumentException unused) {
        }
    }

    @Override 
    public void onProgress(long bytesWritten, long totalSize) {
        // A totalSize of zero or less leaves the bar unchanged, which avoids dividing by it, but
        // the text below still updates. Example: 512 of 2048 bytes gives 512 * 100 / 2048 = 25.
        if (totalSize > 0) {
            this.progressDialog.setProgress((int) (bytesWritten * 100.0f / totalSize));
        }
        this.progressDialog.setProgressText(AppUtils.formatProgress(bytesWritten, totalSize));
    }

    @Override 
    public void onSuccess(int statusCode, Header[] headers, File file) {
        // For a file at /a/b/res.zip the next line keeps /a/b/. Adding one to lastIndexOf puts the
        // cut just past the final separator, so the separator stays.
        String absolutePath = file.getAbsolutePath();
        // Directory of the downloaded file, with trailing separator
        String directory = absolutePath.substring(0, absolutePath.lastIndexOf(File.separator) + 1);
        ExtractTask task = new ExtractTask();
        task.setSuccessFlag(this.success);
        task.setCallback(new DownloadCallback(this, directory));
        // ExtractTask receives, in this order, the key SecretProvider returns for this context,
        // the directory, and the file name with ".io" appended.
        task.execute(SecretProvider.getInstance().getKey(this.context), directory, this.fileName + ".io");
    }
}
