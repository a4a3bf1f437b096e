/*
 * Shows one user's profile: their name, avatar, follower, following and post counts, and a
 * three-column grid of their posts, plus the follow, settings, logout, edit and create-post
 * actions. The host supplies the user or a user id and the display flags through the setters
 * before the view is built. onCreateView then wires the views, and once a User is available (given
 * directly or fetched by id), setupListeners binds the info, loads the posts and attaches the
 * click handlers. Posts flow from PostLoader into the posts list, which feeds both the grid
 * adapter and any PostDetailFragment opened from it. Overlays opened from here are remembered in
 * fields so handleBackPress can close the topmost one first, and its return value tells the host
 * whether profile data changed.
 */
package com.fennolor.art.studio.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.p.social.PostAdapter;
import com.fennolor.art.studio.community.analytics.Analytics;
import com.fennolor.art.studio.ui.FollowActions;
import com.fennolor.art.studio.ui.LoadingView;
import com.fennolor.art.studio.ui.PostLoader;
import com.fennolor.art.studio.ui.ProfileRepository;
import com.fennolor.art.studio.time.AppSession;
import com.fennolor.art.studio.helper.ScreenNavigator;
import com.fennolor.art.studio.helper.picker.ImagePicker;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.widget.WrapContentGridLayoutManager;
import com.fennolor.art.studio.utils.AppUtils;
import com.fennolor.art.studio.widget.GridSpacingDecoration;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Quản lý profile người dùng, bạn bè, follow
 */
@RuntimePermissions
public class ProfileFragment extends Fragment implements PostAdapter.PostClickListener {
    /**
     * Request code passed through the permission check into startActivityForResult;
     * onActivityResult hands the result to the image picker only when this code comes back with
     * RESULT_OK.
     */
    private static final int REQUEST_IMAGE_SELECT = 2608;

    /**
     * Count and label views of the header; updateCounts writes the numbers, and
     * refreshProfileActions adds top padding to the three label views when the viewer is looking
     * at someone else's profile.
     */
    private TextView followerCount, postedCount, displayNameText, followingCount, followerName, followingName, postedName, noPostText;
    private ImageView avatarView, settingsButton;
    private Button followButton;
    private RecyclerView postList;
    private PostAdapter postAdapter;

    /**
     * The follower and following rows open the follow list on click; navigationButton starts post
     * creation and is shown only on the viewer's own profile.
     */
    private View followingLayout, followerLayout, navigationButton;
    private TextView navigationText;

    /**
     * Host activity captured in onCreateView and used for navigation, dialogs and analytics;
     * several callbacks check it against MainActivity before calling host-specific refresh
     * methods.
     */
    private FragmentActivity activity;

    /**
     * Loading indicator shown while posts load and hidden as soon as the loader answers.
     */
    private LoadingView loadingHelper;
    /**
     * Profile being shown; it stays null until setUser supplies it or the lookup by userId in
     * onCreateView succeeds, and every handler set in setupListeners reads it.
     */
    private User user;
    /**
     * Values forwarded unchanged to the navigator, the post-creation screen and the post detail;
     * the host sets them before onCreateView.
     */
    private int sourceTab, viewerId;
    /**
     * Read in onCreateView (for padding and the back button) and when opening child screens, so
     * they must be set before the view is built.
     */
    private boolean hideBackButton, compactMode;
    /**
     * Detail screen opened from the grid, kept so its close callback can remove it and
     * handleBackPress can route back to it.
     */
    private PostDetailFragment postFragment;
    private BackListener backListener;
    /**
     * Set to true when a post detail closes with changes; handleBackPress returns it to the host,
     * and nothing here clears it.
     */
    private boolean needsRefresh;

    /**
     * Posts currently shown; loadPosts replaces it with a new list at the start of each load, and
     * it is handed to the adapter and to any post detail opened. It is null until the first load.
     */
    private List<Post> posts;
    /**
     * Created lazily by getPostLoader; only the legacy load path uses this shared instance.
     */
    private PostLoader postLoader;
    /**
     * Id used to fetch the user when setUser was given a null User; ignored otherwise.
     */
    private String userId;

