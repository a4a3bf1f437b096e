/*
 * Static helpers that build a screen fragment, configure it through its setters and add it to a
 * container under a fixed tag, plus finders that look it up by that tag. Every show goes through
 * show, which adds rather than replaces and commits at once, so the fragment is registered when
 * the method returns and its finder works straight away. Each screen type uses a single tag, so
 * showing the same screen twice leaves two fragments and findFragmentByTag returns just one of
 * them. Only openProfile and showGallery set up their own removal; the other screens are left in
 * place.
 */
package com.fennolor.art.studio.helper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.MainApplication;
import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.collage.CollageGalleryFragment;
import com.fennolor.art.studio.community.fragment.LeaderBoardFragment;
import com.fennolor.art.studio.community.fragment.NotificationFragment;
import com.fennolor.art.studio.community.fragment.RecentFragment;
import com.fennolor.art.studio.filter.BuyPremiumDialogFragment;
import com.fennolor.art.studio.filter.BuyPremiumFragment;
import com.fennolor.art.studio.filter.CollectionFragment;
import com.fennolor.art.studio.filter.FilterFragment;
import com.fennolor.art.studio.fragment.FollowListFragment;
import com.fennolor.art.studio.fragment.FullscreenImageFragment;
import com.fennolor.art.studio.fragment.ImagePagerFragment;
import com.fennolor.art.studio.fragment.LoginFragment;
import com.fennolor.art.studio.fragment.MemeChooserFragment;
import com.fennolor.art.studio.fragment.PostDetailFragment;
import com.fennolor.art.studio.fragment.PostShareFragment;
import com.fennolor.art.studio.fragment.ProfileEditFragment;
import com.fennolor.art.studio.fragment.ProfileFragment;
import com.fennolor.art.studio.fragment.ThumbnailFragment;
import com.fennolor.art.studio.model.GalleryItem;
import com.fennolor.art.studio.model.ImageItem;
import com.fennolor.art.studio.social.model.Meme;
import com.fennolor.art.studio.social.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows the app's screens in their containers and finds them again, each under its own tag.
 */
public class ScreenNavigator {
    /**
     * Other users' profiles get this tag so that findProfileFragment, which looks up
     * "ProfileFragment", never returns them.
     */
    private static final String OTHER_PROFILE = "OtherProfileFragment";

