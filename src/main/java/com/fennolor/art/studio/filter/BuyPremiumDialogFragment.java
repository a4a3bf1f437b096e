/*
 * Shows a premium purchase panel that offers one yearly subscription through the application's
 * shared billing client, with a rounded banner image and cancel controls. onCreateView records the
 * activity, the application and whether the user was already premium. dismiss later compares that
 * snapshot with the current preference to decide whether to restart MainActivity. Taps on the root
 * view or on the cancel button close the panel, while taps on the inner body do nothing. Closing
 * removes this fragment in a transaction committed with commitAllowingStateLoss.
 */
package com.fennolor.art.studio.filter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class BuyPremiumDialogFragment extends Fragment {
    /**
     * Set in onCreateView, so dismiss must not run before the view has been created.
     */
    private FragmentActivity activity;
    private MainApplication application;
    /**
     * Premium state captured when the view was created. dismiss uses it to detect a purchase made
     * while the panel was open.
     */
    private boolean isPremium;

    public static BuyPremiumDialogFragment newInstance() {
        return new BuyPremiumDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_premium_dialog, container, false);
        this.activity = getActivity();
        this.application = (MainApplication) this.activity.getApplication();
        this.isPremium = PreferenceUtils.isPremium(this.activity);
        // With no billing client the yearly button gets no click listener and keeps its layout
        // text, so tapping it does nothing; only the toast tells the user.
        if (this.application.billingClient == null) {
            Toast.makeText(this.activity, "Cannot connect to Google Play Billing. Please try again!", Toast.LENGTH_LONG).show();
        } else {
            Button btnBuyPremiumDialogYearly = view.findViewById(R.id.btn_buy_premium_dialog_yearly);
            btnBuyPremiumDialogYearly.setOnClickListener(new View.OnClickListener() {
                @Override 
                public void onClick(View view) {
                    BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                    builder.setSku("remove_ad_yearly_pay");
                    // The "subs" type tells Play Billing that this product id is a subscription
                    // rather than a one-time purchase.
                    builder.setType("subs");
                    BuyPremiumDialogFragment.this.application.billingClient.launchBillingFlow(BuyPremiumDialogFragment.this.activity, builder.build());
                }
            });
            // The button shows the application's stored yearly price only when that string is
            // non-empty; otherwise it keeps the label from the layout.
            if (!TextUtils.isEmpty(this.application.yearlyPrice)) {
                btnBuyPremiumDialogYearly.setText(this.application.yearlyPrice);
            }
        }
        view.findViewById(R.id.btn_buy_premium_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override 
            public void onClick(View view) {
                BuyPremiumDialogFragment.this.dismiss();
            }
        });
        // The root view surrounds the panel, so a tap outside the body closes it; the empty
        // listener on the body stops taps there from reaching this one.
        view.setOnClickListener(new View.OnClickListener() {
            @Override 
            public void onClick(View view) {
                BuyPremiumDialogFragment.this.dismiss();
            }
        });
        // Consume clicks on the dialog body so they don't dismiss it
        view.findViewById(R.id.ll_buy_premium_dialog).setOnClickListener(new View.OnClickListener() {
            @Override 
            public void onClick(View view) {
            }
        });
        AppUtils.setTitleFont(getActivity(), (TextView) view.findViewById(R.id.txt_buy_premium_dialog_title));
        // Only the top corners are rounded, using this radius. fit and centerCrop scale the banner
        // to fill its ImageView and crop the excess instead of stretching.
        int radius = (int) getResources().getDimension(R.dimen.radius_item_main_list);
        RequestCreator request = Picasso.with(getActivity()).load(R.drawable.buy_premium_bg);
        request.transform(new RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.TOP));
        request.fit();
        request.centerCrop();
        request.into((ImageView) view.findViewById(R.id.imv_buy_premium_dialog_banner));
        return view;
    }

    /**
     * If the user became premium while this was shown, MainActivity is started with
     * FLAG_ACTIVITY_CLEAR_TOP. The transaction below runs either way, and the method always
     * returns true.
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