    /**
     * Last follow list opened from the counts, kept so handleBackPress can let it close itself and
     * report follow changes.
     */
    private FollowListFragment followListFragment;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        activity = getActivity();

        // Initialize views
        displayNameText = rootView.findViewById(R.id.txt_profile_user_name);
        avatarView = rootView.findViewById(R.id.imv_profile_avatar);

        postedCount = rootView.findViewById(R.id.txt_profile_posted);
        postList = rootView.findViewById(R.id.rcv_profile_list_post);
        followerCount = rootView.findViewById(R.id.txt_profile_follower);
        followingCount = rootView.findViewById(R.id.txt_profile_following);

        settingsButton = rootView.findViewById(R.id.imb_profile_setting);
        followButton = rootView.findViewById(R.id.btn_profile_follow);
        followerLayout = rootView.findViewById(R.id.ll_profile_follower);
        followingLayout = rootView.findViewById(R.id.ll_profile_following);

        navigationButton = rootView.findViewById(R.id.rlt_profile_btn_navigation);
        navigationText = rootView.findViewById(R.id.txt_profile_btn_navigation);
        followerName = rootView.findViewById(R.id.txt_profile_follower_name);
        followingName = rootView.findViewById(R.id.txt_profile_following_name);
        postedName = rootView.findViewById(R.id.txt_profile_posted_name);

        noPostText = rootView.findViewById(R.id.txt_profile_no_post);

        // Initialize content
        RelativeLayout contentLayout = rootView.findViewById(R.id.rlt_profile_loading);
        loadingHelper = new LoadingView();
        loadingHelper.attach(activity, contentLayout, -1);

        // Compact mode removes all root padding; the same flag is also forwarded to the follow
        // list and the post detail.
        if (compactMode) {
            rootView.setPadding(0, 0, 0, 0);
        }

