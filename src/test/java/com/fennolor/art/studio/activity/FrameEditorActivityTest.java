/*
 * Drives FrameEditorActivity under Robolectric with native graphics, so bitmaps hold real pixels.
 * The open helper grants storage, builds and resumes the activity from extras, settles it and
 * dismisses the tutorial, and photoExtras supplies a photo and a frame type. Tests click buttons,
 * call the activity's handlers and dispatch MotionEvents made here. They then read package-visible
 * state such as sourceBitmap, editedBitmap, backgroundBitmap, imageMatrix, editorView and
 * stickerContainer to check the result.
 */
package com.fennolor.art.studio.activity;

import static com.fennolor.art.studio.activity.MainActivityTest.photo;
import static com.fennolor.art.studio.activity.MainActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import cas.emoji.background.editor.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameEditorActivityTest extends com.fennolor.art.studio.AppTest {

    /**
     * Permissions are granted before the activity is built so its start-up checks pass; setup runs
     * create, start and resume, and settle runs the loading work that follows.
     */
    static FrameEditorActivity open(Intent extras) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class).putExtras(extras);
        ActivityController<FrameEditorActivity> controller = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup();
        settle();
        // Dismissing the tutorial first keeps its overlay from taking the clicks and touches the
        // tests send.
        MainActivityTest.dismissTutorial(controller.get());
        return controller.get();
    }

    /**
     * The tests pass -2, -3 or 2 as frameType; MAX_SIZE 1000 and orientation 0 go along unchanged.
     */
    static Intent photoExtras(int frameType) throws Exception {
        File file = photo("editor.jpg");
        return new Intent().putExtra("selectedImagePath", file.getAbsolutePath()).putExtra("MAX_SIZE", 1000)
                .putExtra("orientationImage", 0).putExtra("selectedFrameType", frameType);
    }

    @Test
    public void theEditButtonsPhotoFillsTheWindowsCentreAndSavesToSaveActivity() throws Exception {
        MainActivity home = MainActivityTest.start();
        // The edit button asks for a photo; pick answers that request with the file and returns
        // the intent the home screen then starts.
        home.findViewById(R.id.rlt_main_edit_btn).performClick();
        FrameEditorActivity activity = open(MainActivityTest.pick(home, photo("edit.jpg")));
        android.view.View window = activity.getWindow().getDecorView();
        android.graphics.Bitmap shown = android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(shown));
        // Samples the single pixel at the window's exact centre after drawing the whole decor
        // view.
        int centre = shown.getPixel(window.getWidth() / 2, window.getHeight() / 2);
        assertTrue(android.graphics.Color.blue(centre) > 200 && android.graphics.Color.red(centre) < 60);
        activity.findViewById(R.id.button_save_pip_image).performClick();
        settle();
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // read only once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        // A length above zero shows the image was written, not only named.
        assertTrue(new File(next.getStringExtra("imagePath")).length() > 0);
    }

    @Test
    public void aSaveThatCannotBeWrittenSaysSoAndOpensNothing() throws Exception {
        FrameEditorActivity activity = open(photoExtras(-2));
        File folder = new File(android.os.Environment.getExternalStorageDirectory(), activity.getString(R.string.directory));
        // Putting a plain file where the save folder belongs means the folder cannot be made; the
        // first half also fails the test if that folder already exists.
        assertTrue(!folder.exists() && folder.createNewFile());
        activity.findViewById(R.id.button_save_pip_image).performClick();
        settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.save_image_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnreadablePhotoShowsTheErrorAndCloses() throws Exception {
        // There is no file at that path, so loading fails during open, before any button is
        // touched.
        FrameEditorActivity activity = open(new Intent().putExtra("selectedImagePath", "/nowhere.jpg").putExtra("MAX_SIZE", 1000));
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.save_image_lib_loading_error_message), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Goes through SocialTest.laidOut so the list has bound its rows;
     * findViewHolderForAdapterPosition returns null for a row not bound, and itemView would then
     * throw.
     */
    private static android.view.View row(FrameEditorActivity activity, int listId, int position) {
        androidx.recyclerview.widget.RecyclerView list = com.fennolor.art.studio.fragment.SocialTest.laidOut(activity.getWindow().getDecorView(), listId);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void framesOverlaysToolsAndCropChangeThePhoto() throws Exception {
        FrameEditorActivity activity = open(photoExtras(-2));
        activity.findViewById(R.id.button_pip).performClick();
        row(activity, R.id.recyclerView_pattern, 1).performClick();
        settle();
        // Pattern row 1 gives a background 300 pixels wide once settle lets it load.
        assertEquals(300, activity.backgroundBitmap.getWidth());
        row(activity, R.id.recyclerView_pattern, 0).performClick();
        // Row 0 clears the pattern, leaving the index at -1.
        assertEquals(-1, activity.selectedPatternIndex);

        activity.findViewById(R.id.button_frame_overlay).performClick();
        row(activity, R.id.rcv_frame_overlay_list, 0).performClick();
        settle();
        // Pixel (5, 5) of the unedited source is compared with the same pixel after the overlay.
        int plain = activity.sourceBitmap.getPixel(5, 5);
        assertTrue(activity.editedBitmap.getPixel(5, 5) != plain);

        // The rotation is applied before the crop, so the crop works on the turned photo.
        activity.findViewById(R.id.button_straighten_rotate_right).performClick();
        activity.findViewById(R.id.button_pip_crop).performClick();
        settle();
        android.view.View crop = activity.findViewById(R.id.crop_fragment_container);
        crop.findViewById(R.id.button2).performClick();
        crop.findViewById(R.id.button_apply_action).performClick();
        settle();
        // The crop preset behind button2 must leave a square source once applied.
        assertEquals(activity.sourceBitmap.getWidth(), activity.sourceBitmap.getHeight());
    }

    @Test
    public void adjustAppliesALightEffectAndCancelDiscards() throws Exception {
        FrameEditorActivity activity = open(photoExtras(-2));
        android.graphics.Bitmap before = activity.sourceBitmap;
        activity.findViewById(R.id.button_pip_adj).performClick();
        settle();
        // Calls the activity's handler directly with the button view rather than clicking it.
        activity.myClickHandler(activity.findViewById(R.id.button_texture));
        activity.findViewById(R.id.btn_effect_close).performClick();
        settle();
        // Closing the effect panel must drop the edited copy entirely, not keep a result.
        assertEquals(null, activity.editedBitmap);
        activity.findViewById(R.id.button_pip_adj).performClick();
        settle();
        activity.myClickHandler(activity.findViewById(R.id.button_light));
        settle();
        activity.findViewById(R.id.btn_effect_apply).performClick();
        settle();
        // sameAs compares pixels, so the light effect must change at least one pixel against the
        // bitmap held before.
        assertTrue(!activity.editedBitmap.sameAs(before));

        activity.findViewById(R.id.button_cancel_pip_image).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Looks only at direct children and returns the first of the given type, or null if none
     * matches.
     */
    private static android.view.View child(android.view.ViewGroup group, Class<?> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return group.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void stickersAndTextsGoOnThePhotoAndIntoTheSavedImage() throws Exception {
        FrameEditorActivity activity = open(photoExtras(-2));
        activity.findViewById(R.id.button_pip_sticker).performClick();
        settle();
        androidx.recyclerview.widget.RecyclerView grid = activity.findViewById(R.id.rcv_sticker_grid);
        // The sticker grid is expected to hold exactly four items.
        assertEquals(4, grid.getAdapter().getItemCount());
        row(activity, R.id.rcv_sticker_grid, 0).performClick();
        com.fennolor.art.studio.sticker.StickerView sticker = (com.fennolor.art.studio.sticker.StickerView)
                child(activity.stickerContainer, com.fennolor.art.studio.sticker.StickerView.class);
        assertTrue(sticker.isViewSelected());

        // Takes the centre of the sticker bitmap and maps it through the sticker's matrix into
        // view coordinates, so the tap lands on the sticker wherever it was placed.
        float[] center = {sticker.stickerBitmap.getWidth() / 2f, sticker.stickerBitmap.getHeight() / 2f};
        sticker.getStickerData().getMatrix().mapPoints(center);
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            // This form of obtain takes down time, event time, action, x, y and meta state; zero
            // times are enough for a tap.
            android.view.MotionEvent event = android.view.MotionEvent.obtain(0, 0, action, center[0], center[1], 0);
            sticker.dispatchTouchEvent(event);
            event.recycle();
        }
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.fl_sticker_edit).getVisibility());
        activity.onEditStickerBtnClick(activity.findViewById(R.id.btn_sticker_transparent));
        ((android.widget.SeekBar) activity.findViewById(R.id.seekbar_sticker_opacity)).setProgress(128);
        assertEquals(128, sticker.getBitmapAlpha());
        activity.onEditStickerBtnClick(activity.findViewById(R.id.btn_transparent_sticker_done));

        android.graphics.Bitmap unerased = sticker.stickerBitmap;
        activity.onEditStickerBtnClick(activity.findViewById(R.id.btn_sticker_eraser));
        android.view.View eraser = ((android.view.ViewGroup) activity.findViewById(R.id.fl_eraser_sticker)).getChildAt(0);
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP}) {
            // The down lands on the centre and the move and up land 5 pixels lower, so the eraser
            // gets a short stroke rather than a tap.
            android.view.MotionEvent event = android.view.MotionEvent.obtain(0, 0, action, center[0], center[1] + (action == android.view.MotionEvent.ACTION_DOWN ? 0 : 5), 0);
            eraser.dispatchTouchEvent(event);
            event.recycle();
        }
        // A finished stroke enables undo, an undo enables redo, and the redo brings the stroke
        // back before done is pressed.
        assertTrue(activity.findViewById(R.id.btn_eraser_undo).isEnabled());
        activity.onEditStickerBtnClick(activity.findViewById(R.id.btn_eraser_undo));
        assertTrue(activity.findViewById(R.id.btn_eraser_redo).isEnabled());
        activity.onEditStickerBtnClick(activity.findViewById(R.id.btn_eraser_redo));
        MainActivityTest.tap(activity.findViewById(R.id.btn_eraser_sticker_done));
        // The erased bitmap must differ from the one held before erasing, while the 128 alpha set
        // earlier survives.
        assertTrue(!sticker.stickerBitmap.sameAs(unerased));
        assertEquals(128, sticker.getBitmapAlpha());

        activity.findViewById(R.id.button_pip_text).performClick();
        settle();
        android.view.View editor = activity.findViewById(R.id.pip_text_view_fragment_container);
        editor.findViewById(R.id.text_lib_ok).performClick();
        // Pressing OK with empty text shows the enter-text message and adds no text view.
        assertEquals(activity.getString(R.string.canvas_text_enter_text), ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) editor.findViewById(R.id.text_lib_edittext)).setText("Hello");
        // One press of the align button is expected to switch the text to centre alignment, as
        // checked below.
        editor.findViewById(R.id.text_lib_align).performClick();
        editor.findViewById(R.id.text_lib_ok).performClick();
        settle();
        com.fennolor.art.studio.text.TextStickerView text = (com.fennolor.art.studio.text.TextStickerView)
                child(activity.stickerContainer, com.fennolor.art.studio.text.TextStickerView.class);
        assertEquals("Hello", text.getTextData().text);
        assertEquals(android.graphics.Paint.Align.CENTER, text.getTextData().paint.getTextAlign());
        android.graphics.Bitmap lettering = android.graphics.Bitmap.createBitmap(text.getWidth(), text.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        // Draws the text data into a transparent bitmap the size of the text view, so its inked
        // area can be measured.
        com.fennolor.art.studio.text.FontList.drawText(new android.graphics.Canvas(lettering), text.getTextData(), text.getWidth());
        int left = lettering.getWidth();
        // Scans column by column from the left for the first pixel with any alpha; the outer
        // condition stops once left is set, and left stays at the width if nothing is drawn.
        for (int x = 0; x < lettering.getWidth() && left == lettering.getWidth(); x++) {
            for (int y = 0; y < lettering.getHeight(); y++) {
                if (android.graphics.Color.alpha(lettering.getPixel(x, y)) > 0) {
                    left = x;
                    break;
                }
            }
        }
        // The first inked column must lie within a quarter of the text size of the stored x; at a
        // text size of 40 that is 10 pixels either way.
        assertEquals(text.getTextData().x, left, text.getTextData().paint.getTextSize() / 4);

        activity.findViewById(R.id.button_save_pip_image).performClick();
        settle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The saved file must decode to a bitmap, which proves stickers and text did not break the
        // save.
        android.graphics.Bitmap saved = android.graphics.BitmapFactory.decodeFile(next.getStringExtra("imagePath"));
        assertNotNull(saved);
    }

    @Test
    public void memeModeShowsTheTwoTexts() throws Exception {
        // The meme extra is expected to place exactly two text views in the sticker container at
        // open.
        FrameEditorActivity activity = open(photoExtras(-2).putExtra("meme", true));
        int texts = 0;
        for (int i = 0; i < activity.stickerContainer.getChildCount(); i++) {
            if (activity.stickerContainer.getChildAt(i) instanceof com.fennolor.art.studio.text.TextStickerView) {
                texts++;
            }
        }
        assertEquals(2, texts);
    }

    @Test
    public void theBlurButtonOpensTheEraserAndSaveReturnsItsPhoto() throws Exception {
        FrameEditorActivity activity = open(photoExtras(-2));
        android.graphics.Bitmap before = activity.sourceBitmap;
        activity.findViewById(R.id.button_pip_blur).performClick();
        settle();
        android.view.View screen = activity.findViewById(R.id.blur_fragment_container);
        assertNotNull(screen.findViewById(R.id.tablayout_cut));
        screen.findViewById(R.id.btnSave).performClick();
        settle();
        // A reference comparison: saving from the blur screen must replace the source with a new
        // bitmap object.
        assertTrue(activity.sourceBitmap != before);
        // After saving, the blur screen's views and its fragment tagged fragmentBlur must both be
        // gone.
        assertEquals(null, activity.findViewById(R.id.tablayout_cut));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragmentBlur"));
    }

    @Test
    public void slidersChangeTheAlphasAndBlurAndADragMovesThePhotoInItsFrame() throws Exception {
        FrameEditorActivity activity = open(photoExtras(-3));
        activity.findViewById(R.id.button_pip_blender).performClick();
        ((android.widget.SeekBar) activity.findViewById(R.id.skb_pip_foreground)).setProgress(100);
        ((android.widget.SeekBar) activity.findViewById(R.id.skb_pip_background)).setProgress(50);
        // Progress values are checked as alphas unchanged: the foreground bar's 100 lands on
        // backgroundPaint and the background bar's 50 on framePaint.
        assertEquals(100, activity.editorView.backgroundPaint.getAlpha());
        assertEquals(50, activity.editorView.framePaint.getAlpha());
        android.widget.SeekBar blur = activity.findViewById(R.id.pip_blur_seek_bar);
        blur.setProgress(40);
        // setProgress does not call onStopTrackingTouch, so the test calls it through the shadow's
        // listener to start the blur.
        shadowOf(blur).getOnSeekBarChangeListener().onStopTrackingTouch(blur);
        assertTrue(!activity.editedBitmap.sameAs(activity.sourceBitmap));

        // Copied, because imageMatrix is changed in place; Matrix.equals compares the nine values.
        android.graphics.Matrix before = new android.graphics.Matrix(activity.imageMatrix);
        float x = activity.editorView.hitBounds.centerX();
        float y = activity.editorView.hitBounds.centerY();
        // Each step holds the action, stored as a float and cast back, and an x offset from the
        // frame's centre: down at 0, then move and up 30 pixels right.
        for (float[] step : new float[][]{{android.view.MotionEvent.ACTION_DOWN, 0}, {android.view.MotionEvent.ACTION_MOVE, 30}, {android.view.MotionEvent.ACTION_UP, 30}}) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(0, 0, (int) step[0], x + step[1], y, 0);
            // Sent to the decor view, so the touch travels through the real view hierarchy to the
            // editor.
            activity.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
        }
        assertTrue(!before.equals(activity.imageMatrix));
    }

    /**
     * A single move jumps straight to the end point; with equal start and end points this acts as
     * a tap.
     */
    private static void drag(android.view.View view, float fromX, float fromY, float toX, float toY) {
        int[][] steps = {{android.view.MotionEvent.ACTION_DOWN, 0}, {android.view.MotionEvent.ACTION_MOVE, 1}, {android.view.MotionEvent.ACTION_UP, 1}};
        for (int[] step : steps) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(0, 0, step[0], step[1] == 0 ? fromX : toX, step[1] == 0 ? fromY : toY, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void aStickerMovesScalesAndIsDeleted() throws Exception {
        FrameEditorActivity activity = open(photoExtras(-2));
        activity.findViewById(R.id.button_pip_sticker).performClick();
        settle();
        row(activity, R.id.rcv_sticker_grid, 0).performClick();
        com.fennolor.art.studio.sticker.StickerView sticker = (com.fennolor.art.studio.sticker.StickerView)
                child(activity.stickerContainer, com.fennolor.art.studio.sticker.StickerView.class);
        float size = sticker.stickerBitmap.getWidth();
        // Holds the bitmap's centre, bottom-right corner and top-left corner, mapped to view
        // coordinates; only the centre is used from this array, because the corners are mapped
        // again after the sticker moves.
        float[] corners = {size / 2, size / 2, size, size, 0, 0};
        sticker.getStickerData().getMatrix().mapPoints(corners);
        drag(sticker, corners[0], corners[1], corners[0] + 40, corners[1] + 20);
        float[] moved = {size / 2, size / 2};
        sticker.getStickerData().getMatrix().mapPoints(moved);
        // Allows half a pixel of rounding for the centre to follow the 40 and 20 pixel drag.
        assertEquals(corners[0] + 40, moved[0], 0.5f);
        assertEquals(corners[1] + 20, moved[1], 0.5f);

        // mapRadius(1) gives the matrix's scale factor, whatever its rotation.
        float scaleBefore = sticker.getStickerData().getMatrix().mapRadius(1f);
        float[] handle = {size, size};
        sticker.getStickerData().getMatrix().mapPoints(handle);
        // Dragging the bottom-right corner 30 pixels outward both ways must make the sticker
        // larger.
        drag(sticker, handle[0], handle[1], handle[0] + 30, handle[1] + 30);
        assertTrue(sticker.getStickerData().getMatrix().mapRadius(1f) > scaleBefore);

        float[] remove = {0, 0};
        sticker.getStickerData().getMatrix().mapPoints(remove);
        // A drag of zero length on the top-left corner taps it and raises a confirm dialog, which
        // here is a platform AlertDialog, not an AppCompat one.
        drag(sticker, remove[0], remove[1], remove[0], remove[1]);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(null, child(activity.stickerContainer, com.fennolor.art.studio.sticker.StickerView.class));
    }

    @Test
    public void aDownloadedFramePackOpensInTheEditor() throws Exception {
        // Writes a 200 by 260 pack image as f/Golden/1.png under the app's external files folder
        // before opening. Frame type 2 with selectedPackFrame Golden must then load it at that
        // size as the background.
        File pack = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "f/Golden");
        pack.mkdirs();
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(200, 260, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(pack, "1.png"))) {
            frame.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        FrameEditorActivity activity = open(photoExtras(2).putExtra("selectedPackFrame", "Golden"));
        assertEquals(200, activity.backgroundBitmap.getWidth());
        assertEquals(260, activity.backgroundBitmap.getHeight());
    }

    /**
     * Pointer 0 sits at (x, y) and pointer 1 sits 100 pixels away at the given angle. Because
     * screen y grows downward, negative degrees put the second finger above the line and turn it
     * counter-clockwise on screen.
     */
    private static void twoFingers(android.view.View view, int action, float x, float y, double degrees) {
        android.view.MotionEvent.PointerProperties[] ids = new android.view.MotionEvent.PointerProperties[2];
        android.view.MotionEvent.PointerCoords[] at = new android.view.MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new android.view.MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new android.view.MotionEvent.PointerCoords();
        }
        at[0].x = x;
        at[0].y = y;
        at[1].x = x + (float) (100 * Math.cos(Math.toRadians(degrees)));
        at[1].y = y + (float) (100 * Math.sin(Math.toRadians(degrees)));
        // The arguments are down time, event time, action, pointer count, properties, coordinates,
        // meta state, button state, x and y precision, device id, edge flags, source and flags.
        android.view.MotionEvent event = android.view.MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Reads the photo's rotation as atan2(skew y, scale x) in whole degrees; this holds while the
     * matrix has equal scale on both axes and no shear.
     */
    private static long turnOnScreen(FrameEditorActivity activity) {
        float[] values = new float[9];
        activity.imageMatrix.getValues(values);
        return Math.round(Math.toDegrees(Math.atan2(values[android.graphics.Matrix.MSKEW_Y], values[android.graphics.Matrix.MSCALE_X])));
    }

    @Test
    public void twoFingersTurnThePhotoTheirWayAndItSnapsToAQuarterTurn() throws Exception {
        FrameEditorActivity activity = open(photoExtras(-3));
        android.view.View editor = activity.editorView;
        float x = activity.editorView.hitBounds.centerX();
        float y = activity.editorView.hitBounds.centerY();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        editor.dispatchTouchEvent(down);
        down.recycle();
        // The pointer index 1 is packed into the action's index bits, so this reads as the second
        // finger going down.
        twoFingers(editor, android.view.MotionEvent.ACTION_POINTER_DOWN | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, 0);
        // Sends line angles -10, -23, -36 and -49; the next value, -62, ends the loop.
        for (double angle = -10; angle >= -49; angle -= 13) {
            twoFingers(editor, android.view.MotionEvent.ACTION_MOVE, x, y, angle);
        }
        // At -49 the photo follows the fingers exactly, with no snapping.
        assertEquals(-49, turnOnScreen(activity));
        twoFingers(editor, android.view.MotionEvent.ACTION_MOVE, x, y, -88);
        // A finger angle of -88 is close enough to a quarter turn that the photo lands on exactly
        // -90.
        assertEquals(-90, turnOnScreen(activity));
    }
}
