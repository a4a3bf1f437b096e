/*
 * Opens the feed of posts carrying one hashtag, with a header titled "#tag", on top of the shared
 * post detail screen. The screen closes itself on back by removing its own fragment.
 */
package com.fennolor.art.studio.community.fragment;

import com.fennolor.art.studio.fragment.PostDetailFragment;

/**
 * The posts with one hashtag, newest first.
 */
public class RecentFragment extends PostDetailFragment {

    /**
     * Fills the hashtag, header, title and mode before the fragment is attached, so the base
     * screen finds them ready when it builds its views. A tag "cats" gives the title "#cats".
     */
    public static RecentFragment newInstance(String hashTag) {
        RecentFragment fragment = new RecentFragment();
        fragment.hashTag = hashTag;
        fragment.setShowHeader(true);
        fragment.setTitle("#" + hashTag);
        fragment.setMode(1);
        return fragment;
    }

    @Override
    public void onBackPressed() {
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state, where a plain commit would throw.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
