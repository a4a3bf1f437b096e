package com.fennolor.art.studio.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;

import cas.emoji.background.editor.R;

public class TutorialHelper {
    /**
     * Shows a tutorial highlight on targetView. isFirst only changes radius, 40 for the first
     * target and 60 otherwise.
     */
    public static void showTutorial(final Activity activity, final View targetView, final String title, final String subtile, boolean isFirst) {
        int radius;
        if (isFirst) {
            radius = 40;
        } else {
            radius = 60;
        }
        c.c.a.b_2 tapTarget = c.c.a.b_2.l(targetView, title, subtile);
        tapTarget.o(R.color.color_tutorial);
        tapTarget.n(0.86f);
        tapTarget.q(R.color.white);
        tapTarget.y(20);
        tapTarget.w(R.color.white);
        tapTarget.f(18);
        tapTarget.d(R.color.white);
        tapTarget.t(R.color.white);
        tapTarget.u(Typeface.SANS_SERIF);
        tapTarget.h(R.color.black);
        tapTarget.k(true);
        tapTarget.b(true);
        tapTarget.v(false);
        tapTarget.A(true);
        tapTarget.s(radius);
        c.c.a.c_2.w(activity, tapTarget, new c.c.a.c_2.m() {
            @Override
            public void c(final c.c.a.c_2 tapTargetView) {
                super.c(tapTargetView);
            }
        });
    }
}
