/*
 * A Matrix with a copying constructor and toArray, which returns its nine values in getValues
 * order for DecorateData's serialisation.
 */
package com.fennolor.art.studio.text;

import android.graphics.Matrix;

/**
 * The transform of an item on the canvas.
 */
public class TransformMatrix extends Matrix {

    public TransformMatrix() {
    }

    public TransformMatrix(Matrix src) {
        super(src);
    }

    float[] toArray() {
        float[] values = new float[9];
        getValues(values);
        return values;
    }
}
