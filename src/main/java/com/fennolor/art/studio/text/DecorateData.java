/*
 * Holds an item's screen matrix and, after updateMatrix, a photo-relative copy. Android's Matrix
 * is not Serializable, so both are transient, and writeObject and readObject carry them as
 * nine-float arrays in the same order.
 */
package com.fennolor.art.studio.text;

import android.graphics.Matrix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The transform of a canvas item: its matrix on screen and, once it has been touched, the same
 * matrix taken relative to the photo, so that it can follow the photo when that moves.
 */
public class DecorateData implements Serializable {
    private static final long serialVersionUID = 1L;

    transient TransformMatrix matrix = new TransformMatrix();
    transient TransformMatrix savedMatrix;

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix m) {
        matrix.set(m);
    }

    public TransformMatrix getSavedMatrix() {
        return savedMatrix;
    }

    /** Keeps the matrix relative to the photo: matrix · inverse(imageMatrix). */
    public void updateMatrix(Matrix combinedImageMatrix) {
        // savedMatrix becomes inverse × matrix, because postConcat applies its argument after: a
        // point goes through matrix, then back out of the image matrix. For example, image
        // translate (100, 0) and item translate (150, 50) give saved translate (50, 50);
        // post-concatenating a moved image translate (200, 0) then yields (250, 50).
        Matrix inverse = new Matrix();
        combinedImageMatrix.invert(inverse);
        savedMatrix = new TransformMatrix(matrix);
        savedMatrix.postConcat(inverse);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(matrix.toArray());
        // null is written when nothing was saved, and readObject then leaves savedMatrix null.
        out.writeObject(savedMatrix == null ? null : savedMatrix.toArray());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        matrix = new TransformMatrix();
        matrix.setValues((float[]) in.readObject());
        float[] saved = (float[]) in.readObject();
        if (saved != null) {
            savedMatrix = new TransformMatrix();
            savedMatrix.setValues(saved);
        }
    }
}
