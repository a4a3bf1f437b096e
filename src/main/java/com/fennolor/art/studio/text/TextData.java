/*
 * Extends the item transform with a text's string, paint, baseline position, font path, and
 * background colour and opacity. The default constructor uses text size 60, and every paint built
 * here is white and anti-aliased. copyFrom duplicates another TextData without sharing its paint
 * or saved matrix. getBackgroundColor folds the separate opacity into the colour only when a
 * background is set.
 */
package com.fennolor.art.studio.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A text on the canvas: its string, paint, position, font and background. The paint is kept across
 * serialisation through its colour, size and alignment.
 */
public class TextData extends DecorateData {
    private static final long serialVersionUID = 1L;

    /** The "none" background. */
    public static int defaultColor = Color.TRANSPARENT;

    public String text = "Preview Text";
    /**
     * Transient because Paint is not Serializable; writeObject and readObject rebuild it.
     */
    public transient Paint paint;
    public float x;
    public float y;
    /**
     * Serialised with the other fields, while the typeface it names lives only in paint.
     */
    private String fontName;
    private int backgroundColor = defaultColor;
    private int backgroundAlpha = 255;

    public TextData() {
        this(60f);
    }

    public TextData(float textSize) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
    }

    public void copyFrom(TextData other) {
        text = other.text;
        // A new Paint, so later changes to either text do not reach the other.
        paint = new Paint(other.paint);
        x = other.x;
        y = other.y;
        fontName = other.fontName;
        backgroundColor = other.backgroundColor;
        backgroundAlpha = other.backgroundAlpha;
        matrix.set(other.matrix);
        savedMatrix = other.savedMatrix == null ? null : new TransformMatrix(other.savedMatrix);
    }

    public String getFontName() {
        return fontName;
    }

    public void setFont(String fontPath, Context context) {
        fontName = fontPath;
        // FontLoader returns null for a font it cannot load, which leaves the paint with the
        // default typeface.
        paint.setTypeface(FontLoader.load(context, fontPath));
    }

    /** Applies the swatch as the text colour, keeping the current opacity, and returns the result. */
    public int getColor(int swatch) {
        // e.g. alpha 128 and an opaque red swatch 0xFFFF0000 give 0x80FF0000.
        int alpha = paint.getAlpha();
        paint.setColor(swatch);
        paint.setAlpha(alpha);
        return paint.getColor();
    }

    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public void setBackgroundAlpha(int alpha) {
        backgroundAlpha = alpha;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public int getBackgroundColor() {
        // Only an exact match with defaultColor means no background.
        if (backgroundColor == defaultColor) {
            return defaultColor;
        }
        // The opacity replaces the colour's own alpha: colour 0xFF336699 with opacity 128 gives
        // 0x80336699; the opacity must stay in 0 to 255 to fit the top byte.
        return (backgroundAlpha << 24) | (backgroundColor & 0xFFFFFF);
    }

    public boolean hasDefaultMatrix() {
        // Identity means the text carries no move, scale or turn.
        return matrix.isIdentity();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // Written in the order readObject reads them: colour, size, then alignment ordinal.
        out.writeInt(paint.getColor());
        out.writeFloat(paint.getTextSize());
        out.writeInt(paint.getTextAlign().ordinal());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(in.readInt());
        paint.setTextSize(in.readFloat());
        // The ordinal indexes Paint.Align.values(), so it depends on that enum keeping the same
        // order when read.
        paint.setTextAlign(Paint.Align.values()[in.readInt()]);
    }
}
