/*
 * Manages a full-size loading overlay with a looping animation, added on top of a container.
 * attach must run first: show and hide do nothing until it has inflated the overlay, and they also
 * do nothing if attach got a null container.
 */
package com.fennolor.art.studio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cas.emoji.background.editor.R;

import com.airbnb.lottie.LottieAnimationView;

public class LoadingView {
    private View loadingRoot;
    private LottieAnimationView animationView;

    /**
     * The overlay uses RelativeLayout params that match the parent in both directions. A
     * backgroundColor of -1 keeps the layout's own background.
     */
    public void attach(Context context, ViewGroup container, int backgroundColor) {
        if (container == null) {
            return;
        }
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingRoot = layoutInflater.inflate(R.layout.layout_loading_view, null);
        loadingRoot.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (backgroundColor != -1) {
            loadingRoot.setBackgroundColor(backgroundColor);
        }
        animationView = loadingRoot.findViewById(R.id.lav_loading);

        container.addView(loadingRoot);
    }

    public void hide() {
        if (animationView == null || loadingRoot == null) {
            return;
        }
        // Cancels the animation as well as hiding the overlay, so the loop does not keep playing
        // while hidden.
        animationView.setVisibility(View.GONE);
        animationView.cancelAnimation();
        loadingRoot.setVisibility(View.GONE);
    }

    public void show() {
        if (animationView == null || loadingRoot == null) {
            return;
        }
        // The animation asset is set again on every show, and looping is enabled before playback
        // starts.
        animationView.setAnimation("loading.json");
        animationView.loop(true);
        animationView.playAnimation();
        animationView.setVisibility(View.VISIBLE);
        loadingRoot.setVisibility(View.VISIBLE);
    }
}
