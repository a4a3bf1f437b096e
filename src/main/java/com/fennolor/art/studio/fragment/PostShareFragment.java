/*
 * Shows a screen for sharing an image as a feed post. It previews the image file named in its
 * arguments, shows the current user's avatar, and lets the user write text and tap hash tags from
 * category lists held in the shared session config. Picking a category swaps the items in the hash
 * tag list, and picking a hash tag appends it to the text. The share button uploads the file with
 * the text and the highlighted tags. While the upload runs, isPosting stops the back button's
 * discard dialog; on success the fragment removes itself and passes the current user to the
 * registered listener.
 */
package com.fennolor.art.studio.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cas.emoji.background.editor.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.fennolor.art.studio.utils.AppDialogs;
import com.fennolor.art.studio.utils.AppUtils;
import com.fennolor.art.studio.community.adapter.CategoryAdapter;
import com.fennolor.art.studio.community.adapter.HashTagAdapter;
import com.fennolor.art.studio.community.analytics.Analytics;
import com.fennolor.art.studio.time.AppSession;
import com.fennolor.art.studio.ui.LoadingView;
import com.fennolor.art.studio.ui.PostLoader;
import com.fennolor.art.studio.ui.UserStore;
import com.fennolor.art.studio.social.model.HashTagCategory;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.widget.GridSpacingItemDecoration;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.volokh.danylo.hashtaghelper.HashTagHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as listener for both adapters: hash tag taps reach onHashTagSelected and category taps
 * reach onCategorySelected.
 */
public class PostShareFragment extends Fragment implements HashTagAdapter.Listener, CategoryAdapter.Listener {
    /**
     * Set in onCreateView from getActivity(); loading, dialogs and removal all use it, so the
     * other methods only work once the view has been created.
     */
    private FragmentActivity activity;

    private TextView contentEditText;

    private LoadingView loadingHelper;

    /**
     * Highlights hash tags in contentEditText and supplies the tag list sent with the post.
     */
    private HashTagHelper hashTagHighlighter;

    private OnPostCreatedListener postCreatedListener;

    private ScrollView scrollView;

    private HashTagAdapter hashTagAdapter;
    private CategoryAdapter categoryAdapter;

    /**
     * True from the start of an upload until either callback runs; confirmDiscard returns early
     * while it is set.
     */
    private boolean isPosting;