    private static <T extends Fragment> T show(FragmentActivity activity, int containerId, T fragment, String tag) {
        // commitNowAllowingStateLoss runs the transaction synchronously and does not throw after
        // the activity has saved its state.
        activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment, tag).commitNowAllowingStateLoss();
        return fragment;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(FragmentActivity activity, String tag) {
        // The unchecked cast must match the type shown under the tag, or the caller gets a
        // ClassCastException. Returns null when nothing has that tag.
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @SuppressWarnings("unchecked")
    public static void showMakeMeme(FragmentActivity activity, int containerId) {
        MemeChooserFragment fragment = new MemeChooserFragment();
        fragment.setMemeMode(true);
        // makeMemeConfig is cast to List<Meme> without checking, so a wrong element type only
        // fails when a meme is read.
        fragment.setMemes((List<Meme>) ((MainApplication) activity.getApplication()).makeMemeConfig);
        show(activity, containerId, fragment, "MemeChooserFragment");
    }

    public static LoginFragment showLogin(FragmentActivity activity, LoginFragment.LoginListener listener, int containerId) {
        LoginFragment fragment = new LoginFragment();
        fragment.setListener(listener);
        return show(activity, containerId, fragment, "LoginFragment");
    }

    public static LoginFragment findLoginFragment(FragmentActivity activity) {
        return find(activity, "LoginFragment");
    }

    public static ProfileFragment showProfile(FragmentActivity activity, User user, int containerId, int viewerId, boolean hideBackButton, boolean compactMode) {
        ProfileFragment fragment = new ProfileFragment();
        // Takes the id from user, so user must be non-null here. openProfile instead takes userId
        // separately.
        fragment.setUser(user, user.userId);
        // The container id also serves as the source tab.
        fragment.setSourceTab(containerId);
        fragment.setViewerId(viewerId);
        fragment.setHideBackButton(hideBackButton);
        fragment.setCompactMode(compactMode);
        return show(activity, containerId, fragment, "ProfileFragment");
    }

    public static ProfileFragment findProfileFragment(FragmentActivity activity) {
        return find(activity, "ProfileFragment");
    }

    /** Another user's profile over the screen that opened it. */
    public static ProfileFragment openProfile(final MainActivity activity, User user, String userId, int sourceType, int sourceMode,
                                              Object unused, boolean hideBackButton, boolean canEdit, ProfileFragment.BackListener backListener) {
        final ProfileFragment fragment = new ProfileFragment();
        fragment.setUser(user, userId);
        // The register container is used as source tab, viewer id and host container alike.
        fragment.setSourceTab(R.id.fml_main_register_fragment);
        fragment.setViewerId(R.id.fml_main_register_fragment);
        fragment.setHideBackButton(hideBackButton);
        // When no back listener is given, back removes just this fragment.
        fragment.setBackListener(backListener != null ? backListener : new ProfileFragment.BackListener() {
            @Override
            public void onBack() {
                activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        });
        return show(activity, R.id.fml_main_register_fragment, fragment, OTHER_PROFILE);
    }

    public static FullscreenImageFragment openAvatar(FragmentActivity activity, int containerId, String url) {
        FullscreenImageFragment fragment = new FullscreenImageFragment();
        fragment.setImageUrl(url);
        return show(activity, containerId, fragment, "FullscreenImageFragment");
    }

    public static FullscreenImageFragment findFullscreenImage(FragmentActivity activity) {
        return find(activity, "FullscreenImageFragment");
    }

    public static FollowListFragment openFollowList(FragmentActivity activity, int containerId, int sourceTab,
                                                    Map<String, Boolean> userIds, Object unused, boolean compactMode) {
        FollowListFragment fragment = new FollowListFragment();
        // Only the keys of userIds are passed on, in the map's iteration order. The Boolean values
        // are dropped.
        fragment.setUserIds(new ArrayList<>(userIds.keySet()), sourceTab);
        return show(activity, containerId, fragment, "FollowListFragment");
    }

    public static ProfileEditFragment openProfileEdit(FragmentActivity activity, int containerId, ProfileEditFragment.OnResultListener listener) {
        // containerId goes both into the fragment's arguments via newInstance and into the
        // transaction.
        ProfileEditFragment fragment = ProfileEditFragment.newInstance(containerId);
        fragment.setResultListener(listener);
        return show(activity, containerId, fragment, "ProfileEditFragment");
    }

    public static ProfileEditFragment findProfileEdit(FragmentActivity activity) {
        return find(activity, "ProfileEditFragment");
    }

    public static void openPostDetail(FragmentActivity activity, int containerId, PostDetailFragment fragment) {
        // The tag "PostDetail" differs from "PostDetailFragment" used by showFeeds, so
        // findPostDetailFragment never returns screens added here.
        show(activity, containerId, fragment, "PostDetail");
    }

    /**
     * No show method in this class uses this tag, so the result depends on fragments added under
     * it by other code.
     */
    public static PostShareFragment findPostShare(FragmentActivity activity) {
        return find(activity, "PostShareFragment");
    }

    public static PostDetailFragment showFeeds(FragmentActivity activity, int containerId, int viewerId, boolean showHeader, boolean editable,
                                               List<com.fennolor.art.studio.social.model.Post> posts, int mode, int sourceTab, String title,
                                               PostDetailFragment.DetailListener listener) {
        // Created with null and 0; every other setting comes from the setters below, all applied
        // before the commit.
        PostDetailFragment fragment = PostDetailFragment.newInstance(null, showHeader, 0);
        fragment.setViewerId(viewerId);
        fragment.setEditable(editable);
        fragment.setPosts(posts);
        fragment.setMode(mode);
        fragment.setSourceTab(sourceTab);
        fragment.setTitle(title);
        fragment.setDetailListener(listener);
        return show(activity, containerId, fragment, "PostDetailFragment");
    }

    public static PostDetailFragment findPostDetailFragment(FragmentActivity activity) {
        return find(activity, "PostDetailFragment");
    }

    public static RecentFragment findRecentFragment(FragmentActivity activity) {
        return find(activity, "RecentFragment");
    }

    public static LeaderBoardFragment showLeaderBoard(FragmentActivity activity, int containerId, int viewerId) {
        LeaderBoardFragment fragment = new LeaderBoardFragment();
        fragment.setViewerId(viewerId);
        return show(activity, containerId, fragment, "LeaderBoardFragment");
    }

    public static LeaderBoardFragment findLeaderBoardFragment(FragmentActivity activity) {
        return find(activity, "LeaderBoardFragment");
    }

    public static NotificationFragment showNotifications(FragmentActivity activity, int containerId, int viewerId, boolean showHeader) {
        NotificationFragment fragment = new NotificationFragment();
        fragment.setViewerId(viewerId);
        return show(activity, containerId, fragment, "NotificationFragment");
    }

    public static CollageGalleryFragment showCollageGallery(FragmentActivity activity, int containerId, boolean firstShow) {
        return show(activity, containerId, new CollageGalleryFragment(), "CollageGalleryFragment");
    }

    public static CollageGalleryFragment findCollageGalleryFragment(FragmentActivity activity) {
        return find(activity, "CollageGalleryFragment");
    }

    /** The saved images; its back closes an open full-screen image first, then the collection. */
    public static CollectionFragment showGallery(final FragmentActivity activity, int containerId, boolean firstShow) {
        final CollectionFragment fragment = new CollectionFragment();
        fragment.setCloseListener(new CollectionFragment.OnCloseListener() {
            @Override
            public void onClose() {
                // Relies on the tag from showFullScreen. While a pager is open, close dismisses it
                // instead, so one close removes one layer.
                ImagePagerFragment pager = find(activity, "ImagePagerFragment");
                if (pager != null) {
                    pager.close();
                } else {
                    // With no pager open, the collection removes itself.
                    activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            }
        });
        return show(activity, containerId, fragment, "CollectionFragment");
    }

    public static CollectionFragment findCollectionFragment(FragmentActivity activity) {
        return find(activity, "CollectionFragment");
    }

    public static FilterFragment findFilterFragment(FragmentActivity activity) {
        return find(activity, "FilterFragment");
    }

    public static ImagePagerFragment showFullScreen(FragmentActivity activity, int containerId, ArrayList<ImageItem> images, int position) {
        ImagePagerFragment fragment = new ImagePagerFragment();
        fragment.setImages(images, position);
        return show(activity, containerId, fragment, "ImagePagerFragment");
    }

    public static ThumbnailFragment showThumbnails(FragmentActivity activity, int containerId, List<GalleryItem> items, int position, boolean frames) {
        ThumbnailFragment fragment = new ThumbnailFragment();
        // Set before the transaction because ThumbnailFragment reads these in onCreateView, which
        // the immediate commit may run.
        fragment.setItems(items, position, frames);
        return show(activity, containerId, fragment, "ThumbnailFragment");
    }

    public static BuyPremiumFragment findBuyPremiumFragment(FragmentActivity activity) {
        return find(activity, "BuyPremiumFragment");
    }

    public static BuyPremiumDialogFragment findBuyPremiumDialogFragment(FragmentActivity activity) {
        return find(activity, "BuyPremiumDialogFragment");
    }
}
