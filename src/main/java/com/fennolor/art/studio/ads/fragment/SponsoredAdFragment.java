/*
 * Builds a hidden ad block and fetches a JSON array of house ads. It picks one by the current time
 * and fills the block with that ad's image, title and link. This happens only if the fragment is
 * still attached when the reply arrives.
 */
package com.fennolor.art.studio.ads.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.network.AdsNetwork;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

/**
 * A house ad from the content server (ads/house.json): its image and title, opening its page on a
 * tap. The block hides itself when none comes.
 */
public class SponsoredAdFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_sponsored_ad, container, false);
        // Widening only changes the inflated layout params, which exist because inflate was given
        // the container.
        if (maxWidth) {
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // The block stays hidden until show runs, so a missing URL, a failed request or a reply
        // that is not an array leaves no empty block.
        view.setVisibility(View.GONE);
        String url = AdsNetwork.getContentUrl("ads/house.json");
        if (url != null) {
            new AsyncHttpClient().get(url, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray ads) {
                    // Pseudo-random pick: with 3 ads and a time of 1000 ms, 1000 % 3 = 1 selects
                    // the second ad. Math.max avoids a modulo by zero on an empty array, where
                    // optJSONObject then returns null.
                    JSONObject ad = ads.optJSONObject((int) (System.currentTimeMillis() % Math.max(1, ads.length())));
                    // The reply can arrive after the fragment is detached, when getActivity and
                    // startActivity would fail.
                    if (ad != null && isAdded()) {
                        show(view, ad);
                    }
                }
            });
        }
        return view;
    }

    private void show(View view, final JSONObject ad) {
        ImageView image = view.findViewById(R.id.imv_sponsored_image);
        // The image path is resolved against the content server, like the list URL. The radius
        // comes from BaseFragment, and the transformation's margin is 0.
        Picasso.with(getActivity()).load(AdsNetwork.getContentUrl(ad.optString("image")))
                .transform(new RoundedCornersTransformation(cornerRadius, 0)).into(image);
        ((TextView) view.findViewById(R.id.txt_sponsored_title)).setText(ad.optString("title"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.optString("url"))));
            }
        });
        view.setVisibility(View.VISIBLE);
    }
}