    /**
     * Maps a category name to its index in the full config list, which can differ from its adapter
     * position because setupCategoryList leaves out type 0 categories. Returns the first match, or
     * -1 when the config or list is missing or no name matches. For example, with a full list of A
     * (type 0), B and C, picking C at adapter position 1 gives index 2.
     */
    private int findCategoryIndex(final String name) {
        if (AppSession.config != null && AppSession.config.hashTagCategory != null) {
            final int size = AppSession.config.hashTagCategory.size();
            for (int index = 0; index < size; index++) {
                final HashTagCategory category = AppSession.config.hashTagCategory.get(index);
                if (category.name.equals(name)) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * Stores the image path, analytics event name and starting text under the keys onCreateView
     * reads back; the event name and text may be empty, since onCreateView checks them with
     * TextUtils.isEmpty.
     */
    public static PostShareFragment newInstance(String imagePath, String logEvent, String postMessage) {
        Bundle args = new Bundle();
        args.putString("PostImagePath", imagePath);
        args.putString("PostLogEvent", logEvent);
        args.putString("PostMessage", postMessage);
        PostShareFragment fragment = new PostShareFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * commitAllowingStateLoss lets the removal go through even when it runs from the upload
     * callback after the activity has saved its state.
     */
    private void closeFragment() {
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(this);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Takes an index into the full config list, not an adapter position, and does nothing until
     * setupHashTagList has created the adapter.
     */
    private void updateHashTagList(final int categoryPosition) {
        if (AppSession.config == null || AppSession.config.hashTagCategory == null) {
            return;
        }

        if (hashTagAdapter != null) {
            hashTagAdapter.setItems(AppSession.config.hashTagCategory.get(categoryPosition).hashTagList);
            hashTagAdapter.notifyDataSetChanged();
        }
    }

    private void loadAvatar(final View rootView) {
        ImageView avatarImageView = rootView.findViewById(R.id.civ_create_post_avatar);
        // The placeholder and the error image are the same drawable, so the default icon shows
        // while loading and when the avatar URL fails.
        RequestCreator requestCreator = Picasso.with(activity).load(AppSession.currentUser.avatarUrl);
        requestCreator.placeholder(R.drawable.ic_avatar_user_2);
        requestCreator.error(R.drawable.ic_avatar_user_2);
        requestCreator.fit();
        requestCreator.into(avatarImageView);
    }

    /**
     * Shows the categories whose type is not 0 and selects the first of them.
     * Returns that category's index in the full category list, or -1.
     */
    private int setupCategoryList(final View rootView) {
        RecyclerView lstCategory = rootView.findViewById(R.id.rcv_create_post_category_list);
        int selectedCategory = -1;
        if (AppSession.config == null || AppSession.config.hashTagCategory.size() <= 0) {
            lstCategory.setVisibility(View.GONE);
        } else {
            // The copy is a new list, but it holds the same category objects, so setSelected below
            // also changes the categories in the session config.
            final ArrayList<HashTagCategory> categoryList = new ArrayList<>(AppSession.config.hashTagCategory);
            final ArrayList<HashTagCategory> validCategoryList = new ArrayList<>();
            for (int position = 0; position < categoryList.size(); position++) {
                final HashTagCategory category = categoryList.get(position);
                if (category.type != 0) {
                    validCategoryList.add(category);
                    if (selectedCategory == -1) {
                        category.setSelected(true);
                        // position counts over the full list, so the returned index matches
                        // findCategoryIndex and can be passed straight to setupHashTagList.
                        selectedCategory = position;
                    } else {
                        category.setSelected(false);
                    }
                }
            }
            lstCategory.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
            categoryAdapter = new CategoryAdapter(activity);
            categoryAdapter.setItems(validCategoryList);
            categoryAdapter.setListener(this);
            lstCategory.setAdapter(categoryAdapter);
            int space = (int) getResources().getDimension(R.dimen.sticker_gllery_grid_item_layout_padding);
            lstCategory.addItemDecoration(new GridSpacingItemDecoration(space, 1));
        }
        return selectedCategory;
    }

    private void setupHashTagList(final View rootView, final int selectedCategory) {
        RecyclerView lstHashTag = rootView.findViewById(R.id.rcv_create_post_hash_tag_list);
        // Also hidden when no category has a nonzero type, because setupCategoryList then returns
        // -1 and there is no tag list to show.
        if (AppSession.config == null || AppSession.config.hashTagCategory.size() <= 0 || selectedCategory < 0) {
            lstHashTag.setVisibility(View.GONE);
        } else {
            lstHashTag.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
            hashTagAdapter = new HashTagAdapter(R.layout.item_feed_hash_tag_text);
            hashTagAdapter.setItems(AppSession.config.hashTagCategory.get(selectedCategory).hashTagList);
            hashTagAdapter.setListener(this);
            lstHashTag.setAdapter(hashTagAdapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_social_dialog_post, container, false);
        activity = getActivity();
        final String imagePath = getArguments().getString("PostImagePath");
        final String logEvent = getArguments().getString("PostLogEvent");
        final String postMsg = getArguments().getString("PostMessage");
        final File postImageFile = new File(imagePath);
        ImageView previewImageView = rootView.findViewById(R.id.imv_post_social_preview);
        final boolean isGif = UserStore.isGif(imagePath);
        // When the file is missing the preview stays empty; the share button still checks the file
        // before uploading.
        if (postImageFile.exists()) {
            if (isGif) {
                // Glide decodes the GIF as a Bitmap, so the preview shows a still frame instead of
                // an animation.
                RequestBuilder<Bitmap> requestBuilder = Glide.with(this).asBitmap();
                requestBuilder.load(Uri.fromFile(postImageFile));
                requestBuilder.into(previewImageView);
            } else {
                // Other formats are decoded at full size on the calling thread.
                Bitmap bMap = BitmapFactory.decodeFile(imagePath);
                previewImageView.setImageBitmap(bMap);
            }
        }

        loadAvatar(rootView);
        loadingHelper = new LoadingView();
        loadingHelper.attach(activity, (ViewGroup) rootView, ContextCompat.getColor(activity, R.color.loading_background));
        rootView.findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(activity);
                confirmDiscard();
            }
        });

        scrollView = (ScrollView) rootView.findViewById(R.id.scv_create_post_container);
        // Category setup must run first, because the index it returns chooses which hash tag list
        // is shown.
        final int selectedCategory = setupCategoryList(rootView);
        setupHashTagList(rootView, selectedCategory);

        final LinearLayout hashTagPanelLayout = (LinearLayout) rootView.findViewById(R.id.ll_create_post_hash_tag_panel);
        // Runs once after the first layout, when the hash tag panel's height is known, then
        // unregisters itself so later layouts leave the padding alone.
        hashTagPanelLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Below API 16 only the older removeGlobalOnLayoutListener name exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    hashTagPanelLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    hashTagPanelLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // Keep the scroll content clear of the hash tag panel below it
                final int padding = hashTagPanelLayout.getMeasuredHeight() + (int) getResources().getDimension(R.dimen.create_pos_gradient_hash_tag);
                scrollView.setPadding(0, 0, 0, padding);
            }
        });

        contentEditText = rootView.findViewById(R.id.edt_post_dialog_content);
        hashTagHighlighter = HashTagHelper.Creator.create(getResources().getColor(R.color.hash_tag_highlight), null);
        hashTagHighlighter.handle(contentEditText);

        if (!TextUtils.isEmpty(postMsg)) {
            contentEditText.setText(postMsg);
        }

        rootView.findViewById(R.id.txt_create_post_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a file that passes the validity check is uploaded; otherwise the tap shows
                // no loader and sends nothing.
                if (AppUtils.isValidPostFile(postImageFile, activity, isGif)) {
                    loadingHelper.show();
                    AppUtils.hideKeyboard(activity);
                    String postContent = contentEditText.getText().toString();
                    // Tags come from the highlighter's scan of the text, so both typed tags and
                    // those added by onHashTagSelected are sent.
                    List<String> hashTagList = UserStore.toHashTagList(hashTagHighlighter.getAllHashTags());
                    isPosting = true;
                    PostLoader.uploadPost(postImageFile, AppSession.currentUser, postContent, hashTagList, isGif, new PostLoader.Callback() {
                        @Override
                        public void onFailure() {
                            isPosting = false;
                            // The callback can arrive after the fragment has left its activity, so
                            // UI work is skipped then, while the flag is cleared either way.
                            if (getActivity() != null && isAdded()) {
                                Toast.makeText(activity, getString(R.string.connect_internet_problem), Toast.LENGTH_LONG).show();
                                loadingHelper.hide();
                            }
                        }

                        @Override
                        public void onSuccess(Post post) {
                            isPosting = false;
                            // The new post is stored in the session whether or not the fragment is
                            // still attached.
                            AppSession.pendingProfileChange = post;
                            // getString throws IllegalStateException when the fragment is
                            // detached; catching it lets closeFragment and the listener call still
                            // run.
                            try {
                                if (getActivity() != null && isAdded()) {
                                    loadingHelper.hide();
                                }
                                Toast.makeText(activity, getString(R.string.post_feed_success), Toast.LENGTH_LONG).show();
                            } catch (IllegalStateException e) {
                            }
                            closeFragment();
                            if (postCreatedListener != null) {
                                postCreatedListener.onUserUpdated(AppSession.currentUser);
                            }
                        }
                    });

                    // Analytics are logged as soon as the upload starts, without waiting for its
                    // result.
                    if (!TextUtils.isEmpty(logEvent)) {
                        Analytics.logEvent(activity, "PostSocial", logEvent);
                    }

                    // The flags are set only when the starting message passed in is exactly one of
                    // these two tags, not when the user types them.
                    if (!TextUtils.isEmpty(postMsg) && (postMsg.equals("#troll") || postMsg.equals("#meme"))) {
                        Analytics.setUserFlags(activity, false, false, true);
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * The dialog's confirm button removes the fragment; the early return while posting keeps the
     * fragment in place until the upload callback runs.
     */
    public void confirmDiscard() {
        if (isPosting) {
            return;
        }
        final String message = getString(R.string.discard_unsave_change);
        final String btnText = getString(R.string.discard);
        AppDialogs.showConfirmDialog(activity, null, message, btnText, true, true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeFragment();
            }
        });
    }

    @Override
    public void onCategorySelected(HashTagCategory category, int position) {
        // Adapter position and config index differ when type 0 categories were left out, so the
        // tags are found by name, while the adapter's highlight uses the position.
        final int categoryPosition = findCategoryIndex(category.name);
        if (categoryPosition >= 0) {
            updateHashTagList(categoryPosition);
        }
        categoryAdapter.setSelectedPosition(position);
    }

    public interface OnPostCreatedListener {
        void onUserUpdated(User user);
    }

    public void setOnPostCreatedListener(OnPostCreatedListener onPostCreatedListener) {
        this.postCreatedListener = onPostCreatedListener;
    }

    @Override
    public void onHashTagSelected(final String hashTagName) {
        if (contentEditText != null) {
            // The leading space keeps the new tag apart from existing text so the highlighter
            // reads it as a separate tag.
            contentEditText.append(" #" + hashTagName);
        }
    }
}
