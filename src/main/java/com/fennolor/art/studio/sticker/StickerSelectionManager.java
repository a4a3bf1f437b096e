/*
 * Builds selection listeners for the editor's container that unselect every other child when one
 * item is selected. It also remembers that container weakly so clearSelection can later find
 * selected stickers in it. Call from, directly or through restore, before clearSelection; until
 * then clearSelection finds no container and returns false.
 */
package com.fennolor.art.studio.sticker;

import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.fennolor.art.studio.text.DecorateView;
import com.fennolor.art.studio.text.TransformableView;

import java.lang.ref.WeakReference;

/**
 * Keeps one item selected at a time among the stickers and texts of the editor.
 */
public class StickerSelectionManager {
    /**
     * Weak so this static field does not keep a finished editor's views alive; it holds the
     * container passed to the latest from call.
     */
    private static WeakReference<FrameLayout> lastContainer = new WeakReference<>(null);

    /** The listener that deselects the container's other items when one is selected. */
    public static TransformableView.OnSelectedListener from(final FrameLayout container) {
        lastContainer = new WeakReference<>(container);
        return new TransformableView.OnSelectedListener() {
            @Override
            public void onSelected(DecorateView selected) {
                for (int i = 0; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    // Stickers go through setViewSelected so an open edit mode ends; texts and
                    // other DecorateViews are simply unselected.
                    if (child != selected && child instanceof StickerView) {
                        ((StickerView) child).setViewSelected(false);
                    } else if (child != selected && child instanceof DecorateView) {
                        ((DecorateView) child).setDecorateViewSelected(false);
                    }
                }
            }
        };
    }

    /** After the editor is recreated, its stickers deselect each other again. */
    public void restore(FragmentActivity activity, FrameLayout container) {
        // One listener is shared by every sticker child; texts are not rewired here.
        TransformableView.OnSelectedListener listener = from(container);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof StickerView) {
                ((StickerView) container.getChildAt(i)).setTextAndStickerSelectedListner(listener);
            }
        }
    }

    /** Deselects the selected sticker; false when none was. */
    public boolean clearSelection() {
        FrameLayout container = lastContainer.get();
        boolean cleared = false;
        // Only stickers are checked; texts are cleared by FontList.deselectAll.
        for (int i = 0; container != null && i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof StickerView && ((StickerView) child).isViewSelected()) {
                ((StickerView) child).setViewSelected(false);
                cleared = true;
            }
        }
        return cleared;
    }
}
