/*
 * Shows a single tap-target tutorial highlight over a given view, with fixed colours, text sizes
 * and a sans-serif typeface; the only thing the caller varies is the target radius.
 */
package com.fennolor.art.studio.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;

import cas.emoji.background.editor.R;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

public class TutorialHelper {
    /**
     * isFirst selects a target radius of 40 instead of 60; title and subtitle become the
     * highlight's title and description text.
     */
    public static void showTutorial(final Activity activity, final View targetView, final String title, final String subtitle, boolean isFirst) {
        int radius;
        if (isFirst) {
            radius = 40;
        } else {
            radius = 60;
        }
        TapTarget tapTarget = TapTarget.forView(targetView, title, subtitle);
        tapTarget.outerCircleColor(R.color.color_tutorial);
        tapTarget.outerCircleAlpha(0.86f);
        tapTarget.targetCircleColor(R.color.white);
        tapTarget.titleTextSize(20);
        tapTarget.titleTextColor(R.color.white);
        tapTarget.descriptionTextSize(18);
        tapTarget.descriptionTextColor(R.color.white);
        tapTarget.textColor(R.color.white);
        tapTarget.textTypeface(Typeface.SANS_SERIF);
        tapTarget.dimColor(R.color.black);
        tapTarget.drawShadow(true);
        // cancelable(true) lets the user dismiss the highlight without tapping the target, and
        // transparentTarget keeps the view under the highlight visible.
        tapTarget.cancelable(true);
        tapTarget.tintTarget(false);
        tapTarget.transparentTarget(true);
        tapTarget.targetRadius(radius);
        // The listener only delegates target clicks to the default handling, so tapping the target
        // behaves exactly as the library's default.
        TapTargetView.showFor(activity, tapTarget, new TapTargetView.Listener() {
            @Override
            public void onTargetClick(final TapTargetView tapTargetView) {
                super.onTargetClick(tapTargetView);
            }
        });
    }
}
