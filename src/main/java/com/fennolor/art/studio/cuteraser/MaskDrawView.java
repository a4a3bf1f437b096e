/*
 * Keeps the stroke history and rebuilds the mask bitmap from it after every change. The mask
 * decides where the upper layer shows over the lower. A black mask pixel shows the upper layer; a
 * cleared one lets the lower layer through. Undo and redo move strokes between the history and the
 * redo list, and report button states to an EraserView. A view matrix made from scale and
 * translation maps the bitmap to the screen, and touches map back through its inverse.
 */
package com.fennolor.art.studio.cuteraser;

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
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.blurry.internal.Blur;
import jp.wasabeef.blurry.internal.BlurFactor;

/**
 * The cut/blur eraser canvas: the photo and its blurred copy, one over the other, the upper one
 * shown through a mask. Strokes erase the mask (the lower layer shows) or restore it. Mode 1 keeps
 * the photo on top, mode 2 the blurred copy. In the zoom state one finger pans and two pinch.
 */
public class MaskDrawView extends View {

    private final Bitmap photo;
    private Bitmap blurred;
    private final Bitmap mask;
    private final Canvas maskCanvas;
    /**
     * True starts the mask opaque, with the upper layer everywhere, so strokes cut holes. False
     * starts it clear, with the lower layer everywhere, so restore strokes bring the upper back.
     */
    private final boolean maskFull;
    private final List<Stroke> strokes = new ArrayList<>();
    /**
     * Filled by undo and emptied by any new stroke, so redo only replays strokes undone since the
     * last drawing.
     */
    private final List<Stroke> undone = new ArrayList<>();
    private final Paint layerPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * DST_IN keeps what is already drawn only where the mask has alpha, which cuts the upper layer
     * to the mask's shape.
     */
    private final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix viewMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private float translateX;
    private float translateY;
    private int strokeWidth = 50;
    /**
     * A percentage. 0 and 100 both give a hard edge; see createBrush.
     */
    private int hardness = 50;
    private int blurLevel = 10;
    private int mode = 1;
    private boolean restore;
    private boolean stateZoom;
    private EraserView undoStateListener;
    private Stroke current;
    private float lastX;
    private float lastY;

