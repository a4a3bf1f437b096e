/*
 * Robolectric tests of the home screen. They cover the catalog-filled sticker and frame lists, the
 * gallery and camera paths into FrameEditorActivity, the offline state, downloading a pack from
 * the list, the two-press back and the one-time tutorial. The static helpers here are also used by
 * the other test classes. start is called first in every test: it clears FileProvider's cache,
 * grants storage permissions, builds the activity and lets startup work finish. pick only works
 * after a click has queued a picker request, and settle is what lets background HTTP replies reach
 * the main thread before anything is asserted.
 */
package com.fennolor.art.studio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cas.emoji.background.editor.R;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends com.fennolor.art.studio.AppTest {
    /**
     * Static, and started only when still null, so one server is shared by every test of this
     * class instead of a new one per test.
     */
    private static ContentServer server;

    /** The stand-in content server, started once for all the tests. */
    @BeforeClass
    public static void server() throws IOException {
        if (server == null) {
            server = ContentServer.start();
        }
    }

    /** Lets the main thread and the background work (HTTP, tasks) run for a while. */
    public static void settle() throws InterruptedException {
        // Each of the 40 rounds advances the paused main looper by 50 ms and sleeps 25 ms of real
        // time. That is about 2 s of looper time and 1 s of wall time, so work on other threads
        // can finish and post back to the main thread.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(25);
        }
        // Runs whatever was posted during the last sleep, so callers see a drained queue.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger tap on the view's centre, sent through its window as the touch screen would. */
    public static void tap(View view) throws InterruptedException {
        settle();
        // A hidden or zero-sized view has no real centre, and a tap there would hit some other
        // view, so the test fails early instead.
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The point is the view's centre in window coordinates: for example, a 200 by 60 view at
        // (100, 40) is tapped at (200, 70).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // The tap is dispatched to the root view, so a point outside it would reach nothing.
        assertTrue(x < view.getRootView().getWidth() && y < view.getRootView().getHeight());
        tapAt(view.getRootView(), x, y);
    }

    /**
     * Sends DOWN, then UP 50 ms later, at the same point to the given root. Normal hit testing
     * picks the target, as a real touch would, and settle then lets the click's work complete.
     */
    private static void tapAt(View window, float x, float y) throws InterruptedException {
        long now = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** A new user's first tap, away from the target, closes the home tutorial. */
    public static void dismissTutorial(Activity activity) throws InterruptedException {
        // A tap at (1, 1) lands near the corner, away from any highlighted target. It is sent only
        // when an overlay exists, and the check below holds in both cases.
        if (tutorials(activity) > 0) {
            tapAt(activity.getWindow().getDecorView(), 1, 1);
        }
        assertEquals(0, tutorials(activity));
    }

    /**
     * Writes a solid blue 120 by 80 JPEG at quality 90 into the app cache directory under the
     * given name, replacing a file of the same name, and returns it for use as picked or captured
     * content.
     */
    public static File photo(String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    public static MainActivity start() throws Exception {
        // Drains work left on the main looper before the static cache is reset and a new activity
        // is built.
        shadowOf(Looper.getMainLooper()).idle();
        // FileProvider keeps the folders of the first app it served; each test has new ones.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // Granted before the activity is built, so storage permission checks during startup
        // succeed without a dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the catalog request to the content server finish, which the list counts in the
        // tests depend on.
        settle();
        return activity;
    }

    /** Answers the last picker with the file, as the gallery would. */
    public static Intent pick(MainActivity activity, File file) {
        // Consumes the oldest pending request started for result, answers it with RESULT_OK and a
        // file Uri, and returns the next plain activity start the handler made, or null if it made
        // none.
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertNotNull(request);
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return shadow.getNextStartedActivity();
    }

    @Test
    public void homeListsFillFromTheCatalogAndTheEditButtonOpensThePickedPhoto() throws Exception {
        MainActivity activity = start();
        RecyclerView stickers = activity.findViewById(R.id.rcv_main_sticker_list);
        RecyclerView frames = activity.findViewById(R.id.rcv_main_frame_list);
        assertEquals(View.VISIBLE, stickers.getVisibility());
        // The catalog served to these tests yields three sticker entries and three frame entries.
        assertEquals(3, stickers.getAdapter().getItemCount());
        assertEquals(3, frames.getAdapter().getItemCount());

        activity.findViewById(R.id.rlt_main_edit_btn).performClick();
        File file = photo("edit.jpg");
        Intent editor = pick(activity, file);
        assertEquals(FrameEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), editor.getStringExtra("selectedImagePath"));
        // The editor launch carries the picked path, a frame type of -2 and a positive MAX_SIZE.
        assertEquals(-2, editor.getIntExtra("selectedFrameType", 0));
        assertTrue(editor.getIntExtra("MAX_SIZE", 0) > 0);
    }

    @Test
    public void cameraPhotoOpensTheEditorAndOfflineShowsTheNoInternetState() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.rlt_main_camera_btn).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera result carries no data. The handler therefore reads this temp file, so the
        // photo is moved there before the result is delivered.
        File target = com.fennolor.art.studio.utils.AppUtils.getTempImageFile("tmppic209.jpg", activity, "", "");
        photo("camera.jpg").renameTo(target);
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(target.getAbsolutePath(), editor.getStringExtra("selectedImagePath"));

        // With no active network, a newly built activity shows both no-internet views; the first
        // activity is not checked again.
        shadowOf((android.net.ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.lav_main_no_internet_connect).getVisibility());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.txt_main_no_internet_connect).getVisibility());
    }

    @Test
    public void aPackFromTheListDownloadsInTheBrowserAndOpensTheEditorWithIt() throws Exception {
        MainActivity activity = start();
        RecyclerView stickers = activity.findViewById(R.id.rcv_main_sticker_list);
        // Measuring and laying out give the list a size, so it binds view holders. Without this,
        // findViewHolderForAdapterPosition returns null.
        stickers.measure(0, 0);
        stickers.layout(0, 0, 1000, 300);
        stickers.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        RecyclerView browser = activity.findViewById(R.id.rcv_thumbnails);
        browser.measure(0, 0);
        browser.layout(0, 0, 1000, 1000);
        browser.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        // A downloaded sticker pack is unpacked under the external files directory as s/<pack
        // name>/.
        assertTrue(new File(activity.getExternalFilesDir(null), "s/Hearts/1.png").isFile());
        Intent editor = pick(activity, photo("pack.jpg"));
        assertEquals("Hearts", editor.getStringExtra("selectedSticker"));
    }

    /**
     * Counts TapTargetView overlays attached directly to the decor view; deeper children are not
     * searched.
     */
    private static int tutorials(Activity activity) {
        android.view.ViewGroup decor = (android.view.ViewGroup) activity.getWindow().getDecorView();
        int count = 0;
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof com.getkeepsafe.taptargetview.TapTargetView) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void backClosesAfterTwoPressesAndTheTutorialShowsOnce() throws Exception {
        MainActivity activity = start();
        assertTrue(com.fennolor.art.studio.ui.PreferenceUtils.isHomeTutorialShown(activity));
        // The first start shows the tutorial once and saves the flag. The second start, made while
        // the flag is set, shows none.
        assertEquals(1, tutorials(activity));
        assertEquals(0, tutorials(start()));
        // The first back press only warns; the activity finishes on the second.
        activity.onBackPressed();
        assertTrue(!activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