        // These three steps need only the views and flags, so they run before the user is known;
        // setupListeners needs the User and waits for it.
        setupBackButton(rootView);
        setupPostCreator();
        setupRecyclerView();
        // With no User given, it is fetched by id. setupListeners runs only if the snapshot parses
        // and the fragment is still attached, so an answer that arrives after detach does nothing.
        // With an empty id nothing is fetched and the handlers stay unattached.
        if (user == null) {
            if (!TextUtils.isEmpty(userId)) {
                ProfileRepository.loadUser(userId, new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot != null) {
                            User userProfile = snapshot.getValue(User.class);
                            if (userProfile != null && isAdded()) {
                                user = userProfile;
                                setupListeners();
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }
        } else {
            setupListeners();
        }

        return rootView;
    }

    private void setupRecyclerView() {
        float postImageSize = getResources().getDimension(R.dimen.profile_adapter_item);
        // This is the width left for three columns after four gaps of the item dimension, split
        // three ways. On a 1080 px wide screen with a 12 px dimension it is (1080 - 48) / 3 = 344
        // px. The same value is used for width and height, so the cells are square.
        float gridItemSize = (getResources().getDisplayMetrics().widthPixels - (postImageSize * 4)) / 3;

        // Starts empty; loadPosts fills it, and taps reach this fragment through onPostClick.
        postAdapter = new PostAdapter(new ArrayList<>(), activity, R.layout.item_profile_social);
        postAdapter.setImageWidth(gridItemSize);
        postAdapter.setImageHeight(gridItemSize);
        postAdapter.setClickListener(this);
        postAdapter.setShowUserInfo(true);

        postList.setHasFixedSize(true);
        // The spacing decoration and the layout manager both use three columns, matching the
        // three-way split of the cell size above.
        postList.addItemDecoration(new GridSpacingDecoration(3, AppUtils.dpToPx(activity, 2), true));
        postList.setLayoutManager(new WrapContentGridLayoutManager(activity, 3));

        // Change animations are disabled so updated items redraw in place instead of cross-fading
        // the old and new views.
        SimpleItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        postList.setItemAnimator(itemAnimator);
        postList.setAdapter(postAdapter);
    }

    private void setupBackButton(View rootView) {
        ImageButton backButton = rootView.findViewById(R.id.menu_back);
        // When hidden, the button gets no listener. Otherwise a set BackListener takes precedence
        // over removing this fragment directly.
        if (hideBackButton) {
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (backListener != null) {
                        backListener.onBack();
                    } else {
                        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                        transaction.remove(ProfileFragment.this);
                        // commitAllowingStateLoss lets the removal go through even after the
                        // activity has saved its state, where commit would throw.
                        transaction.commitAllowingStateLoss();
                    }
                }
            });
        }
    }

    private void setupPostCreator() {
        // The picker is created here and receives results from onActivityResult; once it holds an
        // image path, the create-post screen opens with that image.
        imagePicker = new ImagePicker(activity);
        imagePicker.setOnImagePickedListener(new ImagePicker.OnImagePickedListener() {
            @Override
            public void onImagePicked() {
                // The chosen image path goes to the create-post screen. When that screen reports
                // an updated user, a non-null User replaces the one shown (a null keeps the old
                // one), the host is told, and the counts are redrawn.
                AppUtils.openCreatePost(activity, imagePicker.imagePath, sourceTab, sourceTab, null,
                    "PostInProfile",
                    new PostShareFragment.OnPostCreatedListener() {
                    @Override
                    public void onUserUpdated(User user) {
                        if (user != null) {
                            ProfileFragment.this.user = user;
                        }
                        if (activity != null && activity instanceof MainActivity) {
                            ((MainActivity) activity).saveRecentProfileChange();
                        }
                        updateCounts();
                    }
                });
                Analytics.logEvent(activity, "Profile-CreatePost");
            }
        });

    }

    /**
     * Runs once a User is available: it binds the name and avatar, starts the post load, refreshes
     * the counts and buttons, and attaches every click handler that depends on the user.
     */
    private void setupListeners() {
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no avatar URL there is nothing to enlarge, so the tap is ignored.
                if (user == null || TextUtils.isEmpty(user.avatarUrl)) {
                    return;
                }
                ScreenNavigator.openAvatar(activity, viewerId, user.avatarUrl);
                Analytics.logEvent(activity, "Profile-Avatar");
            }
        });

        bindUserInfo();
        loadPosts();

        followerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty follower list opens nothing; otherwise the opened list is kept for back
                // handling.
                if (user.followerList.size() > 0) {
                    followListFragment = ScreenNavigator.openFollowList(activity, viewerId, sourceTab, user.followerList, null, compactMode);
                    Analytics.logEvent(activity, "Profile-Follower");
                }
            }
        });

        followingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user.followingList.size() > 0) {
                    followListFragment = ScreenNavigator.openFollowList(activity, viewerId, sourceTab, user.followingList, null, compactMode);
                    Analytics.logEvent(activity, "Profile-Following");
                }
            }
        });

        // This also runs refreshProfileActions, which decides which action buttons the viewer
        // sees.
        updateCounts();
        
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is inflated fresh on each tap, anchored to the settings button.
                PopupMenu popupMenu = new PopupMenu(activity, settingsButton);
                popupMenu.getMenuInflater().inflate(R.menu.profile_menu, popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.menu_profile_logout) {
                            // Sign-out clears the Firebase session. Under MainActivity, the user
                            // listener is removed before the session user is cleared; then home,
                            // profile, badge and leaderboard are refreshed and the back listener
                            // closes this screen. Under any other host, only the session user is
                            // cleared.
                            FirebaseAuth.getInstance().signOut();
                            if (activity instanceof MainActivity) {
                                MainActivity mainActivity = ((MainActivity) activity);

                                mainActivity.removeUserListener();
                                AppSession.currentUser = null;
                                mainActivity.showHomeTab();
                                mainActivity.refreshProfileData();
                                mainActivity.hideFeedBadge();
                                mainActivity.reloadLeaderBoard();
                                if (backListener != null) {
                                    backListener.onBack();
                                }
                            } else {
                                AppSession.currentUser = null;
                            }
                            Analytics.logEvent(activity, "Profile-Logout");
                        } else if (item.getItemId() == R.id.menu_profile_edit) {
                            // The edit screen returns a flag, and only an actual edit rebinds the
                            // name and avatar from user.
                            ScreenNavigator.openProfileEdit(activity, viewerId, new ProfileEditFragment.OnResultListener() {
                                @Override
                                public void onResult(boolean edited) {
                                    if (edited) {
                                        bindUserInfo();
                                        Analytics.logEvent(activity, "Profile-DoneEdit");
                                    }
                                }
                            });
                            Analytics.logEvent(activity, "Profile-Edit");
                        }
                        // Returning true marks every menu click as handled, including items that
                        // match neither id.
                        return true;
                    }
                });

                popupMenu.show();
            }
        });

        /*FOLLOW PROFILE*/
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A viewer who is not logged in is sent to login instead; the login listener then
                // re-evaluates the buttons.
                if (AppSession.currentUser != null) {
                    if (user != null) {
                        // followActionEnabled blocks repeated taps while a follow or unfollow
                        // request is pending; each request callback sets it back to true.
                        if (!followActionEnabled) {
                            return;
                        }

                        followActionEnabled = false;

                        // followed holds the state after the tap: true for a new follow, false
                        // when the viewer already followed this user.
                        boolean followed = true;

                        if (user.isFollowedByUser(AppSession.currentUser.userId)) {
                            followed = false;
                            ProfileRepository.unfollowUser(user, AppSession.currentUser, new FollowActions.OnFollowChangedListener() {
                                @Override
                                public void onFollowChanged(boolean followed) {
                                    followActionEnabled = true;
                                    // The host is told which user pair changed and the leaderboard
                                    // reloads; the callback's own boolean parameter is not read.
                                    if (activity != null && activity instanceof MainActivity) {
                                        ((MainActivity) activity).updateProfileFields(user.userId, AppSession.currentUser.userId, false);
                                        ((MainActivity) activity).reloadLeaderBoard();
                                    }
                                }
                            });
                            Analytics.logEvent(activity, "Profile-UnFollowOther");
                        } else {
                            ProfileRepository.followUser(user, AppSession.currentUser, new FollowActions.OnFollowChangedListener() {
                                @Override
                                public void onFollowChanged(boolean followed) {
                                    followActionEnabled = true;
                                    if (activity != null && activity instanceof MainActivity) {
                                        ((MainActivity) activity).updateProfileFields(user.userId, AppSession.currentUser.userId, true);
                                        ((MainActivity) activity).reloadLeaderBoard();
                                    }
                                }
                            });
                            Analytics.logEvent(activity, "Profile-FollowOther");
                        }

                        // The button text and counts update right away, before the request
                        // answers.
                        setFollowText(followed);
                        updateCounts();
                    } else {
                        Toast.makeText(activity, "Cannot follow", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ScreenNavigator.showLogin(getActivity(), loginListener, sourceTab);
                }
            }
        });

        navigationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permissions dispatcher checks READ_EXTERNAL_STORAGE, shows the rationale
                // through showPermissionPrompt when needed, and calls openImagePicker with the
                // request code once access is granted.
                ProfileFragmentPermissionsDispatcher.openImagePickerWithPermissionCheck(ProfileFragment.this, REQUEST_IMAGE_SELECT);
            }
        });
    }

    /**
     * Chooses between two loaders. Both callbacks drop results that arrive after detach; otherwise
     * they sort the result oldest first, fill posts, set the adapter and update the empty state.
     */
    private void loadPosts() {
        posts = new ArrayList<>();
        loadingHelper.show();
        // The grid stays hidden until updateEmptyState decides whether the posts or the empty text
        // are shown.
        postList.setVisibility(View.INVISIBLE);

        // The stored id list is out of sync with the post count: load the old way and repair it
        if (user.postIdList.size() != user.postCount) {
            // Runs on the lazily created shared loader; a null result leaves posts empty and the
            // adapter untouched.
            getPostLoader().loadLegacyPosts(user, new PostLoader.PostsCallback() {
                @Override
                public void onPostsLoaded(List<Post> loadedPosts) {
                    if (!isAdded()) {
                        return;
                    }

                    loadingHelper.hide();

                    if (loadedPosts != null) {
                        // Oldest post first
                        Collections.sort(loadedPosts, new Comparator<Post>() {
                            @Override
                            public int compare(Post post1, Post post2) {
                                // A newer post gives -1, and the final negation turns it into 1,
                                // so a newer post sorts after an older one. For example, dates 200
                                // and 100 compare as 1, which puts 100 first.
                                int compareValue = 0;
                                if (post1.dateTime > post2.dateTime) {
                                    compareValue = -1;
                                } else if (post1.dateTime < post2.dateTime) {
                                    compareValue = 1;
                                }
                                return -1 * compareValue;
                            }
                        });

                        posts.addAll(loadedPosts);
                        postAdapter.setItems(posts);

                        // Repair step: the stored count is replaced by the number of posts
                        // actually found and saved. For example, a stored count of 5 with 4 posts
                        // found becomes 4, and the counts on screen are redrawn.
                        if (user.postCount != posts.size()) {
                            user.postCount = posts.size();
                            ProfileRepository.updatePostCount(user.userId, user.postCount);
                            updateCounts();
                        }

                        // Each found post id is stored with true as its value, so the next load
                        // sees a matching list and takes the other path; with no posts found,
                        // nothing is written.
                        if (posts.size() > 0) {
                            Map<String, Object> postIdList = new HashMap<>();
                            for (Post post : posts) {
                                postIdList.put(post.postId, true);
                            }
                            ProfileRepository.savePostIds(user.userId, postIdList);
                        }
                    }
                    updateEmptyState();
                }
            });
            Analytics.logEvent(activity, "Profile-OldLoadList");
        } else {
            // A new loader is created on every load; a null result resets posts to an empty list
            // so the empty text shows.
            PostLoader postManager = new PostLoader();
            postManager.loadPosts(user, new PostLoader.PostsCallback() {
                @Override
                public void onPostsLoaded(List<Post> loadedPosts) {
                    if (!isAdded()) {
                        return;
                    }

                    loadingHelper.hide();

                    if (loadedPosts != null) {
                        // Oldest post first
                        Collections.sort(loadedPosts, new Comparator<Post>() {
                            @Override
                            public int compare(Post post1, Post post2) {
                                int compareValue = 0;
                                if (post1.dateTime > post2.dateTime) {
                                    compareValue = -1;
                                } else if (post1.dateTime < post2.dateTime) {
                                    compareValue = 1;
                                }
                                return -1 * compareValue;
                            }
                        });
                        posts.addAll(loadedPosts);
                        postAdapter.setItems(posts);
                    } else {
                        posts = new ArrayList<>();
                        postAdapter.setItems(posts);
                    }

                    updateEmptyState();
                }
            });
        }
    }

    /**
     * Shows the empty text when the adapter has no items and the grid otherwise, then notifies the
     * adapter; it returns early if the grid was never set up.
     */
    private void updateEmptyState() {
        if (postAdapter == null) {
            return;
        }

        if (postAdapter.getItemCount() <= 0) {
            noPostText.setVisibility(View.VISIBLE);
            postList.setVisibility(View.INVISIBLE);
        } else {
            postList.setVisibility(View.VISIBLE);
            noPostText.setVisibility(View.GONE);
        }

        postAdapter.notifyDataSetChanged();
    }

    /**
     * On the viewer's own profile (the logged-in id equals the shown user's id), settings and the
     * create-post button show and follow is hidden. Others see the follow button, whose text is
     * set only when someone is logged in, and the count labels get extra top padding.
     */
    private void refreshProfileActions() {
        // Requires user to be set, since its id is read without a check.
        if (AppSession.currentUser != null && AppSession.currentUser.userId.equals(user.userId)) {
            followButton.setVisibility(View.GONE);
            settingsButton.setVisibility(View.VISIBLE);
            navigationButton.setVisibility(View.VISIBLE);
        } else {
            settingsButton.setVisibility(View.GONE);
            int paddingTop = (int) getResources().getDimension(R.dimen.padding_profile_navigation_text);
            followerName.setPadding(0, paddingTop, 0, 0);
            followingName.setPadding(0, paddingTop, 0, 0);
            postedName.setPadding(0, paddingTop, 0, 0);

            if (AppSession.currentUser != null) {
                if (user.isFollowedByUser(AppSession.currentUser.userId)) {
                    setFollowText(true);
                } else {
                    setFollowText(false);
                }
            }

            navigationButton.setVisibility(View.GONE);
            followButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Changes only the button text; callers read the follow state from the User themselves.
     */
    private void setFollowText(boolean isFollowed) {
        if (isFollowed) {
            followButton.setText(getResources().getString(R.string.following));
        } else {
            followButton.setText(getResources().getString(R.string.follow));
        }
    }

    /**
     * Nothing is loaded for a null or empty avatar URL, so the image view keeps what it showed.
     * Otherwise Picasso shows the placeholder while loading and on error, and fit() scales the
     * image to the view's measured size.
     */
    private void bindUserInfo() {
        displayNameText.setText(user.getDisplayName());

        displayNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        String avatarUrl = user.avatarUrl;

        if (avatarUrl != null && !avatarUrl.equals("")) {
            RequestCreator requestCreator = Picasso.with(getActivity()).load(user.avatarUrl);
            requestCreator.placeholder(R.drawable.ic_avatar_user_2);
            requestCreator.error(R.drawable.ic_avatar_user_2);
            requestCreator.fit();
            requestCreator.into(avatarView);
        }
    }

    /**
     * Counts are redrawn first, then the post is inserted at index. The index must be between 0
     * and the list size, or ArrayList throws. Before the first load, posts is null, so only the
     * counts change.
     */
    public void addPost(Post post, int index) {
        updateCounts();
        if (posts != null) {
            posts.add(index, post);
            updateEmptyState();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled picks are ignored.
        if (requestCode == REQUEST_IMAGE_SELECT && resultCode == Activity.RESULT_OK) {
            imagePicker.handleResult(data);
        }
    }

    /**
     * Called by the permissions library when a rationale should be shown before asking for storage
     * access.
     */
    @OnShowRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
    public void showPermissionPrompt(PermissionRequest permissionCallback) {
        showPermissionDialog(permissionCallback);
    }

    /**
     * Lets the host decide what back means for this screen; without a listener, the back button
     * removes the fragment and the last step of handleBackPress does nothing.
     */
    public interface BackListener {
        void onBack();
    }

    /**
     * Positive lets the library go on with the system request, and negative cancels it;
     * setCancelable(false) forces one of the two, so the request is never left pending.
     */
    private void showPermissionDialog(final PermissionRequest permissionCallback) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permissionCallback.proceed();
            }
        });

        alertDialog.setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permissionCallback.cancel();
            }
        });

        alertDialog.setTitle(R.string.permission_education_title);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(R.string.permission_education_message);
        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets the permissions library call openImagePicker when access is
        // granted.
        ProfileFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Created lazily, so the legacy load path reuses one loader across reloads.
     */
    public PostLoader getPostLoader() {
        if (postLoader == null) {
            postLoader = new PostLoader();
        }
        return postLoader;
    }

    public void setSourceTab(int sourceTab) {
        this.sourceTab = sourceTab;
    }

    /**
     * Call before the view is built; user may be null, in which case userId is used to fetch it.
     */
    public void setUser(User user, String userId) {
        this.user = user;
        this.userId = userId;
    }

    /**
     * Counts come straight from the User's list sizes and its stored post count, so 3 followers
     * show as "3". It also re-evaluates which action buttons show, and it requires user to be set.
     */
    public void updateCounts() {
        followingCount.setText("" + user.followingList.size());
        followerCount.setText("" + user.followerList.size());
        postedCount.setText("" + user.postCount);

        refreshProfileActions();
    }

    /**
     * Opens the detail screen at the tapped position over the same posts list. When the detail
     * closes with changes, the profile reloads and the host is asked to refresh.
     */
    @Override
    public void onPostClick(Post post, int position) {
        PostDetailFragment.DetailListener detailListener = new PostDetailFragment.DetailListener() {
            @Override
            public void onDetailClosed(boolean updated) {
                if (postFragment != null) {
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    transaction.remove(postFragment);
                    transaction.commitAllowingStateLoss();
                }

                if (updated) {
                    // The current user is looking at their own profile
                    if (user != null && AppSession.currentUser != null && user.userId.equals(AppSession.currentUser.userId)) {
                        // On the viewer's own profile, the session user is taken as the fresh copy
                        // before the counts and posts reload.
                        user = AppSession.currentUser;
                    }
                    updateCounts();
                    loadPosts();
                    // Remembered so handleBackPress can tell the host that data changed.
                    needsRefresh = true;
                    if (activity != null && activity instanceof MainActivity) {
                        ((MainActivity) activity).refreshProfileFragment();
                    }
                }
            }

            @Override
            public void onPostsUpdated(List<Post> newPosts) {
                // doNothing
            }
        };

        postFragment = PostDetailFragment.newInstance(user.userId, true, position);
        postFragment.setPosts(posts);
        postFragment.setViewerId(viewerId);
        postFragment.setEditable(false);
        postFragment.setMode(2);
        postFragment.setSourceTab(sourceTab);
        postFragment.setShowHeader(true);
        postFragment.setDetailListener(detailListener);
        postFragment.setCompactMode(compactMode);
        postFragment.setFromProfile(true);
        postFragment.setTitle(user.getDisplayName());
        ScreenNavigator.openPostDetail(activity, viewerId, postFragment);
        Analytics.logEvent(activity, "Profile-SeePost");
    }

    /**
     * Closes the topmost overlay in a fixed order: edit, follow list, post detail, fullscreen
     * image, login, then create-post, which asks before discarding. The back listener runs only
     * when none of these is visible.
     */
    public boolean handleBackPress() {
        FullscreenImageFragment fullscreenImageFragment = ScreenNavigator.findFullscreenImage(activity);
        ProfileEditFragment editProfileFragment = ScreenNavigator.findProfileEdit(activity);
        LoginFragment signUpFragment = ScreenNavigator.findLoginFragment(activity);
        PostShareFragment createPostFragment = ScreenNavigator.findPostShare(activity);

        if (editProfileFragment != null && editProfileFragment.isVisible()) {
            editProfileFragment.closeFragment();
        } else if (followListFragment != null && followListFragment.isVisible()) {
            // The follow list reports whether follows changed, and only then are the counts
            // redrawn.
            boolean followedChanged = followListFragment.handleBack();
            if (followedChanged) {
                updateCounts();
            }
        } else if (postFragment != null && postFragment.isVisible()) {
            postFragment.hideDetail();
        } else if (fullscreenImageFragment != null && fullscreenImageFragment.isVisible()) {
            fullscreenImageFragment.closeFullscreen();
        } else if (signUpFragment != null && signUpFragment.isVisible()) {
            signUpFragment.onBackPressed();
        } else if (createPostFragment != null && createPostFragment.isVisible()) {
            createPostFragment.confirmDiscard();
        } else if (backListener != null) {
            backListener.onBack();
        }

        // The returned flag does not say whether back was consumed; it reports whether a post
        // detail closed with changes.
        return needsRefresh;
    }

    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    public void openImagePicker(int requestCode) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            // The result comes back to onActivityResult under requestCode.
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
        } catch (ActivityNotFoundException e) {
            // In case of empty gallery
            Toast.makeText(activity, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_LONG).show();
        }
    }

    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }

    public void setHideBackButton(boolean hideBackButton) {
        this.hideBackButton = hideBackButton;
    }

    public void setViewerId(int viewerId) {
        this.viewerId = viewerId;
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    /**
     * After a login started from the follow button, the buttons are re-evaluated for the new
     * session user, and the host reloads its leaderboard and profile.
     */
    private LoginFragment.LoginListener loginListener = new LoginFragment.LoginListener() {
        @Override
        public void onSuccess() {
            refreshProfileActions();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).reloadLeaderBoard();
                ((MainActivity) activity).refreshProfileFragment();
            }
        }

        @Override
        public void onFailure() {

        }
    };

    /**
     * Built in setupPostCreator during onCreateView and fed by onActivityResult.
     */
    private ImagePicker imagePicker;

    /**
     * Starts true and is false only between a follow or unfollow tap and that request's callback.
     */
    private boolean followActionEnabled = true;
}
