/*
 * Draws a TextData through FontList's shared layout, under the matrix held in that same TextData.
 * Replacing the data with setTextData therefore also replaces the item's position and transform. A
 * tap on the selected text runs the onEdit Runnable, which FontList sets to reopen the editor on
 * this view.
 */
package com.fennolor.art.studio.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * A text on the photo. A tap on the selected text opens the text editor on it.
 */
public class TextStickerView extends TransformableView {
    private TextData textData;
    private final Runnable onEdit;

    public TextStickerView(Context context, TextData textData, Bitmap removeIcon, Bitmap scaleIcon, Runnable onEdit) {
        super(context, removeIcon, scaleIcon);
        this.textData = textData;
        this.onEdit = onEdit;
    }

    public TextData getTextData() {
        return textData;
    }

    public void setTextData(TextData textData) {
        this.textData = textData;
        invalidate();
    }

    @Override
    public DecorateData getData() {
        return textData;
    }

    @Override
    protected RectF getContentBounds() {
        // These are bounds in content space; TransformableView applies the matrix.
        return FontList.textBounds(textData, getWidth());
    }

    @Override
    protected void drawContent(Canvas canvas) {
        FontList.drawText(canvas, textData, getWidth());
    }

    @Override
    protected void onTapSelected() {
        if (onEdit != null) {
            onEdit.run();
        }
    }
}
