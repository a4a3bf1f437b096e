/*
 * Shows an alert holding a 0 to 100 seek bar that reports every change straight to the callback;
 * the OK button only closes the alert, so the value in effect is the last one reported.
 */
package com.fennolor.art.studio.sticker;

import android.app.Activity;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import cas.emoji.background.editor.R;

/**
 * A slider for the sticker eraser's size or hardness.
 */
public class EraserDialog {
    public enum EraserMode {
        SIZE, HARDNESS
    }

    public interface ValueCallback {
        void onValueChanged(int value);
    }

    public static void show(Activity activity, EraserMode mode, int current, final ValueCallback callback) {
        SeekBar seekBar = new SeekBar(activity);
        seekBar.setMax(100);
        // Set before the listener is attached, so the starting value is not reported back.
        seekBar.setProgress(current);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Fires for user and programmatic changes alike, and 0 is reported as 1, so the
                // callback never receives 0.
                callback.onValueChanged(Math.max(1, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        new AlertDialog.Builder(activity)
                .setTitle(mode == EraserMode.SIZE ? R.string.cut_eraser_size : R.string.cut_eraser_hardness)
                .setView(seekBar)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
