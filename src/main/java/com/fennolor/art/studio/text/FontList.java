/*
 * Connects text items to the editor screen. addText and the editor fragment's confirm callback
 * create TextStickerViews in the container, and a tap on a selected text reopens the fragment on
 * that view's data. Confirming either replaces that data or adds a new view, and then removes the
 * fragment. The fragment is found again by its tag, which is how closeEditor, the back key and
 * restoreFragments reach it. Texts are saved as a TextData list and recreated in container order,
 * and textBounds and drawText share one layout so the hit box matches the drawing.
 */
package com.fennolor.art.studio.text;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cas.emoji.background.editor.R;

import java.util.ArrayList;

/**
 * The texts of the editor: the fonts to choose from, the text editor that makes and changes them,
 * their views on the photo, and their drawing.
 */
public class FontList {
    public static String[] names = {"fonts/impact.ttf", "fonts/sans.ttf", "fonts/serif.ttf", "fonts/mono.ttf"};

    /**
     * Tag under which the single editor fragment is added; every lookup goes through it.
     */
    private static final String EDITOR_TAG = "text_editor";
    private static final String STATE_KEY = "text_stickers";

    /** Puts a text on the photo; x -1 centres it. */
    public void addText(FragmentActivity activity, FrameLayout container, TextData textData, int containerId, int x, float y) {
        // Centring measures the text against the container width, or the display width when the
        // container is still 0 wide before layout; e.g. 1080 wide and 400-pixel text give x 340.
        if (x == -1) {
            Rect bounds = new Rect();
            textData.paint.getTextBounds(textData.text, 0, textData.text.length(), bounds);
            int width = container.getWidth() > 0 ? container.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
            textData.x = (width - bounds.width()) / 2f;
        } else {
            textData.x = x;
        }
        textData.y = y;
        addView(activity, container, textData, containerId);
    }

