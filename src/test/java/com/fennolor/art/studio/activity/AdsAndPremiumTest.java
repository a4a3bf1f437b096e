/*
 * Checks the ad and premium paths on the home screen, starting MainActivity through
 * MainActivityTest.start. One test checks that with no native ad the house ad fills the sponsored
 * slot. The other checks that the premium screen shows the application's prices and that only a
 * completed purchase, not a button click, marks the user premium and hides the sponsored row on a
 * new home screen.
 */
package com.fennolor.art.studio.activity;

import static com.fennolor.art.studio.activity.MainActivityTest.settle;
import static com.fennolor.art.studio.activity.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cas.emoji.background.editor.R;

import com.android.billingclient.api.BillingClient;
import com.fennolor.art.studio.MainApplication;
import com.fennolor.art.studio.filter.BuyPremiumFragment;
import com.fennolor.art.studio.ui.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsAndPremiumTest extends com.fennolor.art.studio.AppTest {

    @Test
    public void nativeAdFallsThroughAndTheHouseAdShows() throws Exception {
        MainActivity activity = start();
        // Both the social container and the native ad box must be hidden before the house ad's
        // title and sponsored label are checked.
        assertEquals(View.GONE, activity.findViewById(R.id.sfl_main_social_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rlt_main_ads_native).getVisibility());
        TextView title = activity.findViewById(R.id.txt_sponsored_title);
        assertEquals("Try our collage maker", title.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_main_sponsored).getVisibility());
    }

    @Test
    public void premiumScreenShowsPricesStaysUnpaidUntilAPurchaseCompletes() throws Exception {
        MainActivity activity = start();
        MainApplication application = (MainApplication) activity.getApplication();
        // The prices sit as fields on MainApplication and are already filled in by the time start
        // returns.
        assertEquals("$9.99", application.yearlyPrice);
        assertEquals("$1.49", application.monthlyPrice);
        BuyPremiumFragment premium = new BuyPremiumFragment();
        // commitNow makes the fragment's view available at once, so getView below is not null.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fml_main_register_fragment, premium, "BuyPremiumFragment").commitNow();
        Button yearly = premium.getView().findViewById(R.id.btn_buy_premium_yearly);
        assertEquals("$9.99", yearly.getText().toString());
        yearly.performClick();
        // Lets the click's posted work run, so that the premium flag is read after anything the
        // purchase flow queued.
        settle();
        assertFalse(PreferenceUtils.isPremium(activity));

        // Finishing the yearly purchase is what sets the premium preference; the assertion right
        // after relies on this happening within the call.
        BillingClient.completePurchase(MainApplication.SKU_YEARLY);
        assertTrue(PreferenceUtils.isPremium(activity));
        // A fresh MainActivity is needed because the first one laid out its sponsored row before
        // the purchase.
        MainActivity premiumHome = start();
        assertEquals(View.GONE, premiumHome.findViewById(R.id.ll_main_sponsored).getVisibility());
    }
}
