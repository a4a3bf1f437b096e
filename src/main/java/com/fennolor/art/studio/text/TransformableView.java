/*
 * Handles the touch, hit testing and selection drawing shared by stickers and texts. Subclasses
 * supply only content bounds and drawing in untransformed space, while getData's matrix places
 * them on screen. A touch first checks the remove handle at the corner mapped from the content's
 * top-left, then the scale handle at the one from its bottom-right, both only on a selected item,
 * and then the body. The selected listener hears of each hit before the item marks itself
 * selected. When a gesture ends, the DecorateView listener gets the item's data, and a still tap
 * on an item already selected goes to onTapSelected.
 */
package com.fennolor.art.studio.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * A canvas item that the finger moves, and scales and turns by its corner handle; the other corner
 * removes it. A tap on the selected item is handed to onTapSelected.
 */
public abstract class TransformableView extends DecorateView {
    private final Bitmap removeIcon;
    private final Bitmap scaleIcon;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected boolean selected;
    /**
     * NONE, MOVE or SCALE, set on ACTION_DOWN and reset when the gesture ends.
     */
    private int mode;
    private float lastX;
    private float lastY;
    /**
     * True once the gesture counts as more than a still tap on an already selected item.
     */
    private boolean moved;
    private OnSelectedListener selectedListener;

    private static final int NONE = 0, MOVE = 1, SCALE = 2;

    public interface OnSelectedListener {
        void onSelected(DecorateView view);
    }

    protected TransformableView(Context context, Bitmap removeIcon, Bitmap scaleIcon) {
        super(context);
        this.removeIcon = removeIcon;
        this.scaleIcon = scaleIcon;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        // 2 dp in pixels, e.g. 6 px at density 3.
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /** The item's bounds before its matrix. */
    protected abstract RectF getContentBounds();

    protected abstract void drawContent(Canvas canvas);

    protected void onTapSelected() {
    }

    public void setSelectedListener(OnSelectedListener listener) {
        selectedListener = listener;
    }

    @Override
    public void setMatrix(TransformMatrix matrix) {
        getData().setMatrix(matrix);
        invalidate();
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void setDecorateViewSelected(boolean value) {
        selected = value;
        invalidate();
    }

    public boolean isViewSelected() {
        return selected;
    }

    private float[] corners() {
        RectF r = getContentBounds();
        // Corners in the order top-left, top-right, bottom-right, bottom-left, mapped to screen;
        // onDraw and the handle checks rely on this order.
        float[] points = {r.left, r.top, r.right, r.top, r.right, r.bottom, r.left, r.bottom};
        getData().getMatrix().mapPoints(points);
        return points;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        Matrix inverse = new Matrix();
        // Maps the touch back into content space, so rotated or scaled items are hit where they
        // are drawn.
        getData().getMatrix().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return getContentBounds().contains(point[0], point[1]);
    }

    private boolean nearPoint(float x, float y, float px, float py) {
        // A square, not a circle, of 24 dp half-width around the handle, e.g. 72 px at density 3.
        float reach = 24 * getResources().getDisplayMetrics().density;
        return Math.abs(x - px) < reach && Math.abs(y - py) < reach;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Content is drawn under the matrix, while the border and icons come after restore in
        // screen space, so they keep their size as the item scales.
        canvas.concat(getData().getMatrix());
        drawContent(canvas);
        canvas.restore();
        if (selected) {
            float[] c = corners();
            for (int i = 0; i < 8; i += 2) {
                // The modulo closes the outline: i 6 joins the bottom-left corner back to the
                // top-left one.
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], borderPaint);
            }
            if (removeIcon != null) {
                // Icons are centred on their corners: remove on corner 0, scale on corner 2.
                canvas.drawBitmap(removeIcon, c[0] - removeIcon.getWidth() / 2f, c[1] - removeIcon.getHeight() / 2f, null);
            }
            if (scaleIcon != null) {
                canvas.drawBitmap(scaleIcon, c[4] - scaleIcon.getWidth() / 2f, c[5] - scaleIcon.getHeight() / 2f, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                moved = false;
                // Handles are checked before the body, so a handle over the content wins; a touch
                // on the remove handle is consumed without selecting or starting a gesture.
                if (selected && nearPoint(x, y, c[0], c[1])) {
                    showDeleteDialog(getContext(), this);
                    return true;
                } else if (selected && nearPoint(x, y, c[4], c[5])) {
                    mode = SCALE;
                } else if (containsPoint(x, y)) {
                    mode = MOVE;
                } else {
                    // Returning false lets views below get the touch.
                    return false;
                }
                boolean wasSelected = selected;
                if (selectedListener != null) {
                    selectedListener.onSelected(this);
                }
                setDecorateViewSelected(true);
                // A touch that first selects the item counts as moved, so only a still touch on an
                // item already selected reaches onTapSelected.
                moved = !wasSelected;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    // Deltas are between successive events, because lastX and lastY are updated
                    // after every event, including ACTION_DOWN.
                    getData().getMatrix().postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE) {
                    scaleAndRotate(x, y);
                }
                moved |= Math.abs(x - lastX) + Math.abs(y - lastY) > 0;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The listener gets the data after every move or scale gesture, even one with no
                // movement.
                if (mode != NONE && listener != null) {
                    listener.onTouchUp(getData());
                }
                // Only body touches qualify; a still touch on the scale handle does not open
                // editing.
                if (mode == MOVE && !moved) {
                    onTapSelected();
                }
                mode = NONE;
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /** Turns and scales about the centre so the handle follows the finger. */
    private void scaleAndRotate(float x, float y) {
        // The centre of the content, mapped to screen, is the pivot.
        RectF r = getContentBounds();
        float[] center = {r.centerX(), r.centerY()};
        getData().getMatrix().mapPoints(center);
        double before = Math.hypot(lastX - center[0], lastY - center[1]);
        double after = Math.hypot(x - center[0], y - center[1]);
        // A previous touch within 1 px of the pivot would mean dividing by almost zero, so that
        // step is skipped.
        if (before < 1) {
            return;
        }
        // e.g. centre (100, 100), previous (200, 100), now (100, 300): distances 100 and 200 give
        // scale 2, and angles of 0° and 90° give a 90° turn.
        float scale = (float) (after / before);
        float angle = (float) Math.toDegrees(Math.atan2(y - center[1], x - center[0]) - Math.atan2(lastY - center[1], lastX - center[0]));
        // Both are post-applied about the same screen point, and a uniform scale and a rotation
        // about one point commute, so their order does not change the result.
        getData().getMatrix().postScale(scale, scale, center[0], center[1]);
        getData().getMatrix().postRotate(angle, center[0], center[1]);
    }
}
