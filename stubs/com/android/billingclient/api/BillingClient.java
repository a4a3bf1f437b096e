// Stand-in for Play Billing Library 1.x's BillingClient (not served here): connects at once, answers
// SKU queries from stubs/billing-skus.json, and answers every purchase flow as not paid. Only a test's
// own call to completePurchase makes a purchase go through.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private static BillingClient lastClient;
    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int ITEM_UNAVAILABLE = 4;
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
        lastClient = this;
    }

    /**
     * The context is ignored, and build accepts a null listener, which the library refuses.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Setup always succeeds, and onBillingServiceDisconnected is never called.
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        try (InputStream in = BillingClient.class.getResourceAsStream("/billing-skus.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while (in != null && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            JSONObject skus = new JSONObject(out.size() == 0 ? "{}" : out.toString("UTF-8"));
            for (String sku : params.skus) {
                JSONObject sku1 = skus.optJSONObject(sku);
                if (sku1 != null && params.type.equals(sku1.optString("type"))) {
                    details.add(new SkuDetails(sku, sku1.getString("price")));
                }
            }
        } catch (IOException | JSONException e) {
            // A missing or malformed file still answers OK, with an empty list.
            details.clear();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(BillingResponse.OK, details);
            }
        });
    }

    /** The user is not charged here: the flow ends as cancelled. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            }
        });
        return BillingResponse.OK;
    }

    /** For a test's own use only: the last client's listener gets a completed purchase of sku. */
    public static void completePurchase(String sku) {
        lastClient.listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(new Purchase(sku)));
    }
}
