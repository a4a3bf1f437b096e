/*
 * Robolectric tests of the shop's pack pages and of the result the shop hands back to the home
 * screen. page switches the ViewPager, finds the fragment whose page type equals the index and
 * lays out its list so rows can be read. action returns a row's action button text. One test takes
 * a sticker pack through download, use, removal and download again. The other points a frame pack
 * at an address that gives no download and checks that nothing is kept.
 */
package com.fennolor.art.studio.activity;

import static com.fennolor.art.studio.activity.MainActivityTest.settle;
import static com.fennolor.art.studio.activity.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.model.GalleryItem;
import com.fennolor.art.studio.utils.AppState;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest extends com.fennolor.art.studio.AppTest {

    /**
     * Every attached fragment is cast to StickerFrameFragment, and one of them must have the
     * requested page type. Otherwise the cast fails or list stays null. In these tests index 0 is
     * the page of all packs and 1 the page of downloaded ones.
     */
    private static RecyclerView page(ShopActivity shop, int index) {
        ((ViewPager) shop.findViewById(R.id.vpg_shop)).setCurrentItem(index);
        RecyclerView list = null;
        for (androidx.fragment.app.Fragment page : shop.getSupportFragmentManager().getFragments()) {
            if (((com.fennolor.art.studio.filter.StickerFrameFragment) page).getPageType() == index) {
                list = page.getView().findViewById(R.id.rcv_fragment_sticker_frame_pager);
            }
        }
        // A fixed 1000 by 1000 layout binds the visible rows without a real window pass.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    private static TextView action(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txt_pattern_action);
    }

    @Test
    public void downloadUseAndRemoveAPack() throws Exception {
        MainActivity home = start();
        home.findViewById(R.id.imb_main_shop).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // Robolectric records the shop launch without running it, so the test builds the shop from
        // the captured intent.
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, request.intent).setup().get();
        settle();
        RecyclerView all = page(shop, 0);
        assertEquals(2, all.getAdapter().getItemCount());
        assertEquals(shop.getString(R.string.download), action(all, 0).getText().toString());

        action(all, 0).performClick();
        settle();
        assertTrue(new File(shop.getExternalFilesDir(null), "s/Hearts/3.png").isFile());
        // After the download the pack's files exist under s/Hearts, and no s/Hearts.io file is
        // left behind.
        assertFalse(new File(shop.getExternalFilesDir(null), "s/Hearts.io").exists());
        // The list is fetched again because the page's rows are bound anew after the download.
        all = page(shop, 0);
        assertEquals(shop.getString(R.string.use), action(all, 0).getText().toString());
        settle();
        android.widget.ImageView thumb = all.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imv_pattern_thumb);
        // After settling, the row's thumbnail holds a decoded bitmap.
        assertTrue(thumb.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

        RecyclerView downloaded = page(shop, 1);
        assertEquals(1, downloaded.getAdapter().getItemCount());
        // On the downloaded page the row's button removes the pack's folder at once, without
        // settle.
        action(downloaded, 0).performClick();
        assertFalse(new File(shop.getExternalFilesDir(null), "s/Hearts").exists());
        RecyclerView afterRemove = page(shop, 1);
        // The removed pack still has a row on that page, now offering Download again.
        assertEquals(1, afterRemove.getAdapter().getItemCount());
        afterRemove.requestLayout();
        // requestLayout alone does not rerun onLayout here. The height change from 1000 to 1001
        // changes the bounds, so the rows lay out and bind again.
        afterRemove.layout(0, 0, 1000, 1001);
        assertEquals(shop.getString(R.string.download), action(afterRemove, 0).getText().toString());

        // The first click downloads again. After settling, the second click is Use, which finishes
        // the shop with a result.
        action(page(shop, 0), 0).performClick();
        settle();
        action(page(shop, 0), 0).performClick();
        assertTrue(shop.isFinishing());
        Intent result = shadowOf(shop).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
        assertEquals("Hearts", result.getStringExtra("is_use_sticker"));
        assertTrue(result.getBooleanExtra("is_download_completed", false));

        // Given that result, the home screen goes on to start a chooser for a photo.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aFailedDownloadLeavesThePackNotDownloaded() throws Exception {
        start();
        // The second frame pack's URL is pointed at a local address where the download does not
        // succeed.
        AppState.catalog.getFramePacks().get(1).url = "http://127.0.0.1:9/packs/Silver.zip";
        // The is_frame_shop extra makes the shop list frame packs instead of sticker packs.
        Intent intent = new Intent().putExtra("is_frame_shop", true);
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        RecyclerView all = page(shop, 0);
        action(all, 1).performClick();
        settle();
        assertEquals(shop.getString(R.string.download_failure), ShadowToast.getTextOfLatestToast());
        GalleryItem silver = AppState.catalog.getFramePacks().get(1);
        // After the failure the pack's status is 1, its not-downloaded value, and no f/Silver
        // folder remains.
        assertEquals(1, silver.getStatus());
        assertFalse(new File(shop.getExternalFilesDir(null), "f/Silver").exists());
    }
}
