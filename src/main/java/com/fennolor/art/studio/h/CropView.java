/*
 * Shows a bitmap scaled to fit the screen width and the screen height minus 200 dp, with a crop
 * rectangle drawn over a dimmed surround. The crop geometry is stored in view pixels. The edge
 * getters divide by scale to report bitmap pixels. setMode sets the aspect ratio and resets the
 * rectangle to the largest centred one with that ratio. onTouchEvent then moves the rectangle, or,
 * when the touch starts on a corner, passes each move to resize, which keeps the opposite corner
 * fixed.
 */
package com.fennolor.art.studio.h;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * The photo fitted to the screen with a crop rectangle over it. Mode 0 is free; modes 1 to 10 keep
 * the ratios 1:1, 2:1, 1:2, 3:2, 2:3, 4:3, 3:4, 4:5, 16:9 and 9:16. A drag inside the rectangle
 * moves it, a drag from a corner resizes it. The edges are given back in bitmap pixels.
 */
public class CropView extends View {
    /**
     * Each row is width then height, and row 0 means free aspect. A mode outside 0..10 makes
     * setMode throw ArrayIndexOutOfBoundsException.
     */
    private static final float[][] RATIOS = {{0, 0}, {1, 1}, {2, 1}, {1, 2}, {3, 2}, {2, 3}, {4, 3}, {3, 4}, {4, 5}, {16, 9}, {9, 16}};

    private final Bitmap bitmap;
    /**
     * View pixels per bitmap pixel. It is the smaller of the two fit ratios, so the whole bitmap
     * stays visible.
     */
    private final float scale;
    private final int viewWidth;
    private final int viewHeight;
    private final RectF crop = new RectF();
    private final Paint shade = new Paint();
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A 24 dp hit radius around each corner. Twice this value is the smallest side resize allows.
     */
    private final float touchSlop;
    private float ratio;
    /**
     * -1 means no corner is being dragged.
     */
    private int corner = -1;
    private boolean moving;
    private float lastX;
    private float lastY;

