/*
 * Shows the image at the path passed in the extras, loaded with the screen width as its size limit
 * and the orientationImage extra (default 0). The home button only closes the screen, and the
 * share button sends the same file out. The extras also decide the ads: a banner when
 * should_show_ads is set, and only then an interstitial when show_inter_ad is set too. Otherwise
 * the ad container is removed from the layout.
 */
package com.fennolor.art.studio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.ads.AdLoader;
import com.fennolor.art.studio.image.loader.BitmapLoader;
import com.fennolor.art.studio.utils.AppUtils;

import java.io.File;

/**
 * The saved (or picked) image, with its share action; ads as the extras ask.
 */
public class SaveActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        final Bundle extras = getIntent().getExtras();
        final String imagePath = extras.getString("imagePath");
        // The screen width in pixels is the size limit handed to the bitmap loader.
        int maxSize = getResources().getDisplayMetrics().widthPixels;
        ((ImageView) findViewById(R.id.imv_save_image)).setImageBitmap(
                BitmapLoader.loadScaledBitmap(imagePath, maxSize, extras.getInt("orientationImage", 0)));
        findViewById(R.id.imb_save_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_save_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(imagePath, extras);
            }
        });
        FrameLayout adContainer = findViewById(R.id.fml_save_sponsored);
        if (extras.getBoolean("should_show_ads", false)) {
            AdLoader.loadSponsoredAd(this, adContainer, 1);
            if (extras.getBoolean("show_inter_ad", false)) {
                AdLoader.showInterstitialAd(this, null);
            }
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    private void share(String imagePath, Bundle extras) {
        // The file is shared through the URI from AppUtils.getFileUri, and the intent grants read
        // permission so the receiving app can open it.
        Uri uri = AppUtils.getFileUri(this, new File(imagePath), false);
        // The text is the twitter_message extra, empty if absent, followed by saveMessage when
        // that is present; for example "Hi " and "Saved" give "Hi Saved", with no separator added.
        String text = extras.getString("twitter_message", "");
        if (extras.getString("saveMessage") != null) {
            text = text + extras.getString("saveMessage");
        }
        Intent share = new Intent(Intent.ACTION_SEND)
                .setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .putExtra(Intent.EXTRA_TEXT, text)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(R.string.share)));
    }
}
