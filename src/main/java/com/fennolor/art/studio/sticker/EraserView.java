/*
 * Erases parts of a sticker by replaying finger strokes onto a fresh copy of its bitmap. The
 * matrix maps bitmap pixels to the screen through the sticker's own matrix, so touches are mapped
 * back through its inverse and strokes are kept in bitmap coordinates, each with the paint it
 * started with. redraw rebuilds the copy from the untouched original after every touch, undo or
 * redo, and tells the listener whether undo and redo apply.
 */
package com.fennolor.art.studio.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Erases a sticker's bitmap under the finger, where the sticker stands, with undo and redo.
 */
public class EraserView extends View {
    private final StickerView sticker;
    private final Bitmap original;
    /**
     * Replaced by a new bitmap on every redraw, so a reference taken from getSourceBitmap reflects
     * only the strokes made up to that moment.
     */
    private Bitmap edited;
    private final int bitmapAlpha;
    /**
     * strokes and paints are parallel, as are undone and undonePaints; index i of one pairs with
     * index i of the other, so every change touches both lists.
     */
    private final List<Path> strokes = new ArrayList<>();
    private final List<Paint> paints = new ArrayList<>();
    private final List<Path> undone = new ArrayList<>();
    private final List<Paint> undonePaints = new ArrayList<>();
    private final Matrix matrix = new Matrix();
    private float strokeWidth = 40;
    private float blurRadius = 0;
    private UndoRedoListener listener;
    private Path current;

    public interface UndoRedoListener {
        void onRedoEnabled();

        void onRedoDisabled();

        void onUndoEnabled();

        void onUndoDisabled();
    }

    public EraserView(Context context, StickerView sticker) {
        super(context);
        this.sticker = sticker;
        original = sticker.stickerBitmap;
        bitmapAlpha = sticker.getBitmapAlpha();
        matrix.set(sticker.getStickerData().getMatrix());
        // preTranslate puts the bitmap's origin at the sticker's left and top before the sticker's
        // own matrix is applied.
        matrix.preTranslate(sticker.getStickerData().left, sticker.getStickerData().top);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Runs before any listener can be set, so the first undo and redo state reaches a listener
        // only on the next redraw.
        redraw();
    }

    public void setUndoRedoStageChangeListener(UndoRedoListener listener) {
        this.listener = listener;
    }

    public Bitmap getSourceBitmap() {
        return edited;
    }

    public int getBitmapAlpha() {
        return bitmapAlpha;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public void setBlurRadius(int radius) {
        blurRadius = radius;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            undonePaints.add(paints.remove(paints.size() - 1));
            redraw();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            paints.add(undonePaints.remove(undonePaints.size() - 1));
            redraw();
        }
    }

    private void redraw() {
        // Copying from the unchanged original lets undo work by simply dropping a stroke; the cost
        // grows with the number of strokes.
        edited = original.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(edited);
        for (int i = 0; i < strokes.size(); i++) {
            canvas.drawPath(strokes.get(i), paints.get(i));
        }
        if (listener != null) {
            if (strokes.isEmpty()) listener.onUndoDisabled(); else listener.onUndoEnabled();
            if (undone.isEmpty()) listener.onRedoDisabled(); else listener.onRedoEnabled();
        }
        invalidate();
    }

    /** The brush in bitmap pixels: the screen size divided by the sticker's scale. */
    private Paint createPaint() {
        // mapRadius(1) gives the matrix's average scale: with the sticker shown at 2x, a 40-pixel
        // width becomes 20 bitmap pixels, which appear 40 wide on screen.
        float scale = matrix.mapRadius(1f);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(strokeWidth / scale);
        // CLEAR makes the covered pixels fully transparent instead of painting a color.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        if (blurRadius > 0) {
            paint.setMaskFilter(new BlurMaskFilter(blurRadius / scale, BlurMaskFilter.Blur.NORMAL));
        }
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(bitmapAlpha);
        canvas.drawBitmap(edited, matrix, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Path();
                current.moveTo(p[0], p[1]);
                // A tiny second point gives the path some length, so a tap with no move still
                // erases a round dot.
                current.lineTo(p[0] + 0.1f, p[1]);
                strokes.add(current);
                paints.add(createPaint());
                // A new stroke ends the redo history.
                undone.clear();
                undonePaints.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.lineTo(p[0], p[1]);
                }
                break;
            default:
                // Up, cancel and any extra finger end the stroke; later moves are ignored until
                // the next down event.
                current = null;
                break;
        }
        redraw();
        return true;
    }
}