    public CropView(Context context, String imagePath, int screenWidth, int screenHeight, Bitmap bitmap, int flag) {
        super(context);
        this.bitmap = bitmap != null ? bitmap : BitmapFactory.decodeFile(imagePath);
        float density = context.getResources().getDisplayMetrics().density;
        // Reserves 200 dp of height. The Math.max(1, ...) below keeps the height ratio positive on
        // very short screens.
        int maxHeight = screenHeight - (int) (200 * density);
        // Example: a 1000x2000 bitmap on a 1080x1920 screen at density 2 gives maxHeight 1520, so
        // scale = min(1.08, 0.76) = 0.76 and the view is 760x1520.
        scale = Math.min((float) screenWidth / this.bitmap.getWidth(), (float) Math.max(1, maxHeight) / this.bitmap.getHeight());
        viewWidth = Math.max(1, Math.round(this.bitmap.getWidth() * scale));
        viewHeight = Math.max(1, Math.round(this.bitmap.getHeight() * scale));
        touchSlop = 24 * density;
        shade.setColor(0x99000000);
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2 * density);
        setMode(0);
    }

    public void setMode(int mode) {
        // Example: mode 9 gives 16/9 ≈ 1.78. Mode 0 gives 0, which means free.
        ratio = RATIOS[mode][0] == 0 ? 0 : RATIOS[mode][0] / RATIOS[mode][1];
        float w = viewWidth;
        float h = viewHeight;
        if (ratio > 0) {
            // A view wider than the ratio has its width cut, otherwise its height. Example: a
            // 760x1520 view in mode 1 has w/h 0.5, so h becomes 760 and the crop is
            // (0,380)-(760,1140).
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        crop.set((viewWidth - w) / 2, (viewHeight - h) / 2, (viewWidth + w) / 2, (viewHeight + h) / 2);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so the view is always the fitted bitmap size.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Only the bitmap is drawn scaled. Everything drawn after restore is in view pixels.
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();
        // Top and bottom bands span the full width, and left and right bands sit between them, so
        // the dimming never overlaps.
        canvas.drawRect(0, 0, viewWidth, crop.top, shade);
        canvas.drawRect(0, crop.bottom, viewWidth, viewHeight, shade);
        canvas.drawRect(0, crop.top, crop.left, crop.bottom, shade);
        canvas.drawRect(crop.right, crop.top, viewWidth, crop.bottom, shade);
        canvas.drawRect(crop, border);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                corner = findCorner(x, y);
                // A corner hit takes priority over a move. A down outside both does nothing until
                // the next down.
                moving = corner < 0 && crop.contains(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (corner >= 0) {
                    resize(x, y);
                } else if (moving) {
                    // The step is clamped so the rectangle stays inside the view. lastX and lastY
                    // hold the previous event's touch.
                    float dx = Math.max(-crop.left, Math.min(viewWidth - crop.right, x - lastX));
                    float dy = Math.max(-crop.top, Math.min(viewHeight - crop.bottom, y - lastY));
                    crop.offset(dx, dy);
                }
                invalidate();
                break;
            // UP, CANCEL and any other action end the drag.
            default:
                corner = -1;
                moving = false;
        }
        // Updated on every event, so each MOVE uses only the step since the previous event.
        lastX = x;
        lastY = y;
        return true;
    }

    /** 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, -1 none. */
    private int findCorner(float x, float y) {
        float[][] corners = {{crop.left, crop.top}, {crop.right, crop.top}, {crop.right, crop.bottom}, {crop.left, crop.bottom}};
        for (int i = 0; i < 4; i++) {
            // The first corner within the hit radius wins, checked in index order.
            if (Math.abs(x - corners[i][0]) < touchSlop && Math.abs(y - corners[i][1]) < touchSlop) {
                return i;
            }
        }
        return -1;
    }

    /** Moves the dragged corner, the opposite one fixed, keeping the ratio and the photo's bounds. */
    private void resize(float x, float y) {
        // Dragging corner 0 or 3 moves the left edge, so the right edge stays fixed. Corners 0 and
        // 1 likewise fix the bottom edge.
        float fixedX = corner == 0 || corner == 3 ? crop.right : crop.left;
        float fixedY = corner == 0 || corner == 1 ? crop.bottom : crop.top;
        float minSize = touchSlop * 2;
        // The touch is clamped to the view, then measured from the fixed edge, with a floor of
        // minSize.
        float w = Math.max(minSize, Math.abs(Math.max(0, Math.min(viewWidth, x)) - fixedX));
        float h = Math.max(minSize, Math.abs(Math.max(0, Math.min(viewHeight, y)) - fixedY));
        // The room from the fixed corner to the view edge in the drag direction.
        float maxW = corner == 0 || corner == 3 ? fixedX : viewWidth - fixedX;
        float maxH = corner == 0 || corner == 1 ? fixedY : viewHeight - fixedY;
        if (ratio > 0) {
            // Height follows width. If the result is too tall it is cut by height, then by width,
            // and the ratio is kept. Example: ratio 2 and w 800 give h 400; with maxH 300 that
            // becomes h 300, w 600; with maxW 500 it becomes w 500, h 250.
            h = w / ratio;
            if (h > maxH) {
                h = maxH;
                w = h * ratio;
            }
            if (w > maxW) {
                w = maxW;
                h = w / ratio;
            }
        }
        // This final clamp also lets free mode go below minSize when there is less room than that.
        w = Math.min(w, maxW);
        h = Math.min(h, maxH);
        float left = corner == 0 || corner == 3 ? fixedX - w : fixedX;
        float top = corner == 0 || corner == 1 ? fixedY - h : fixedY;
        crop.set(left, top, left + w, top + h);
    }

    /**
     * Converts view pixels to bitmap pixels, rounded and clamped to [0, max]. Example: scale 0.76
     * turns 380 into 500.
     */
    private int toBitmap(float value, int max) {
        return Math.max(0, Math.min(max, Math.round(value / scale)));
    }

    public int getLeftPos() {
        return toBitmap(crop.left, bitmap.getWidth());
    }

    public int getTopPos() {
        return toBitmap(crop.top, bitmap.getHeight());
    }

    public int getRightPos() {
        return toBitmap(crop.right, bitmap.getWidth());
    }

    public int getBottomPos() {
        return toBitmap(crop.bottom, bitmap.getHeight());
    }
}
