/*
 * An AppCompatEditText that adds only the two-argument constructor used when a layout inflates it.
 */
package com.fennolor.art.studio.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The text editor's input box.
 */
public class TextStickerEditText extends AppCompatEditText {

    public TextStickerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
