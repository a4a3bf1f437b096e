package com.fennolor.art.studio.activity;

import static com.fennolor.art.studio.activity.MainActivityTest.photo;
import static com.fennolor.art.studio.activity.MainActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
public class FrameEditorActivityTest {

    static FrameEditorActivity open(Intent extras) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class).putExtras(extras);
        ActivityController<FrameEditorActivity> controller = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup();
        settle();
        return controller.get();
    }

    static Intent photoExtras(int frameType) throws Exception {
        File file = photo("editor.jpg");
        return new Intent().putExtra("selectedImagePath", file.getAbsolutePath()).putExtra("MAX_SIZE", 1000)
                .putExtra("orientationImage", 0).putExtra("selectedFrameType", frameType);
    }

    @Test
    public void opensThePhotoAndSavesItToSaveActivity() throws Exception {
        FrameEditorActivity activity = open(photoExtras(-3));
        assertTrue(!activity.isFinishing());
        activity.findViewById(R.id.button_save_pip_image).performClick();
        settle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new File(next.getStringExtra("imagePath")).length() > 0);
    }

    @Test
    public void anUnreadablePhotoShowsTheErrorAndCloses() throws Exception {
        FrameEditorActivity activity = open(new Intent().putExtra("selectedImagePath", "/nowhere.jpg").putExtra("MAX_SIZE", 1000));
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.save_image_lib_loading_error_message), ShadowToast.getTextOfLatestToast());
    }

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
        assertEquals(300, activity.backgroundBitmap.getWidth());
        row(activity, R.id.recyclerView_pattern, 0).performClick();
        assertEquals(-1, activity.selectedPatternIndex);

        activity.findViewById(R.id.button_frame_overlay).performClick();
        row(activity, R.id.rcv_frame_overlay_list, 0).performClick();
        settle();
        int plain = activity.sourceBitmap.getPixel(5, 5);
        assertTrue(activity.editedBitmap.getPixel(5, 5) != plain);

        activity.findViewById(R.id.button_straighten_rotate_right).performClick();
        activity.findViewById(R.id.button_pip_crop).performClick();
        settle();
        android.view.View crop = activity.findViewById(R.id.crop_fragment_container);
        crop.findViewById(R.id.button2).performClick();
        crop.findViewById(R.id.button_apply_action).performClick();
        settle();
        assertEquals(activity.sourceBitmap.getWidth(), activity.sourceBitmap.getHeight());
    }

    @Test
    public void adjustAppliesALightEffectAndCancelDiscards() throws Exception {
        FrameEditorActivity activity = open(photoExtras(-2));
        android.graphics.Bitmap before = activity.sourceBitmap;
        activity.findViewById(R.id.button_pip_adj).performClick();
        settle();
        activity.myClickHandler(activity.findViewById(R.id.button_light));
        settle();
        activity.findViewById(R.id.btn_effect_apply).performClick();
        settle();
        assertTrue(!activity.editedBitmap.sameAs(before));

        activity.findViewById(R.id.button_cancel_pip_image).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
    }
}
