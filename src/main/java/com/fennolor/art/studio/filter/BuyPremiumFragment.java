/*
 * Shows a full premium purchase screen with yearly and monthly subscription buttons that launch
 * the application's shared billing client. The button prices come from the application when it has
 * them. onCreateView records the activity, the application and whether the user was already
 * premium. The close icon calls dismiss, which compares that snapshot with the current preference
 * before removing the fragment.
 */
package com.fennolor.art.studio.filter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import cas.emoji.background.editor.R;

import com.android.billingclient.api.BillingFlowParams;
import com.fennolor.art.studio.MainApplication;
import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.ui.PreferenceUtils;
import com.fennolor.art.studio.utils.AppUtils;

public class BuyPremiumFragment extends Fragment {
    /**
     * Set in onCreateView, so dismiss must not run before the view exists.
     */
    private FragmentActivity activity;
    private MainApplication application;
    /**
     * Premium state captured at view creation and compared in dismiss to see whether a
     * subscription was bought meanwhile.
     */
    private boolean isPremium;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_premium, container, false);
        this.activity = getActivity();
        this.application = (MainApplication) this.activity.getApplication();
        this.isPremium = PreferenceUtils.isPremium(this.activity);
        // With no billing client neither button gets a listener, and both keep their layout text;
        // only the toast reports the problem.
        if (this.application.billingClient == null) {
            Toast.makeText(this.activity, "Cannot connect to Google Play Billing. Please try again!", Toast.LENGTH_LONG).show();
        } else {
            Button btnBuyPremiumYearly = view.findViewById(R.id.btn_buy_premium_yearly);
            btnBuyPremiumYearly.setOnClickListener(new View.OnClickListener() {
                @Override 
                public void onClick(View view) {
                    BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                    // The "subs" type marks this product id as a subscription for Play Billing.
                    builder.setSku("remove_ad_yearly_pay");
                    builder.setType("subs");
                    BuyPremiumFragment.this.application.billingClient.launchBillingFlow(BuyPremiumFragment.this.activity, builder.build());
                }
            });
            // The price replaces the layout label only when the application holds a non-empty
            // yearly price.
            if (!TextUtils.isEmpty(this.application.yearlyPrice)) {
                btnBuyPremiumYearly.setText(this.application.yearlyPrice);
            }
            Button btnBuyPremiumMonthly = view.findViewById(R.id.btn_buy_premium_monthly);
            btnBuyPremiumMonthly.setOnClickListener(new View.OnClickListener() {
                @Override 
                public void onClick(View view) {
                    BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                    // The monthly product uses its own id with the same subscription type, and it
                    // launches through the same billing client and activity as the yearly one.
                    builder.setSku("remove_ad_monthly");
                    builder.setType("subs");
                    BuyPremiumFragment.this.application.billingClient.launchBillingFlow(BuyPremiumFragment.this.activity, builder.build());
                }
            });
            // As with yearly, an empty monthly price leaves the layout label in place.
            if (!TextUtils.isEmpty(this.application.monthlyPrice)) {
                btnBuyPremiumMonthly.setText(this.application.monthlyPrice);
            }
        }
        AppUtils.setTitleFont(getActivity(), (TextView) view.findViewById(R.id.txt_fragment_buy_premium_title));
        // The close icon goes through dismiss, so leaving this way also checks whether
        // MainActivity should restart.
        view.findViewById(R.id.imv_buy_premium_close).setOnClickListener(new View.OnClickListener() {
            @Override 
            public void onClick(View v) {
                BuyPremiumFragment.this.dismiss();
            }
        });
        ((TextView) view.findViewById(R.id.txt_buy_premium_description)).setText(String.format(getString(R.string.buy_premium_description), getString(R.string.main_title)));
        return view;
    }

    /**
     * Starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP only when premium turned on
     * since onCreateView. The transaction runs in every case, and the method always returns true.
     */
    public boolean dismiss() {
        if (!this.isPremium && PreferenceUtils.isPremium(this.activity)) {
            Intent mainIntent = new Intent(this.activity, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
        }
        FragmentTransaction ft = this.activity.getSupportFragmentManager().beginTransaction();
        ft.remove(this);
        ft.commitAllowingStateLoss();
        return true;
    }
}
