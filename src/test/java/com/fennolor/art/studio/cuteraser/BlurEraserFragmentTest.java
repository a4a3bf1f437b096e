/*
 * Robolectric test of BlurEraserFragment in a bare FragmentActivity, with native graphics so
 * pixels are real. A striped bitmap is given to the fragment, and strokes are sent straight to its
 * MaskDrawView as DOWN, MOVE and UP events. The test checks that a stroke changes the bitmap and
 * that undo and redo bring back the exact earlier bitmaps. It then checks that redraw mode with a
 * large brush restores the original and that save passes that bitmap to the listener, which keeps
 * it in saved.
 */
package com.fennolor.art.studio.cuteraser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import cas.emoji.background.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurEraserFragmentTest {

    /**
     * Set by the listener's onSave, so the final assertion can compare what was saved.
     */
    private Bitmap saved;

    private static Bitmap stripes() {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // Columns alternate every 4 pixels: x 0 to 3 are red, 4 to 7 blue, and so on. The
                // sharp edges ensure blurring changes pixel values that sameAs can detect.
                bitmap.setPixel(x, y, (x / 4) % 2 == 0 ? Color.RED : Color.BLUE);
            }
        }
        return bitmap;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Drags from the top-left corner to the bottom-right corner, crossing the whole view
     * diagonally.
     */
    private static void stroke(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 0, 0);
        touch(view, MotionEvent.ACTION_MOVE, view.getWidth(), view.getHeight());
        touch(view, MotionEvent.ACTION_UP, view.getWidth(), view.getHeight());
    }

    @Test
    public void strokeErasesToTheBlurredLayerWithUndoRedoAndSave() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        FrameLayout container = new FrameLayout(activity);
        // The fragment needs a container with an id to be added to.
        container.setId(View.generateViewId());
        activity.setContentView(container);
        BlurEraserFragment fragment = BlurEraserFragment.newInstance("blur");
        fragment.setBitmap(stripes());
        fragment.setEditorListener(new BlurEraserFragment.EditorListener() {
            @Override
            public void onClose(boolean hasContent) {
            }

            @Override
            public void onSave(Bitmap bitmap) {
                saved = bitmap;
            }
        });
        // commitNow attaches the fragment synchronously, and idling then runs what its setup
        // posted.
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        ShadowLooper.idleMainLooper();
        View root = fragment.getView();
        MaskDrawView mask = null;
        android.view.ViewGroup canvas = root.findViewById(R.id.linear);
        // If more than one child is a MaskDrawView, the last one wins; none would leave mask null.
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (canvas.getChildAt(i) instanceof MaskDrawView) {
                mask = (MaskDrawView) canvas.getChildAt(i);
            }
        }
        View undo = root.findViewById(R.id.btn_eraser_undo_cut);
        View redo = root.findViewById(R.id.btn_eraser_redo_cut);
        assertFalse(undo.isEnabled());
        // Snapshot of the unerased bitmap, used for every later comparison.
        Bitmap before = mask.getOriginalBitmap();

        ((SeekBar) root.findViewById(R.id.seekbar_hardness_cut)).setProgress(100);
        ((SeekBar) root.findViewById(R.id.seekbar_size_cut)).setProgress(20);
        // With hardness 100 and size 20, one diagonal stroke must change the bitmap and enable
        // undo.
        stroke(mask);
        Bitmap erased = mask.getOriginalBitmap();
        assertFalse(before.sameAs(erased));
        assertTrue(undo.isEnabled());

        undo.performClick();
        // Undo brings back a bitmap equal pixel for pixel to the snapshot and enables redo.
        assertTrue(before.sameAs(mask.getOriginalBitmap()));
        assertTrue(redo.isEnabled());
        redo.performClick();
        assertTrue(erased.sameAs(mask.getOriginalBitmap()));

        // In redraw mode, a stroke with the brush size at 100 paints the original back over
        // everything erased.
        root.findViewById(R.id.layout_redraw).performClick();
        ((SeekBar) root.findViewById(R.id.seekbar_size_cut)).setProgress(100);
        stroke(mask);
        assertTrue(before.sameAs(mask.getOriginalBitmap()));

        root.findViewById(R.id.btnSave).performClick();
        // Save hands the listener a bitmap equal to the unerased snapshot.
        assertTrue(before.sameAs(saved));
    }
}
