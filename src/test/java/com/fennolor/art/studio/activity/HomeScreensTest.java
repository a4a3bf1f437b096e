/*
 * Tests the home screen's collection, collage, instant-share and storage-permission flows,
 * starting MainActivity and picking photos through MainActivityTest helpers. A ContentProvider
 * registered under the media store's authority supplies the saved images the collection lists.
 * ScreenNavigator finds the screens' fragments, so their presence or absence after each click or
 * back press is the result being checked.
 */
package com.fennolor.art.studio.activity;

import static com.fennolor.art.studio.activity.MainActivityTest.photo;
import static com.fennolor.art.studio.activity.MainActivityTest.pick;
import static com.fennolor.art.studio.activity.MainActivityTest.settle;
import static com.fennolor.art.studio.activity.MainActivityTest.start;
import static com.fennolor.art.studio.fragment.SocialTest.laidOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.helper.ScreenNavigator;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreensTest extends com.fennolor.art.studio.AppTest {

    /** The device's media store, holding the images saved under the app's folder, newest first. */
    public static class SavedImages extends ContentProvider {
        /**
         * Static and set by the test before the provider is registered; the order of this array is
         * the order the rows are returned.
         */
        static File[] files = new File[0];
        /**
         * Keeps the most recent cursor so a test can check afterwards that the caller closed it.
         */
        static Cursor last;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Built on the caller's own projection, so that projection must list six columns in
            // this order, or addRow throws IllegalArgumentException.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < files.length; i++) {
                // Ids and the fourth column count up from 1 in array order; every row shares the
                // same folder name, 7 and 0, and the file's absolute path comes last.
                cursor.addRow(new Object[]{i + 1, "PhotoFrameEditor", 7, i + 1, 0, files[i].getAbsolutePath()});
            }
            last = cursor;
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void collectionShowsTheSavedImagesAndFullScreenThenBackCloses() throws Exception {
        SavedImages.files = new File[]{photo("saved2.jpg"), photo("saved1.jpg")};
        // Registering under MediaStore.AUTHORITY sends the activity's media queries to SavedImages
        // instead of to an empty store.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Robolectric.setupContentProvider(SavedImages.class));
        MainActivity activity = start();
        activity.findViewById(R.id.rlt_main_collection_btn).performClick();
        settle();
        RecyclerView grid = laidOut(ScreenNavigator.findCollectionFragment(activity).getView(), R.id.rcv_collection);
        assertEquals(2, grid.getAdapter().getItemCount());
        // The collection must close the cursor once its grid is filled.
        assertTrue(SavedImages.last.isClosed());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ImagePagerFragment"));
        // The first back press closes only the full-screen pager and leaves the collection open;
        // the second closes the collection.
        activity.onBackPressed();
        settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ImagePagerFragment"));
        assertNotNull(ScreenNavigator.findCollectionFragment(activity));
        activity.onBackPressed();
        settle();
        assertNull(ScreenNavigator.findCollectionFragment(activity));
    }

    @Test
    public void collageOfTwoPhotosOpensTheEditorWithOnePhoto() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.rlt_main_collage_btn).performClick();
        settle();
        ScreenNavigator.findCollageGalleryFragment(activity).getView().findViewById(R.id.btn_collage_add).performClick();
        // The add button starts a picker for a result; the test answers it with a ClipData of two
        // file URIs, as a multi-select picker would.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        ClipData clip = ClipData.newRawUri("photos", Uri.fromFile(photo("c1.jpg")));
        clip.addItem(new ClipData.Item(Uri.fromFile(photo("c2.jpg"))));
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        ScreenNavigator.findCollageGalleryFragment(activity).getView().findViewById(R.id.btn_collage_done).performClick();
        settle();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(FrameEditorActivity.class.getName(), editor.getComponent().getClassName());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image size, so the collage is checked by its 1200 by
        // 600 size without decoding pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(editor.getStringExtra("selectedImagePath"), bounds);
        assertEquals(1200, bounds.outWidth);
        assertEquals(600, bounds.outHeight);
    }

    @Test
    public void instantShareOpensSaveActivityWhichSharesTheImage() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.rlt_main_btn_share_intant).performClick();
        File file = photo("instant.jpg");
        // For instant share, the picked photo leads straight to SaveActivity rather than the
        // editor.
        Intent save = pick(activity, file);
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        SaveActivity saveActivity = Robolectric.buildActivity(SaveActivity.class, save).setup().get();
        saveActivity.findViewById(R.id.btn_save_share).performClick();
        Intent chooser = shadowOf(saveActivity).getNextStartedActivity();
        // The share button starts a chooser, and the actual send intent travels inside it under
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void withoutStoragePermissionTheCollectionDoesNotOpen() throws Exception {
        MainActivity activity = start();
        // Denied after start, because start may grant storage, so that the next request is really
        // refused.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.rlt_main_collection_btn).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Robolectric does not answer permission requests by itself, so the denial is handed to
        // the activity by hand.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        settle();
        assertNull(ScreenNavigator.findCollectionFragment(activity));

        // With the rationale flag set, the collage button shows an explanation dialog first; its
        // negative button abandons the request and its positive button goes on to ask.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        activity.findViewById(R.id.rlt_main_collage_btn).performClick();
        androidx.appcompat.app.AlertDialog rationale = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        rationale.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertNull(ScreenNavigator.findCollageGalleryFragment(activity));
        activity.findViewById(R.id.rlt_main_collage_btn).performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        ShadowActivity.PermissionsRequest proceeded = shadowOf(activity).getLastRequestedPermission();
        // A reference comparison: the positive button must have made a new permission request, not
        // left the earlier one as the last.
        assertTrue(proceeded != request);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, proceeded.requestedPermissions[0]);
    }
}
