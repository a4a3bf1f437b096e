/*
 * Builds and shows a simple AlertDialog in one call.
 */
package com.fennolor.art.studio.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import cas.emoji.background.editor.R;

public class AppDialogs {

    /** A message with one button, and a Cancel button when showNegative is set. */
    public static void showConfirmDialog(Context context, String title, String message, String positiveText,
                                         boolean cancelable, boolean showNegative, DialogInterface.OnClickListener onPositive) {
        // With cancelable false, the back key and outside taps do not close the dialog, so only
        // the buttons can.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, onPositive);
        // A null title gives a dialog with a message only.
        if (title != null) {
            builder.setTitle(title);
        }
        if (showNegative) {
            // The null listener makes Cancel simply dismiss the dialog.
            builder.setNegativeButton(R.string.negative_dialog_button, null);
        }
        builder.show();
    }
}
