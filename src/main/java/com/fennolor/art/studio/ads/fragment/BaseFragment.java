/*
 * Base for ad fragments, holding a full-width flag and a corner radius (default 8) that subclasses
 * read when inflating and drawing.
 */
package com.fennolor.art.studio.ads.fragment;

import androidx.fragment.app.Fragment;

/**
 * An ad block: as wide as its container or not, with rounded corners.
 */
public class BaseFragment extends Fragment {
    protected boolean maxWidth;
    protected int cornerRadius = 8;

    public void enableMaxWidth() {
        maxWidth = true;
    }

    public void setCornerRadius(int radius) {
        cornerRadius = radius;
    }
}
