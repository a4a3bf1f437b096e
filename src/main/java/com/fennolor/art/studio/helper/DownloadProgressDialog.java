/*
 * A progress dialog that the back key cannot dismiss, showing a bar and a text line that callers
 * update through setProgress and setProgressText.
 */
package com.fennolor.art.studio.helper;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import cas.emoji.background.editor.R;

/**
 * Shows the progress of a pack download.
 */
public class DownloadProgressDialog extends Dialog {
    private final ProgressBar progressBar;
    private final TextView progressText;

    public DownloadProgressDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_download_progress);
        // Back presses and outside taps cannot close it, so whoever shows it must call dismiss.
        setCancelable(false);
        progressBar = findViewById(R.id.pgb_download_progress);
        progressText = findViewById(R.id.txt_download_progress);
    }

    /**
     * The value goes to the bar unchanged, with no clamping here.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setProgressText(String text) {
        progressText.setText(text);
    }
}
