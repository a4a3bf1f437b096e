/*
 * Shows one image full screen in a zoomable TouchImageView, loaded by Picasso from the URL given
 * to setImageUrl. setImageUrl must be called before the view is built. While the image is open,
 * MainActivity's navigation bar is hidden; closeFullscreen shows it again and removes the
 * fragment.
 */
package com.fennolor.art.studio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.social.widget.TouchImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class FullscreenImageFragment extends Fragment {
    private String imageUrl;
    private TouchImageView imageView;
    private MainActivity mainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_fullscreen, container, false);
        imageView = (TouchImageView) view.findViewById(R.id.imv_fullscreen_social);

        RequestCreator requestCreator;

        requestCreator = Picasso.with(getActivity()).load(imageUrl);

        // The same color resource serves while loading and on error, so a failed load looks the
        // same as one still in progress.
        requestCreator.placeholder(R.color.place_holder_even);
        requestCreator.error(R.color.place_holder_even);

        requestCreator.into(imageView);

        View backBtn = view.findViewById(R.id.imb_fullscreen_social_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFullscreen();
            }
        });

        if (getActivity() != null) {
            if (getActivity() instanceof MainActivity) {
                mainActivity = (MainActivity) getActivity();
                mainActivity.hideNavigationBar();
            }
        }

        return view;
    }

    /**
     * Always returns true. Removal uses commitAllowingStateLoss, so it still runs after state has
     * been saved.
     */
    public boolean closeFullscreen() {
        if (mainActivity != null) {
            mainActivity.showNavigationBar();
        }
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.commitAllowingStateLoss();
        return true;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPosition(int position) {

    }
}
