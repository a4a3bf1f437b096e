/*
 * Drives the meme chooser fragment through MainActivity under Robolectric. One test checks which
 * launches show the chooser. The other follows downloads, the hand-off to the editor, a failed
 * download and closing the chooser. Both tests seed the make-meme count through PreferenceUtils
 * before start(). They read the meme list straight from MainApplication.makeMemeConfig to follow
 * each entry's download type. Each click is followed by settle(), so queued work finishes before
 * the assertions.
 */
package com.fennolor.art.studio.fragment;

import static com.fennolor.art.studio.activity.MainActivityTest.photo;
import static com.fennolor.art.studio.activity.MainActivityTest.settle;
import static com.fennolor.art.studio.activity.MainActivityTest.start;
import static com.fennolor.art.studio.fragment.SocialTest.laidOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.activity.FrameEditorActivity;
import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.MainApplication;
import com.fennolor.art.studio.social.model.Meme;
import com.fennolor.art.studio.ui.PreferenceUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemeChooserFragmentTest extends com.fennolor.art.studio.AppTest {

    /**
     * Looks the chooser up by its fragment tag, so it returns null whenever the activity did not
     * add it; the tests treat that null as "not shown".
     */
    private static MemeChooserFragment chooser(MainActivity activity) {
        return (MemeChooserFragment) activity.getSupportFragmentManager().findFragmentByTag("MemeChooserFragment");
    }

    @Test
    public void showsOnOddLaunchCountsBelowTenOnlyForNonPremiumUsers() throws Exception {
        // A stored count of 1 shows the chooser and the launch leaves 2 behind, so the next
        // start() reads 2 and must not show it.
        PreferenceUtils.setMakeMemeCount(RuntimeEnvironment.getApplication(), 1);
        assertNotNull(chooser(start()));
        assertEquals(2, PreferenceUtils.getMakeMemeCount(RuntimeEnvironment.getApplication()));
        assertNull(chooser(start()));
        // At 10 it stays hidden. At 3 with premium set it also stays hidden, although 3 is odd
        // like the 1 that showed it.
        PreferenceUtils.setMakeMemeCount(RuntimeEnvironment.getApplication(), 10);
        assertNull(chooser(start()));
        PreferenceUtils.setMakeMemeCount(RuntimeEnvironment.getApplication(), 3);
        PreferenceUtils.setPremium(RuntimeEnvironment.getApplication(), true);
        assertNull(chooser(start()));
    }

    @Test
    public void memesAndTrollsDownloadThenOpenTheEditor() throws Exception {
        PreferenceUtils.setMakeMemeCount(RuntimeEnvironment.getApplication(), 1);
        MainActivity activity = start();
        RecyclerView grid = laidOut(chooser(activity).getView(), R.id.rcv_collection);
        // Adapter positions sit one past the list index: position 1 pairs with memes.get(0) and
        // position 3 with memes.get(2).
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        @SuppressWarnings("unchecked")
        List<Meme> memes = (List<Meme>) ((MainApplication) activity.getApplication()).makeMemeConfig;
        // Right after the first click the entry's download type reads 1, and after settle() it
        // reads 2; this click only fetches the file, and a second click is needed to open the
        // editor.
        assertEquals(1, memes.get(0).getDownloadType());
        settle();
        assertEquals(2, memes.get(0).getDownloadType());
        // Clicking the fetched entry again opens FrameEditorActivity with the meme flag, the
        // "#meme" save message and the entry's storage file as selectedImagePath.
        laidOut(chooser(activity).getView(), R.id.rcv_collection).findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(FrameEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("meme", false));
        assertEquals("#meme", editor.getStringExtra("saveMessage"));
        assertEquals(memes.get(0).getStorageFile(activity).getAbsolutePath(), editor.getStringExtra("selectedImagePath"));

        // Position 5 also takes two clicks, but the second one asks for a photo; answering with
        // troll.jpg sends the editor the "Troll" sticker and "#troll".
        int troll = 5;
        laidOut(chooser(activity).getView(), R.id.rcv_collection).findViewHolderForAdapterPosition(troll).itemView.performClick();
        settle();
        laidOut(chooser(activity).getView(), R.id.rcv_collection).findViewHolderForAdapterPosition(troll).itemView.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("troll.jpg"))));
        settle();
        editor = shadowOf(activity).getNextStartedActivity();
        assertEquals("Troll", editor.getStringExtra("selectedSticker"));
        assertEquals("#troll", editor.getStringExtra("saveMessage"));

        // Entry 2 is reset to 0 and the base URL is moved to a local address so that its download
        // fails: clicking position 3 shows the download_failure toast and leaves the type at 0.
        memes.get(2).setDownloadType(0);
        ((MainApplication) activity.getApplication()).makeMemeUrl = "http://127.0.0.1:9/memes/";
        laidOut(chooser(activity).getView(), R.id.rcv_collection).findViewHolderForAdapterPosition(3).itemView.performClick();
        settle();
        assertEquals(activity.getString(R.string.download_failure), ShadowToast.getTextOfLatestToast());
        assertEquals(0, memes.get(2).getDownloadType());

        // The header back button removes the chooser, so the tag lookup gives null again.
        chooser(activity).getView().findViewById(R.id.gallery_header_back_button).performClick();
        settle();
        assertNull(chooser(activity));
    }
}
