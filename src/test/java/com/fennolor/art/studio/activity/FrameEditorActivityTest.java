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
}
