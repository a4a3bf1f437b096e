/*
 * Turns a paint's text alignment into the code 0, 1 or 2; anything not centre or right counts as
 * left.
 */
package com.fennolor.art.studio.text;

import android.graphics.Paint;

public class AlignUtils {
    /** 0 left, 1 center, 2 right. */
    public static int alignmentOf(Paint paint) {
        if (paint.getTextAlign() == Paint.Align.CENTER) {
            return 1;
        }
        return paint.getTextAlign() == Paint.Align.RIGHT ? 2 : 0;
    }
}
