/*
 * Draws a bitmap at the StickerData offset under the item matrix that TransformableView applies,
 * and TransformableView also supplies the dragging, scaling and selection. A sticker made without
 * data is centred at a third of the view width on its first size change, while one built from
 * saved data keeps its matrix. The edit-mode listener is told to start on a tap of the already
 * selected sticker, and to end when setViewSelected unselects it.
 */
package com.fennolor.art.studio.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.fennolor.art.studio.text.DecorateData;
import com.fennolor.art.studio.text.TransformableView;

/**
 * A sticker on the photo. A tap on the selected sticker opens its edit menu (eraser, opacity).
 */
public class StickerView extends TransformableView {
    public Bitmap stickerBitmap;
    public Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final StickerData stickerData;
    private StickerEditModeListener editModeListener;
    private boolean placed;

    public interface StickerEditModeListener {
        void onEditModeStart(StickerView stickerView);

        void onEditModeEnd(StickerView stickerView);
    }

    public StickerView(Context context, Bitmap bitmap, StickerData data, Bitmap removeIcon, Bitmap scaleIcon,
                       String assetPath, String sdcardPath) {
        super(context, removeIcon, scaleIcon);
        stickerBitmap = bitmap;
        // With null data a fresh StickerData holds the identity matrix, and placed stays false so
        // onSizeChanged positions it once.
        stickerData = data != null ? data : new StickerData();
        placed = data != null;
    }

    /** A new sticker starts in the middle, a third of the width wide. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!placed && w > 0 && stickerBitmap != null) {
            placed = true;
            // For example w 1080, h 1920 and a 300x200 bitmap give scale 1.2, a 360x240 sticker
            // and a translation of (360, 840).
            float scale = w / 3f / stickerBitmap.getWidth();
            // setScale replaces the whole matrix, so any earlier transform is dropped before the
            // centring translation.
            stickerData.getMatrix().setScale(scale, scale);
            stickerData.getMatrix().postTranslate((w - stickerBitmap.getWidth() * scale) / 2, (h - stickerBitmap.getHeight() * scale) / 2);
        }
    }

    @Override
    protected RectF getContentBounds() {
        return new RectF(stickerData.left, stickerData.top, stickerData.left + stickerBitmap.getWidth(), stickerData.top + stickerBitmap.getHeight());
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // A recycled bitmap is skipped, since drawing it would throw.
        if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
            canvas.drawBitmap(stickerBitmap, stickerData.left, stickerData.top, paint);
        }
    }

    @Override
    protected void onTapSelected() {
        if (editModeListener != null) {
            editModeListener.onEditModeStart(this);
        }
    }

    public void setTextAndStickerSelectedListner(OnSelectedListener listener) {
        setSelectedListener(listener);
    }

    public void setStickerViewEditModeListener(StickerEditModeListener listener) {
        editModeListener = listener;
    }

    public void setViewSelected(boolean value) {
        // The listener is called before the flag is cleared, so it still sees the sticker as
        // selected; selecting, or unselecting an unselected sticker, sends nothing.
        if (!value && selected && editModeListener != null) {
            editModeListener.onEditModeEnd(this);
        }
        setDecorateViewSelected(value);
    }

    public void setBitmapAlpha(int alpha) {
        // Paint alpha 0 to 255 sets the bitmap's opacity when drawn, and invalidate redraws it.
        paint.setAlpha(alpha);
        invalidate();
    }

    public int getBitmapAlpha() {
        return paint.getAlpha();
    }

    public StickerData getStickerData() {
        return stickerData;
    }

    @Override
    public DecorateData getData() {
        return stickerData;
    }
}
