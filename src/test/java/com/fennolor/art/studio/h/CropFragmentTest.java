/*
 * Runs CropFragment in a Robolectric activity over a 400 by 200 bitmap and checks the edges each
 * apply hands to CropListener. The chosen mode persists between clicks, so the expected results
 * depend on click order: full bitmap, then the button2 mode, then the button4 mode, then cancel.
 */
package com.fennolor.art.studio.h;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import cas.emoji.background.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CropFragmentTest {

    /**
     * Holds the last left, top, right, bottom passed to onApply; each apply overwrites it.
     */
    private int[] applied;
    private boolean cancelled;

    @Test
    public void modesConstrainTheRectangleAndApplyGivesBitmapEdges() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        FrameLayout container = new FrameLayout(activity);
        // The container needs an id so the transaction can add the fragment into it.
        container.setId(View.generateViewId());
        activity.setContentView(container);
        CropFragment fragment = new CropFragment();
        fragment.setBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        fragment.setListener(new CropFragment.CropListener() {
            @Override
            public void onCancel() {
                cancelled = true;
            }

            @Override
            public void onApply(int left, int top, int right, int bottom) {
                applied = new int[]{left, top, right, bottom};
            }
        });
        // commitNow builds the view synchronously, so getView below is not null.
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        View root = fragment.getView();

        root.findViewById(R.id.button_ok).performClick();
        assertArrayEquals(new int[]{0, 0, 400, 200}, applied);
        root.findViewById(R.id.button2).performClick();
        root.findViewById(R.id.button_apply_action).performClick();
        // A 200 by 200 rectangle centred across the 400 width gives left (400 - 200) / 2 = 100.
        assertArrayEquals(new int[]{100, 0, 300, 200}, applied);
        root.findViewById(R.id.button4).performClick();
        root.findViewById(R.id.button_ok).performClick();
        // A rectangle 100 wide by 200 high, centred, gives left (400 - 100) / 2 = 150; button_ok
        // and button_apply_action both report through onApply.
        assertArrayEquals(new int[]{150, 0, 250, 200}, applied);
        root.findViewById(R.id.button_cancel_action).performClick();
        assertTrue(cancelled);
    }
}