    private TextStickerView addView(final FragmentActivity activity, final FrameLayout container, TextData textData, final int containerId) {
        // The Runnable must reach the view it is passed to, so the view goes in a one-slot array;
        // the slot is filled before any tap can run the Runnable.
        final TextStickerView[] holder = new TextStickerView[1];
        holder[0] = new TextStickerView(activity, textData,
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.remove_text),
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.scale_text),
                new Runnable() {
                    @Override
                    public void run() {
                        showEditor(activity, container, containerId, holder[0]);
                    }
                });
        // The view fills the container and its own matrix places the text; TransformableView
        // declines touches outside the text, so they reach views below.
        container.addView(holder[0], new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return holder[0];
    }

    /** Opens the text editor for a new text. */
    public void openTextEditor(FragmentActivity activity, FrameLayout container, int containerId) {
        showEditor(activity, container, containerId, null);
    }

    private void showEditor(final FragmentActivity activity, final FrameLayout container, final int containerId, final TextStickerView editing) {
        TextEditFragment fragment = new TextEditFragment();
        Bundle args = new Bundle();
        // A null text_data tells the editor it is making a new text; otherwise it gets the view's
        // current TextData.
        args.putSerializable("text_data", editing == null ? null : editing.getTextData());
        fragment.setArguments(args);
        // The listener is attached to this new fragment instance and captures which view, if any,
        // is being edited.
        listen(activity, container, containerId, fragment, editing);
        // replace drops any editor already in that container, so at most one is open;
        // commitAllowingStateLoss lets this run even after the activity has saved its state.
        activity.getSupportFragmentManager().beginTransaction().replace(containerId, fragment, EDITOR_TAG).commitAllowingStateLoss();
        // The host is shown and raised so the editor sits above the photo and its items.
        View host = activity.findViewById(containerId);
        if (host != null) {
            host.setVisibility(View.VISIBLE);
            host.bringToFront();
        }
    }

    private void listen(final FragmentActivity activity, final FrameLayout container, final int containerId,
                        TextEditFragment fragment, final TextStickerView editing) {
        fragment.setOnTextConfirmListener(new TextEditFragment.OnTextConfirmListener() {
            @Override
            public void onTextConfirmed(TextData textData) {
                // Editing swaps in the confirmed TextData object, so its matrix and position
                // replace the old ones as well.
                if (editing != null) {
                    editing.setTextData(textData);
                } else {
                    addView(activity, container, textData, containerId);
                }
                closeEditor(activity);
            }
        });
    }

    public boolean handleBackPress(FragmentActivity activity) {
        return closeEditor(activity);
    }

    /** Closes the text editor; false when it was not open. */
    public boolean closeEditor(FragmentActivity activity) {
        // A null lookup means no editor is open, so the back key is left to the caller.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(EDITOR_TAG);
        if (fragment == null) {
            return false;
        }
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        return true;
    }

    /** Deselects the texts; false when none was selected. */
    public static boolean deselectAll(ViewGroup container) {
        boolean any = false;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // Only selected texts are changed; stickers are left to StickerSelectionManager.
            if (child instanceof TextStickerView && ((TextStickerView) child).isViewSelected()) {
                ((TextStickerView) child).setDecorateViewSelected(false);
                any = true;
            }
        }
        return any;
    }

    /** After the editor is recreated, an open text editor adds its text again. */
    public void restoreFragments(FragmentActivity activity, FrameLayout container, int containerId) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(EDITOR_TAG);
        if (fragment instanceof TextEditFragment) {
            // A listener is set on the fragment found by tag; because editing is null, a confirm
            // here adds a new text view rather than changing an existing one.
            listen(activity, container, containerId, (TextEditFragment) fragment, null);
        }
    }

    public void saveInstanceState(Bundle outState, FrameLayout container, Object unused) {
        ArrayList<TextData> texts = new ArrayList<>();
        // Children are walked in order, so restored texts keep their stacking order; stickers and
        // other views are skipped.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof TextStickerView) {
                texts.add(((TextStickerView) container.getChildAt(i)).getTextData());
            }
        }
        outState.putSerializable(STATE_KEY, texts);
    }

    @SuppressWarnings("unchecked")
    public void restoreInstanceState(FragmentActivity activity, Bundle savedInstanceState, FrameLayout container, int containerId, Object unused) {
        // A missing key gives null, and nothing is added.
        ArrayList<TextData> texts = (ArrayList<TextData>) savedInstanceState.getSerializable(STATE_KEY);
        if (texts != null) {
            for (TextData textData : texts) {
                addView(activity, container, textData, containerId);
            }
        }
    }

    /** The box the text and its background take, line by line from its left edge x and baseline y. */
    static RectF textBounds(TextData data, int screenWidth) {
        // Each newline starts a line; the box is as wide as the widest line and one
        // descent-minus-ascent per line tall.
        String[] lines = data.text.split("\n");
        Paint.FontMetrics metrics = data.paint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, data.paint.measureText(line));
        }
        // ascent is negative, so the top lies above baseline y; e.g. y 200, ascent -50, descent 15
        // and two lines give top 150 and bottom 280.
        return new RectF(data.x, data.y + metrics.ascent, data.x + width, data.y + metrics.ascent + lineHeight * lines.length);
    }

    /** Draws the text's background, then its lines from (x, y), each aligned in the box as the paint says. */
    public static void drawText(Canvas canvas, TextData data, int screenWidth) {
        RectF bounds = textBounds(data, screenWidth);
        // A background equal to the default colour is not painted.
        if (data.getBackgroundColor() != TextData.defaultColor) {
            Paint background = new Paint();
            background.setColor(data.getBackgroundColor());
            canvas.drawRect(bounds, background);
        }
        // The paint places each line around x by its own alignment, so x is the box's left, centre
        // or right edge; e.g. a box from 50 to 250 gives 150 for centre.
        float x = bounds.left;
        if (data.paint.getTextAlign() == Paint.Align.CENTER) {
            x = bounds.centerX();
        } else if (data.paint.getTextAlign() == Paint.Align.RIGHT) {
            x = bounds.right;
        }
        Paint.FontMetrics metrics = data.paint.getFontMetrics();
        float y = data.y;
        for (String line : data.text.split("\n")) {
            canvas.drawText(line, x, y, data.paint);
            // Each next baseline is one line height lower, matching the rows that textBounds
            // counted.
            y += metrics.descent - metrics.ascent;
        }
    }
}
