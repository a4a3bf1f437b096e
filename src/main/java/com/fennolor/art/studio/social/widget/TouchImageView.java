/*
 * Draws the image through two matrices: baseMatrix fits and centres it, zoomMatrix holds the
 * user's zoom and pan in view coordinates, and apply multiplies them into the image matrix. A new
 * drawable or a new size rebuilds the fit and drops any zoom.
 */
package com.fennolor.art.studio.social.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image fitted to the view that two fingers zoom (1x to 4x) and one finger pans.
 */
public class TouchImageView extends AppCompatImageView {
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float zoom = 1f;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the total zoom to 1 to 4 and applies only the step needed. For example,
                // at zoom 3.5 a gesture factor of 1.5 would give 5.25, so the step is 4 / 3.5,
                // about 1.14, leaving zoom at 4.
                float factor = Math.max(1f, Math.min(4f, zoom * detector.getScaleFactor())) / zoom;
                zoom *= factor;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    private void fit() {
        Drawable drawable = getDrawable();
        // Before layout the width is 0, and color drawables report no intrinsic size; in either
        // case the fit waits for a later call.
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        // The smaller ratio keeps the whole image visible: a 2000 by 1000 image in a 1000 by 1000
        // view gets 0.5 and a 250-pixel offset at top and bottom.
        float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
        baseMatrix.setScale(scale, scale);
        baseMatrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2, (getHeight() - drawable.getIntrinsicHeight() * scale) / 2);
        zoomMatrix.reset();
        zoom = 1f;
        apply();
    }

    private void apply() {
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(zoomMatrix);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getPointerCount() == 1 && event.getActionMasked() == MotionEvent.ACTION_MOVE && zoom > 1f) {
            zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            apply();
        }
        // Tracked on every event, including the down event, so the first move pans by the distance
        // from where the finger landed.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
