/*
 * At process start this kicks off the catalog sync, asks the config repository for the config
 * once, then builds and connects the billing client. The public fields are filled later by
 * callbacks, so they stay null until the config arrives or the subscription details come back, and
 * readers must allow for that. A purchase update that includes either subscription SKU marks the
 * user premium in preferences, which is the flag AdLoader checks before showing ads.
 */
package com.fennolor.art.studio;

import android.app.Application;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.fennolor.art.studio.ads.sync.CatalogSync;
import com.fennolor.art.studio.network.AdsNetwork;
import com.fennolor.art.studio.social.model.Config;
import com.fennolor.art.studio.ui.ConfigRepository;
import com.fennolor.art.studio.ui.PreferenceUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.Arrays;
import java.util.List;

/**
 * Starts the catalog sync, reads the make-meme settings of the app config, and connects billing for
 * the two premium subscriptions.
 */
public class MainApplication extends Application {
    /**
     * These are the two subscription product ids; the same pair is used for the price query and
     * for matching purchases.
     */
    public static final String SKU_YEARLY = "remove_ad_yearly_pay";
    public static final String SKU_MONTHLY = "remove_ad_monthly";

    /**
     * This is set only together with makeMemeUrl, and only when the config holds both values; a
     * config missing either one leaves both fields as they were.
     */
    public Object makeMemeConfig;
    public String makeMemeUrl;
    public BillingClient billingClient;
    public String yearlyPrice;
    public String monthlyPrice;

    @Override
    public void onCreate() {
        super.onCreate();
        CatalogSync.start(this);
        ConfigRepository.fetch(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Config config = dataSnapshot.getValue(Config.class);
                if (config != null && config.makeMemeConfig != null && config.makeMemeUrl != null) {
                    makeMemeConfig = config.makeMemeConfig;
                    // makeMemeUrl keeps the result of AdsNetwork.getContentUrl, not the raw config
                    // value.
                    makeMemeUrl = AdsNetwork.getContentUrl(config.makeMemeUrl);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Billing connects right after the config request is made, without waiting for its answer;
        // the two run independently.
        connectBilling();
    }

    private void connectBilling() {
        // The purchase listener is fixed at build time and receives every purchase result. An OK
        // update containing a yearly or monthly purchase sets premium to true; nothing here ever
        // sets it back to false.
        billingClient = BillingClient.newBuilder(this).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        if (SKU_YEARLY.equals(purchase.getSku()) || SKU_MONTHLY.equals(purchase.getSku())) {
                            PreferenceUtils.setPremium(MainApplication.this, true);
                        }
                    }
                }
            }
        }).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Prices are queried only after a successful setup; on any other code both price
                // fields stay null.
                if (responseCode != BillingClient.BillingResponse.OK) {
                    return;
                }
                // Both SKUs go in one request, of the subscription type.
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Arrays.asList(SKU_YEARLY, SKU_MONTHLY))
                        .setType(BillingClient.SkuType.SUBS).build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int code, List<SkuDetails> skuDetailsList) {
                        // Each returned entry fills the price field whose SKU it matches, as the
                        // store's formatted price string. Entries with any other SKU are ignored.
                        for (SkuDetails details : skuDetailsList) {
                            if (SKU_YEARLY.equals(details.getSku())) {
                                yearlyPrice = details.getPrice();
                            } else if (SKU_MONTHLY.equals(details.getSku())) {
                                monthlyPrice = details.getPrice();
                            }
                        }
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
}