    private static class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    public MaskDrawView(Context context, Bitmap image, boolean maskFull) {
        super(context);
        this.photo = image.copy(Bitmap.Config.ARGB_8888, true);
        this.maskFull = maskFull;
        mask = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(mask);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // Software layering keeps BlurMaskFilter and the saveLayer blending working; hardware
        // acceleration can ignore the mask filter.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        blurred = blur(blurLevel);
        // Fills the mask with its starting colour before the first draw. With maskFull set, the
        // photo shows whole until the first stroke.
        redrawMask();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the zoom between 0.2 and 8. At scale 6, a pinch factor of 2 gives 12,
                // which is held at 8.
                scale = Math.max(0.2f, Math.min(8f, scale * detector.getScaleFactor()));
                updateMatrix();
                return true;
            }
        });
    }

    private Bitmap blur(int level) {
        BlurFactor factor = new BlurFactor();
        factor.width = photo.getWidth();
        factor.height = photo.getHeight();
        // A quarter of the level, capped at 25. Level 10 gives radius 2, and level 120 or more
        // gives 25.
        factor.radius = Math.min(25, level / 4);
        return Blur.of(getContext(), photo, factor);
    }

    public void setScale(float scale) {
        this.scale = scale;
        updateMatrix();
    }

    public void setTranslate(float x) {
        translateX = x;
        updateMatrix();
    }

    public void setCavasMatrix(float yOffset) {
        translateY = yOffset;
        updateMatrix();
    }

    private void updateMatrix() {
        // Scale first, then translate, so the translation is in screen pixels and does not grow
        // with the zoom.
        viewMatrix.setScale(scale, scale);
        viewMatrix.postTranslate(translateX, translateY);
        invalidate();
    }

    public void setOnUndoStateListener(EraserView listener) {
        undoStateListener = listener;
        notifyUndoState();
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
    }

    /**
     * Despite its name, this sets the brush hardness used for the edge softness, not the layer
     * blur.
     */
    public void setBlurRadius(int hardness) {
        this.hardness = hardness;
    }

    public UndoRedoListener getOnUndoClick() {
        return new UndoRedoListener() {
            @Override
            public void onUndo() {
                undo();
            }

            @Override
            public void onRedo() {
                redo();
            }
        };
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setRestore(boolean restore) {
        this.restore = restore;
    }

    public void setStateZoom(boolean stateZoom) {
        this.stateZoom = stateZoom;
    }

    public void setBlurBitmap(int level) {
        // Blurring the full photo is costly, so it only runs when the level changes. The old
        // blurred bitmap is dropped without being recycled.
        if (level != blurLevel) {
            blurLevel = level;
            blurred = blur(level);
            invalidate();
        }
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            redrawMask();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            redrawMask();
        }
    }

    private void redrawMask() {
        // The mask is rebuilt from its start colour and every stroke in order, each time. A
        // restore stroke after an erase stroke wins where they overlap.
        mask.eraseColor(maskFull ? 0xFF000000 : 0);
        for (Stroke stroke : strokes) {
            maskCanvas.drawPath(stroke.path, stroke.paint);
        }
        notifyUndoState();
        invalidate();
    }

    private void notifyUndoState() {
        if (undoStateListener != null) {
            undoStateListener.setUndoEnabled(!strokes.isEmpty());
            undoStateListener.setRedoEnabled(!undone.isEmpty());
        }
    }

    /** Erasing clears the mask with a soft edge from the hardness; restoring paints it back. */
    private Paint createBrush() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Divided by the zoom, so the brush keeps the same size on screen. A width of 50 at scale
        // 2 draws 25 bitmap pixels.
        paint.setStrokeWidth(strokeWidth / scale);
        paint.setColor(0xFF000000);
        if (!restore) {
            // CLEAR wipes the mask to transparent, letting the lower layer show. Without it, the
            // opaque black paint fills the mask back in.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        if (hardness > 0 && hardness < 100) {
            // A softer brush gets a wider feather. Width 50, scale 1 and hardness 50 give
            // 1.8·50·50/200 = 22.5 px. Hardness 0 and 100 skip the filter, since this branch needs
            // a value strictly between them.
            paint.setMaskFilter(new BlurMaskFilter(1.8f * strokeWidth / scale * (100 - hardness) / 200, BlurMaskFilter.Blur.NORMAL));
        }
        return paint;
    }

    /** Draws the two layers: the lower whole, the upper through the mask. */
    private void drawLayers(Canvas canvas) {
        // Mode 1 puts the photo on top and the blur underneath, so erasing reveals the blur. Any
        // other mode swaps the two.
        Bitmap lower = mode == 1 ? blurred : photo;
        Bitmap upper = mode == 1 ? photo : blurred;
        canvas.drawBitmap(lower, 0, 0, layerPaint);
        // The separate layer keeps DST_IN from cutting into the lower bitmap already drawn. Only
        // the upper bitmap is masked before the layer is merged back.
        int layer = canvas.saveLayer(0, 0, photo.getWidth(), photo.getHeight(), null);
        canvas.drawBitmap(upper, 0, 0, layerPaint);
        canvas.drawBitmap(mask, 0, 0, maskPaint);
        canvas.restoreToCount(layer);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(viewMatrix);
        drawLayers(canvas);
        canvas.restore();
    }

    /** The edited photo at the size it was given. */
    public Bitmap getOriginalBitmap() {
        Bitmap result = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        // No view matrix is applied, so the result is at the photo's own pixel size whatever the
        // zoom or pan.
        drawLayers(new Canvas(result));
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (stateZoom) {
            scaleDetector.onTouchEvent(event);
            // One finger pans by the distance moved since the last event. With two fingers only
            // the pinch applies.
            if (event.getPointerCount() == 1) {
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    translateX += event.getX() - lastX;
                    translateY += event.getY() - lastY;
                    updateMatrix();
                }
            }
            // Updated on every event, including ACTION_DOWN, so the first move measures from where
            // the finger landed and does not jump.
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }
        Matrix inverse = new Matrix();
        viewMatrix.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        // Maps the touch from screen into bitmap coordinates, so strokes land on the same pixels
        // at any zoom or pan.
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke(createBrush());
                current.path.moveTo(point[0], point[1]);
                // A 0.1 px segment gives a tap without movement a visible round dot. A path with
                // only moveTo draws nothing.
                current.path.lineTo(point[0] + 0.1f, point[1]);
                strokes.add(current);
                // A new stroke empties the redo list, so redo cannot bring back strokes from
                // before it.
                undone.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.path.lineTo(point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                current = null;
                break;
            default:
                // Other actions, such as a second finger going down, are consumed without
                // rebuilding the mask.
                return true;
        }
        redrawMask();
        return true;
    }

    /**
     * Recycles all three bitmaps. The view must not be drawn or exported with getOriginalBitmap
     * afterwards.
     */
    public void release() {
        photo.recycle();
        mask.recycle();
        blurred.recycle();
    }
}
