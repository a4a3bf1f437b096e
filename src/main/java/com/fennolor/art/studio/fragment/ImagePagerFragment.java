/*
 * Pages through a list of images with a ViewPager, starting at the given index. Each page is a
 * zoomable image view that Picasso loads from the item's uri. setImages must run before the view
 * is created. Closing removes the fragment at once and then tells the listener.
 */
package com.fennolor.art.studio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.model.ImageItem;
import com.fennolor.art.studio.social.widget.TouchImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Saved images full screen, one page each, from the one tapped; back closes it.
 */
public class ImagePagerFragment extends Fragment {
    private ArrayList<ImageItem> images = new ArrayList<>();
    private int position;
    private OnCloseListener closeListener;

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Stores the list as given; position should be a valid index into it.
     */
    public void setImages(ArrayList<ImageItem> images, int position) {
        this.images = images;
        this.position = position;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_pager, container, false);
        ViewPager pager = view.findViewById(R.id.vpg_image_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View page, @NonNull Object object) {
                // Each page's view is also its own key object, so an identity check matches them.
                return page == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup pagerView, int index) {
                // Makes a new view for every page the pager instantiates and removes it in
                // destroyItem, so only the pages the pager keeps attached exist at a time.
                TouchImageView image = new TouchImageView(pagerView.getContext(), null);
                Picasso.with(pagerView.getContext()).load(images.get(index).getUri()).into(image);
                pagerView.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup pagerView, int index, @NonNull Object object) {
                pagerView.removeView((View) object);
            }
        });
        // Set after the adapter so that the requested page exists when the pager moves to it.
        pager.setCurrentItem(position);
        view.findViewById(R.id.imb_image_pager_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        return view;
    }

    public void close() {
        // commitNow removes the fragment before the listener runs, so the listener already sees it
        // gone.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitNow();
        if (closeListener != null) {
            closeListener.onClose();
        }
    }
}
